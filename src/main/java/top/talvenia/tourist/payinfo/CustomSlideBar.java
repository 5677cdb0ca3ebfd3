/*
 * A horizontal slider whose single draggable thumb snaps to tick positions along a ruled track.
 * Touches on the thumb go to onLeftSlideMove. A press inside the thumb starts a drag, moves shift
 * the thumb within the track, and a release animates it to the nearest segment edge chosen by
 * calculateLeftPosition. That calculation also stores the position in mIndex, which the
 * animation's end listener reports to the registered SlideCallBack. setThree and setFive remove
 * tick, line and label views from the layout and rebuild the snap list, so call them before the
 * user drags.
 */
package top.talvenia.tourist.payinfo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.time_slide_bar)
public class CustomSlideBar extends LinearLayout implements View.OnTouchListener {
    private SlideCallBack mCallBack;
    @Find(R.id.time_left_slide)
    private TextView mStartSlide;
    @Find(R.id.rule_line)
    private LinearLayout mRule;
    @Find(R.id.num_container)
    private LinearLayout mNumber;
    /**
     * Cover views used as snap segments, in left-to-right order; a reported index runs from 0 up
     * to mTime.size(), one more than the segment count.
     */
    private ArrayList<View> mTime;
    /**
     * Slack in pixels (15dp) that lets the thumb's left edge sit slightly left of the track while
     * it still drags normally.
     */
    private int DISTANCE;
    /**
     * Touch x at the press, in the thumb's own coordinates; because those coordinates move with
     * the thumb, event x minus this value during a move is the finger's offset since the last
     * reposition.
     */
    private float endXL;
    private boolean mIsMoving;
    /**
     * Snap position chosen by the last calculateLeftPosition call.
     */
    private int mIndex;

    public CustomSlideBar(Context context) {
        super(context);
        mTime = new ArrayList<>();
        mIndex = 0;
        initView(context);
    }

    public CustomSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTime = new ArrayList<>();
        mIndex = 0;
        initView(context);
    }

    public CustomSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTime = new ArrayList<>();
        mIndex = 0;
        initView(context);
    }

    private void initView(Context context) {
        DISTANCE = dip2px(context, 15);
        // mStartSlide is used on the next line, so this call must bind the @Find fields first;
        // initTimeSep also looks up the inflated cover views.
        XView.inflaterView(this, CustomSlideBar.class);
        mStartSlide.setOnTouchListener(this);
        initTimeSep();
    }

    public void setText(String text) {
        mStartSlide.setText(text);
    }

    /**
     * Cuts the bar to two segments, the first and last covers, giving positions 0 to 2. mTime is
     * rebuilt so snapping uses only the kept covers, and the remaining labels are set to 1, 2 and
     * 3.
     */
    public void setThree() {
        mRule.removeView(findViewById(R.id.time_two_cov));
        mRule.removeView(findViewById(R.id.time_three_cov));
        mRule.removeView(findViewById(R.id.time_four_cov));
        mRule.removeView(findViewById(R.id.time_five_cov));
        mRule.removeView(findViewById(R.id.time_six_cov));
        mTime.clear();
        mTime.add(findViewById(R.id.time_one_cov));
        mTime.add(findViewById(R.id.time_seven_cov));
        mRule.removeView(findViewById(R.id.line_one));
        mRule.removeView(findViewById(R.id.line_two));
        mRule.removeView(findViewById(R.id.line_three));
        mRule.removeView(findViewById(R.id.line_four));
        mRule.removeView(findViewById(R.id.line_five));
        mNumber.removeView(findViewById(R.id.text_three));
        mNumber.removeView(findViewById(R.id.text_four));
        mNumber.removeView(findViewById(R.id.text_five));
        mNumber.removeView(findViewById(R.id.text_six));
        mNumber.removeView(findViewById(R.id.text_seven));
        ((TextView) findViewById(R.id.text_one)).setText("1");
        ((TextView) findViewById(R.id.text_two)).setText("2");
        ((TextView) findViewById(R.id.text_eight)).setText("3");
    }

    /**
     * Keeps covers one and four to seven, giving positions 0 to 5, and removes line_one, line_two
     * and the first two labels.
     */
    public void setFive() {
        mRule.removeView(findViewById(R.id.time_two_cov));
        mRule.removeView(findViewById(R.id.time_three_cov));
        mTime.clear();
        mTime.add(findViewById(R.id.time_one_cov));
        mTime.add(findViewById(R.id.time_four_cov));
        mTime.add(findViewById(R.id.time_five_cov));
        mTime.add(findViewById(R.id.time_six_cov));
        mTime.add(findViewById(R.id.time_seven_cov));
        mRule.removeView(findViewById(R.id.line_one));
        mRule.removeView(findViewById(R.id.line_two));
        mNumber.removeView(findViewById(R.id.text_one));
        mNumber.removeView(findViewById(R.id.text_two));
    }

    /**
     * Default snap list: all seven covers, giving positions 0 to 7.
     */
    private void initTimeSep() {
        mTime.add(findViewById(R.id.time_one_cov));
        mTime.add(findViewById(R.id.time_two_cov));
        mTime.add(findViewById(R.id.time_three_cov));
        mTime.add(findViewById(R.id.time_four_cov));
        mTime.add(findViewById(R.id.time_five_cov));
        mTime.add(findViewById(R.id.time_six_cov));
        mTime.add(findViewById(R.id.time_seven_cov));
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 15dp gives 30.5, which truncates to 30.
     */
    private int dip2px(Context context, int distance) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (distance * scale + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.time_left_slide:
                return onLeftSlideMove(event);
        }
        return false;
    }

    private boolean onLeftSlideMove(MotionEvent event) {
        boolean isMoving = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // event x is relative to the thumb, so adding the thumb's x gives the parent
                // coordinates that the hit rectangle uses.
                float x = event.getX() + mStartSlide.getX();
                float y = event.getY();
                Rect rect = new Rect();
                mStartSlide.getHitRect(rect);
                justifyRect(rect);
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    mIsMoving = true;
                    endXL = event.getX();
                }
                // A press outside the thumb leaves mIsMoving as it was, normally false after the
                // previous release.
                isMoving = mIsMoving;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endXL = event.getX();
                mIsMoving = false;
                // Every release snaps, and the callback fires when the snap animation ends, so
                // each release reports an index.
                showLeftTranslationAnimation(mStartSlide);
                break;
            case MotionEvent.ACTION_MOVE:
                // Normal drag: the thumb's right edge is inside the track and its left edge is no
                // more than DISTANCE left of the track.
                if (mIsMoving && mStartSlide.getX() + mStartSlide.getWidth() <= mRule.getX() + mRule.getWidth()
                        && mStartSlide.getX() + DISTANCE >= mRule.getX()) {
                    float len = event.getX() - endXL;
                    float last = mStartSlide.getX() + len;
                    // The move applies only if the new x is at least 0 and the right edge stays
                    // inside the track; otherwise the thumb holds still for this event.
                    if (last >= 0 && mStartSlide.getWidth() + last <= mRule.getX() + mRule.getWidth()) {
                        mStartSlide.setX(last);
                    }
                } else if (mIsMoving) {
                    float len = event.getX() - endXL;
                    if (mStartSlide.getX() + DISTANCE < mRule.getX() && len >= 0) {
                        mStartSlide.setX(mStartSlide.getX() + len);
                    }
                } else isMoving = false;
                break;
            default:
                // Other actions end the drag and snap just like a release, but they are not
                // consumed.
                endXL = event.getX();
                mIsMoving = false;
                showLeftTranslationAnimation(mStartSlide);
                isMoving = false;
                break;
        }
        return isMoving;
    }

    private void showLeftTranslationAnimation(View v) {
        float start = v.getX();
        // mIndex is updated here, before the animation starts, so the end listener reports this
        // release's position.
        float end = calculateLeftPosition(start, v);
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", start, end);
        oa.setDuration(100);
        oa.addListener(new SlideAnimation() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (mCallBack != null)
                    mCallBack.slideListener(CustomSlideBar.this, mIndex);
            }
        });
        oa.start();
    }

    /**
     * Snaps by the thumb's centre: it finds the segment holding the centre and centres the thumb
     * on that segment's nearer edge, except at the track ends, where the thumb's edge lines up
     * with the end. Example: a segment at x 100 with width 50 and a thumb of width 40 at x 118
     * give a centre of 138. That is 38 from the left edge and 12 from the right, so the thumb goes
     * to 150 - 20 = 130 and mIndex becomes i + 1.
     */
    private float calculateLeftPosition(float start, View v) {
        float end = 0;
        start += v.getWidth() / 2;
        for (int i = 0; i < mTime.size(); i++) {
            View time = mTime.get(i);
            // A centre exactly on a segment's left edge belongs to the previous segment; one at
            // the exact middle counts as the right half.
            if (start > time.getX() && start <= time.getX() + time.getWidth()) {
                if (start - time.getX() >= time.getX() + time.getWidth() - start) {
                    if (i == mTime.size() - 1) {
                        end = time.getX() + time.getWidth() - v.getWidth();
                        mIndex = i + 1;
                    } else {
                        end = time.getX() + time.getWidth() - v.getWidth() / 2;
                        mIndex = i + 1;
                    }
                } else if (i == 0) {
                    end = time.getX();
                    mIndex = i;
                } else {
                    end = time.getX() - v.getWidth() / 2;
                    mIndex = i;
                }
                break;
            }
        }
        // If no segment held the centre, end stays 0 and mIndex keeps its earlier value. A thumb
        // past the track's midpoint is instead centred on the last segment's left edge.
        if (end == 0f && v.getX() > mRule.getWidth() / 2) {
            end = mTime.get(mTime.size()-1).getX() - v.getWidth() / 2;
        }
        return end;
    }

    /**
     * Shifts the rectangle so left and top are not negative, keeping its size: left -10 and right
     * 30 become left 0 and right 40.
     */
    private void justifyRect(Rect rect) {
        if (rect.left < 0) {
            rect.right -= rect.left;
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.bottom -= rect.top;
            rect.top = 0;
        }
    }

    public void setListener(SlideCallBack listener) {
        this.mCallBack = listener;
    }

    /**
     * Receives the bar that settled and its position, 0 to mTime.size().
     */
    public interface SlideCallBack {
        void slideListener(CustomSlideBar slideBar, int index);
    }

    /**
     * Empty listener, so a user overrides only what it needs, as the snap animation does with
     * onAnimationEnd.
     */
    public abstract class SlideAnimation implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }
        @Override
        public void onAnimationEnd(Animator animator) {

        }
        @Override
        public void onAnimationCancel(Animator animator) {

        }
        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
