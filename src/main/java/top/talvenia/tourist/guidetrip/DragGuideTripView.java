/*
 * Lets the user drag a layer to resize the trip list inside GuideTripView, then snaps the list to
 * whichever of two heights is nearer when the finger lifts. A release whose list height changed by
 * less than 2dp counts as a tap and opens the guide's profile for the number from setPhone. START
 * and END are static and set once, on the first global layout: END is 400dp and START is the trip
 * view's height then. Every instance shares them.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Deprecated
@Inflater(R.layout.drag_guide_trip_layout)
public class DragGuideTripView extends RelativeLayout implements View.OnTouchListener{
	
	@Find(R.id.guide_trip_view) private GuideTripView mTripView;
	@Find(R.id.map_drag_layer) private View mDragLayer;
	private String mGuidePhone;
	/**
	 * mIsMoving is true only after a down inside the drag layer. mEndY is the Y of that down, and
	 * mDelta is the list height at that moment, used to tell a tap from a drag.
	 */
	private boolean mIsMoving;
	private float mEndY;
	private float mDelta;
	
	public DragGuideTripView(Context context) {
		super(context);
		init();
	}

	public DragGuideTripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGuideTripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		XView.inflaterView(this, DragGuideTripView.class);
		mDragLayer.setOnTouchListener(this);
		//全局layout监听，监听ui稳定
		ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
            	// The check makes the bounds fill only once. Because they are static, later
            	// instances reuse the first measured values.
            	if(END == 0){
            		END = DensityUtil.dip2px(getContext(), 400);
            		START = mTripView.getHeight();
            	}
            }
        });
	}
	
	public void setPhone(String guidePhone){
		this.mGuidePhone = guidePhone;
	}

	public static int END = 0;
	public static int START = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return onPhotoDrag(event);
	}
	
	private boolean onPhotoDrag(MotionEvent event){
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDelta = mTripView.getHeight();
			// Event coordinates are relative to the layer, while getHitRect is in parent
			// coordinates, so the layer's position is added before the containment test.
			float eventX = event.getX() + mDragLayer.getX();
			float eventY = event.getY() + mDragLayer.getY();
			Rect rect = new Rect();
			mDragLayer.getHitRect(rect);
			if (eventX > rect.left && eventX < rect.right && eventY > rect.top
					&& eventY < rect.bottom) {
				mIsMoving = true;
				mEndY = event.getY();
			} 
			// Returning false for a down outside the layer means this listener receives no more
			// events for that gesture.
			result = mIsMoving;
			break;
		// A real drag has no break here and falls through into the ACTION_CANCEL handling, so the
		// list still snaps.
		case MotionEvent.ACTION_UP:
			// a release without noticeable drag counts as a tap on the guide
			if(Math.abs(mTripView.getHeight()- mDelta) < DensityUtil.dip2px(getContext(), 2)){
				getContext().startActivity(GuidePersonCenterCircleActivity.createIntent(getContext(), mGuidePhone , false));
				result = false;
				break;
			}
		case MotionEvent.ACTION_CANCEL:
			mEndY = event.getY();
			mIsMoving = false;
			showTranslationAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsMoving) {
				// mEndY is not updated during moves, so the offset is measured from the down
				// point. For example, a down at y=100 and a move at y=130 gives 30 added to the
				// layer's current Y.
				float delta = event.getY() - mEndY;
				float endY = mDragLayer.getY() + delta;
				setYPosition(endY);
			}else{
				result = false;
			}
			break;
		// Any other action stops the drag, snaps the list and reports the event as unhandled.
		default:
			mEndY = event.getY();
			mIsMoving = false;
			showTranslationAnimation();
			result = false;
			break;
		}
		return result;
	}
	
	private void setYPosition(float endY){
		if(endY <= -DensityUtil.dip2px(getContext(), 10) && endY >= DensityUtil.dip2px(getContext(), 10)){
			mDragLayer.setY(endY);
		}
		// Every move shows the tip and sets the list height to the computed Y.
		mTripView.setTipVisible(View.VISIBLE);
		mTripView.setListViewHeight(endY);
	}
	
	/**
	 * The midpoint picks the target. With START 300 and END 1200 the middle is 750, so a height of
	 * 700 animates to 300 and a height of 800 animates to 1200.
	 */
	private void showTranslationAnimation(){
		int nowHeight = mTripView.getHeight();
		int middleHeight = (END - START)/2+START;
		if(nowHeight <= middleHeight){
			mTripView.startListAnimation(nowHeight, START);
		}else{
			mTripView.startListAnimation(nowHeight, END);
		}
	}
}
