/*
 * ViewPager subclass whose touch interception wraps the default logic and turns any exception
 * thrown there into a plain "do not intercept" result.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageScanViewPager extends ViewPager {

    public ImageScanViewPager(Context context) {
        super(context);
    }

    public ImageScanViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        //冲突监测
        new GestureDetector(new XYScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean consume = false;
        try {
            // If the superclass throws, consume stays false and the event goes on to the child
            // view.
            consume = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
        }
        return consume;
    }

    class XYScrollDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returns true only when horizontal movement exceeds vertical movement: dx 10 and dy 4
         * give true, while dx 3 and dy 3 give false.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            //防止误消费上下事件
            return !(Math.abs(distanceY) >= Math.abs(distanceX));
        }
    }
}
