/*
 * Implements a horizontal step selector with one label and one tappable dot per item, a background
 * line, and a draggable thumb. setData rebuilds the thumb, dots and labels, and the next layout
 * pass in onLayout places the line and thumb relative to the first dot when the item count is not
 * three. Tapping a dot animates the thumb to that dot. Dragging moves the thumb by hand, and on
 * release it snaps to the nearest dot centre via calculateLeftPosition3 or
 * calculateLeftPositionOther. Both paths share currentIndex and mTempIndex; when an animation ends
 * with a new index, the listener is told and the thumb icon is swapped from the icon map.
 */
package top.talvenia.tourist.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.configure_slide_layout)
public class ConfigureSlideBar extends LinearLayout implements View.OnTouchListener, View.OnClickListener {



    /**
     * 档位变化监听
     */
    public interface ConfigureBarSelectListener {
        /**
         * 监听档位变化
         *
         * @param index 当前选择的档位
         */
        void onGuideTypeSelect(int index);
    }

    @Find(R.id.container)
    private FrameLayout mContainer;
    @Find(R.id.slide_text_container)
    private LinearLayout mTextContainer;
    @Find(R.id.slide_point_container)
    private LinearLayout mPointContainer;
    /**
     * Replaced by a new ImageView on every setData call, so code must read this field rather than
     * hold an earlier reference; the touch listener is attached to whichever instance is current.
     */
    @Find(R.id.configure_slider)
    private ImageView mSlider;
    @Find(R.id.bg_line)
    private ImageView mLine;
    /**
     * 存储数据
     */
    private List<String> mData;
    /**
     * 各档位的圆点控件
     */
    private List<ImageView> mPointArray;
    /**
     * 单个原点的大小
     */
    private int POINT_SIZE;
    /**
     * 容器左右margin值
     */
    private int CONTAINER_MARGIN_SIZE;
    /**
     * 记录触摸时的X坐标
     */
    private float endXL;
    /**
     * 是否需要移动【左右回滚时候需要】
     */
    private boolean mIsMoving;
    /**
     * "通用引导类型"档位回调接口
     */
    private ConfigureBarSelectListener mListener;
    /**
     * 当前档位
     */
    private int currentIndex;
    /**
     * 临时存储档位
     */
    private int mTempIndex;

    /**
     * Used as a one-shot flag: 0 means onLayout still has to position the line and thumb, 1 means
     * that is done; setData sets it back to 0.
     */
    private float CURRENT_MARGIN;
    /**
     * Thumb icons keyed by "tagIcon" plus the 1-based item index, e.g. index 2 uses "tagIcon3"; in
     * the animation listeners a missing key leaves the current icon in place.
     */
    private Map<String, Drawable> mIconMap;

    public ConfigureSlideBar(Context context) {
        super(context);
        init();
    }

    public ConfigureSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfigureSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. mSlider is used right after XView.inflaterView, so that
     * call must come first; the dp sizes are converted to pixels once here.
     */
    private void init() {
        mData = new ArrayList<>();
        mPointArray = new ArrayList<>();
        XView.inflaterView(this, ConfigureSlideBar.class);
        mSlider.setOnTouchListener(this);
        POINT_SIZE = DensityUtil.dip2px(getContext(), 20);
        CONTAINER_MARGIN_SIZE = DensityUtil.dip2px(getContext(), 14);
    }

    /**
     * Replaces the items and returns the bar to index 0. Old state and views are cleared before
     * mData is refilled, because initSlider builds one label and dot per entry. requestLayout then
     * lets onLayout, with CURRENT_MARGIN back at 0, position the line and thumb again. Since
     * mTempIndex is 0, selecting the first item next does not notify the listener.
     */
    public void setData(List<String> data, Map<String, Drawable> iconMap) {
        CURRENT_MARGIN = 0;
        currentIndex = 0;
        mTempIndex = 0;
        mData.clear();
        mPointArray.clear();
        mPointContainer.removeAllViews();
        mTextContainer.removeAllViews();
        mIconMap = iconMap;
        resetSlideThumb();
        resetPointContainer();
        resetBgLine();
        mData.addAll(data);
        initSlider();
        requestLayout();
    }

    /**
     * Swaps in a fresh thumb instead of moving the old one, which discards any X or translationX
     * left from earlier drags and animations. The new thumb is a 48dp square with an 11dp left
     * margin, bottom-left gravity, the default icon, and this class as its touch listener.
     */
    private void resetSlideThumb() {
        mContainer.removeView(mSlider);
        mSlider = new ImageView(getContext());
        mSlider.setOnTouchListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(getContext(), 48), DensityUtil.dip2px(getContext(), 48));
        params.setMargins(DensityUtil.dip2px(getContext(), 11f), 0 , 0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        mSlider.setLayoutParams(params);
        mSlider.setImageDrawable(getResources().getDrawable(R.drawable.icon_common_guide));
        mContainer.addView(mSlider);
    }

    /**
     * Restores the 25dp side margins of the dot row; onLayout and calculateLeftPositionOther add
     * the same 25dp when turning dot positions into container coordinates.
     */
    private void resetPointContainer() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPointContainer.getLayoutParams();
        params.leftMargin = DensityUtil.dip2px(getContext(), 25f);
        params.rightMargin = DensityUtil.dip2px(getContext(), 25f);
        mPointContainer.setLayoutParams(params);
    }

    /**
     * Restores the 35dp line margins that onLayout later overwrites for counts other than three.
     */
    private void resetBgLine() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLine.getLayoutParams();
        params.leftMargin = DensityUtil.dip2px(getContext(), 35f);
        params.rightMargin = DensityUtil.dip2px(getContext(), 35f);
        mLine.setLayoutParams(params);
    }

    /**
     * 初始化滑动控制器
     */
    private void initSlider() {
        // Each item gets a label cell and a dot cell with weight 1, so both rows split their width
        // into equal columns and dot i sits under label i.
        for (int i = 0; i < mData.size(); i++) {
            // choose text
            TextView text = new TextView(getContext());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            text.setLayoutParams(textParams);
            text.setText(mData.get(i));
            // With exactly three items the outer labels hug the edges and the middle one is
            // centred; any other count centres every label in its column.
            if (mData.size() == 3) {
                if (i == 0) {
                    text.setGravity(Gravity.LEFT);
                } else if (i == mData.size() -1 ) {
                    text.setGravity(Gravity.RIGHT);
                } else {
                    text.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } else {
                text.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            text.setTextColor(getResources().getColor(R.color.common_text_color_black));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            mTextContainer.addView(text);

            // choose point
            ImageView point = new ImageView(getContext());
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                    POINT_SIZE, POINT_SIZE);
            point.setLayoutParams(pointParams);
            point.setImageDrawable(getResources().getDrawable(R.drawable.circle_bg_light));
            point.setOnClickListener(this);
            // The tag carries the item index, which is read back as currentIndex when a click
            // animation ends.
            point.setTag(i);
            LinearLayout pointContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams pointContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointContainerParams.weight = 1;
            // Same alignment rule as the labels, so each dot lines up with its label.
            if (mData.size() == 3) {
                if (i == 0) {
                    pointContainer.setGravity(Gravity.LEFT);
                } else if (i == mData.size() -1 ) {
                    pointContainer.setGravity(Gravity.RIGHT);
                } else {
                    pointContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } else {
                pointContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            pointContainer.setLayoutParams(pointContainerParams);
            pointContainer.addView(point);
            // mPointArray keeps the dots in item order; the snapping code walks it in neighbouring
            // pairs.
            mPointArray.add(point);
            mPointContainer.addView(pointContainer);
            // Only reached when there is at least one item, so an empty list leaves the visibility
            // unchanged.
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once per setData, since CURRENT_MARGIN stays 0 only until this block ends.
        // Three-item bars keep the fixed margins, and an empty bar has no first dot to read.
        if (CURRENT_MARGIN == 0 && mData.size() != 3 && mData.size() > 0)  {
            ImageView imageView = mPointArray.get(0);
            // Left edge of the first dot in container coordinates: column X plus dot X plus the
            // 25dp row margin. E.g. at density 2 with a 150px column and a 40px dot, 0 + 55 + 50 =
            // 105, so the line is inset by 105 on both sides.
            float leftPoint = ((LinearLayout) imageView.getParent()).getX() + imageView.getX() + DensityUtil.dip2px(getContext(), 25f);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mLine.getLayoutParams();
            params1.setMargins((int) leftPoint , 0, (int) (leftPoint), 0);
            mLine.requestLayout();

            // Centre of the first dot minus half the thumb width, so the thumb starts centred on
            // item 0; integer division on the widths rounds down.
            float margin = ((LinearLayout) imageView.getParent()).getX() + imageView.getX() + DensityUtil.dip2px(getContext(), 25f) +
                    imageView.getWidth() / 2 - mSlider.getWidth() / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSlider.getLayoutParams();
            params.setMargins((int) margin, 0, 0, 0);
            mSlider.setImageDrawable(mIconMap.get("tagIcon1"));
            mSlider.requestLayout();
            CURRENT_MARGIN = 1;
        }
    }

    /**
     * Registered on every dot; logs a click event and animates the thumb to the tapped dot.
     */
    @Override
    public void onClick(final View v) {
        MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.seekbar_click.toString());
        showClickTranslationAnimation(v);
    }

    /**
     * Animates translationX from the thumb's current X to the tapped dot. For three items the end
     * is the dot's X plus its column's X. For other counts that value is shifted by half the dot
     * width minus half the column width.
     */
    private void showClickTranslationAnimation(final View v) {
        float start = mSlider.getX();
        float end;
        if (mData.size() == 3) {
            end = v.getX() + ((LinearLayout)v.getParent()).getX();
        } else {
            end = v.getX() + ((LinearLayout)v.getParent()).getX() - ((LinearLayout)v.getParent()).getWidth() / 2 +
                    v.getWidth() / 2;
        }
        // When the target is at or left of the thumb, the start value is moved further left: by
        // half the thumb width for three items, otherwise by the thumb width plus the dot width.
        if (end <= start) {
            if (mData.size() == 3) {
                start = start - mSlider.getWidth() / 2;
            } else {
                start = start - mSlider.getWidth() - v.getWidth();
            }
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(mSlider, "translationX", start, end);
        oa.setDuration(100);
        oa.addListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // currentIndex is taken from the dot's tag only when a listener is set; without
                // one, a tap moves the thumb but the index stays. The callback and icon change
                // fire only when the index differs from mTempIndex, so tapping the selected dot
                // again reports nothing.
                if (mListener != null) {
                    currentIndex = (Integer) v.getTag();
                    if (mTempIndex != currentIndex) {
                        mListener.onGuideTypeSelect(currentIndex);
                        mTempIndex = currentIndex;
                        Drawable drawable = mIconMap.get("tagIcon" + (currentIndex + 1));
                        if (drawable != null) {
                            mSlider.setImageDrawable(drawable);
                        }
                    }
                }
            }
        });
        oa.start();
    }

    /**
     * Attached only to the thumb, so event coordinates are relative to the thumb view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onLeftSlideMove(event);
    }

    /**
     * 是否左滑或者左滑回位
     *
     * @param event 触摸消息事件
     * @return 是否消费该事件
     */
    private boolean onLeftSlideMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Adding the thumb's X and Y moves the touch into the container coordinates that
                // the hit rect uses.
                float downX = event.getX() + mSlider.getX();
                float downY = event.getY() + mSlider.getY();
                Rect sliderRect = new Rect();
                mSlider.getHitRect(sliderRect);
                justifyRect(sliderRect);
                // Only a press inside the adjusted hit rect starts a drag. The down result is
                // returned, so a press that misses reports the event as not consumed.
                if (downX > sliderRect.left && downX < sliderRect.right && downY > sliderRect.top && downY < sliderRect.bottom) {
                    mIsMoving = true;
                    // endXL records where inside the thumb the finger went down; it is not updated
                    // during moves.
                    endXL = event.getX();
                }
                return mIsMoving;
            case MotionEvent.ACTION_MOVE:
                if (mIsMoving) {
                    float moveX = event.getX();
                    // Because the thumb moves with the finger, moveX minus endXL is how far the
                    // finger has drifted from its grab point inside the thumb. Adding it to X
                    // keeps that point under the finger: a grab at 30, a move at 42 and X 100 give
                    // a new X of 112.
                    float currentMoveLengthX = moveX - endXL;
                    float currentX = mSlider.getX() + currentMoveLengthX;
                    // A step that would put the thumb centre outside the line is dropped rather
                    // than clamped, so the thumb can stop short of the ends.
                    if (currentX >= mLine.getX() - mSlider.getWidth() / 2 &&
                            currentX <= mLine.getX() + mLine.getWidth() - mSlider.getWidth() / 2) {
                        mSlider.setX(currentX);
                    }
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
            // Release or cancel ends the drag and snaps the thumb to the nearest dot.
            case MotionEvent.ACTION_UP:
                endXL = event.getX();
                mIsMoving = false;
                showLeftTranslationAnimation(mSlider);
                return true;
            default:
                // Any other action also ends the drag and snaps, but returns false.
                endXL = event.getX();
                mIsMoving = false;
                showLeftTranslationAnimation(mSlider);
                return false;
        }
    }

    /**
     * 执行平移动画
     *
     * @param v 平移控件
     */
    private void showLeftTranslationAnimation(final View v) {
        // Logs a slide event, then snaps. The calculate methods set currentIndex as a side effect,
        // so the index is fixed before the animation starts.
        MtaUtils.trackCustomEvent(getContext(), MtaCustomKey.seekbar_slide.toString());
        float start = v.getX();
        float end;
        if (mData.size() == 3) {
            end = calculateLeftPosition3(start, v);
        } else {
            end = calculateLeftPositionOther(start, v);
        }
        // start came from getX, which includes the layout offset, while the animator writes
        // translationX. Three-item bars therefore subtract half a dot, and other counts subtract
        // the thumb's left margin.
        if (mData.size() == 3) {
            start = start - POINT_SIZE / 2;
        } else {
            start = start - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", start, end);
        oa.setDuration(100);
        oa.addListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    // currentIndex was already set by the calculation; the listener and icon are
                    // updated only if it changed since the last report.
                    if (mTempIndex != currentIndex) {
                        mListener.onGuideTypeSelect(currentIndex);
                        mTempIndex = currentIndex;
                        Drawable drawable = mIconMap.get("tagIcon" + (currentIndex + 1));
                        if (drawable != null) {
                            mSlider.setImageDrawable(drawable);
                        }
                    }
                }
            }
        });
        oa.start();
    }

    /**
     * Snaps to the nearest point centre in the three-item layout. A start that lies exactly midway
     * goes to the right-hand point. If start is at or left of the first centre, end stays 0 and
     * currentIndex is set to 0. 0 is also used as the "not found" marker, so a real target
     * of 0 is treated the same way.
     */
    private float calculateLeftPosition3(float realStart, View v) {
        float end = 0;
        // Adds half of the thumb width minus the dot size, with integer division on the
        // difference; a 96px thumb and a 40px dot add 28.
        float start = realStart + (v.getWidth() - POINT_SIZE) / 2;
        for (int i = 0; i < mPointArray.size() -1; i++) {
            View point = mPointArray.get(i);
            View pointNext = mPointArray.get(i + 1);
            // Dot centre in container coordinates: the dot's X, half its width, its column's X and
            // the 14dp CONTAINER_MARGIN_SIZE.
            float left = point.getX() + point.getWidth() / 2 + ((LinearLayout)point.getParent()).getX() + CONTAINER_MARGIN_SIZE;
            float leftNext = pointNext.getX() + pointNext.getWidth() / 2 + ((LinearLayout)pointNext.getParent()).getX() + CONTAINER_MARGIN_SIZE;
            if (start > left && start <= leftNext) {
                // With centres at 100 and 300, a start of 210 gives 110 >= 90, so the thumb goes
                // to 300 and the index becomes i+1.
                if (start - left >= leftNext - start) {
                    end = leftNext - v.getWidth() / 2;
                   currentIndex = i+1;
                } else {
                    end = left - v.getWidth() / 2;
                    currentIndex = i;
                }
            }
        }
        if (end == 0) {
            // Handles a start beyond the last centre by snapping to the last dot.
            View temp = mPointArray.get(mPointArray.size()-1);
            float tempValue = temp.getX() + temp.getWidth() / 2 + ((LinearLayout)temp.getParent()).getX() + CONTAINER_MARGIN_SIZE;
            if (start > tempValue) {
                end = tempValue - v.getWidth() / 2;
                currentIndex = mPointArray.size()-1;
            } else {
                currentIndex = 0;
            }
        }
        return end;
    }

    /**
     * Uses the same nearest-centre search as calculateLeftPosition3, for counts other than three.
     * Here start is the thumb centre, dot centres include the 25dp row margin, and the thumb's
     * leftMargin is removed from end. E.g. at density 2, centres are 125 and 275; a 96px thumb at
     * X 130 gives start 178, nearer 125, so index 0 and, with leftMargin 22, end 125 - 22 - 48 =
     * 55.
     */
    private float calculateLeftPositionOther(float realStart, View v) {
        float end = 0;
        float start = realStart + v.getWidth() / 2;
        for (int i = 0; i < mPointArray.size() -1; i++) {
            View point = mPointArray.get(i);
            View pointNext = mPointArray.get(i + 1);
            float left = point.getX() + point.getWidth() / 2 + ((LinearLayout)point.getParent()).getX() + DensityUtil.dip2px(getContext(), 25f);
            float leftNext = pointNext.getX() + pointNext.getWidth() / 2 + ((LinearLayout)pointNext.getParent()).getX() + DensityUtil.dip2px(getContext(), 25f);
            if (start > left && start <= leftNext) {
                if (start - left >= leftNext - start) {
                    end = leftNext - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin - v.getWidth() / 2;
                    currentIndex = i+1;
                } else {
                    end = left - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin - v.getWidth() / 2;
                    currentIndex = i;
                }
            }
        }
        // As in the three-item case, end 0 doubles as "no pair matched": a start past the last
        // centre snaps to the last dot, and anything else selects index 0 with end 0.
        if (end == 0) {
            View temp = mPointArray.get(mPointArray.size()-1);
            float tempValue = temp.getX() + temp.getWidth() / 2 + ((LinearLayout)temp.getParent()).getX() + DensityUtil.dip2px(getContext(), 25f);
            if (start > tempValue) {
                end = tempValue - ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin - v.getWidth() / 2 ;
                currentIndex = mPointArray.size()-1;
            } else {
                currentIndex = 0;
            }
        }
        return end;
    }

    /**
     * 避免view的rect少于(0,0)
     *
     * @param rect {@link Rect}
     */
    private void justifyRect(Rect rect) {
        // Shifts a rect that starts left of or above the origin so that edge sits at 0, keeping
        // its width and height; e.g. left -10, right 86 becomes 0 to 96.
        if (rect.left < 0) {
            rect.right -= rect.left;
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.bottom -= rect.top;
            rect.top = 0;
        }
    }

    /**
     * 设置选择监听
     *
     * @param listener 选择监听
     */
    public void setSelectListener(ConfigureBarSelectListener listener) {
        // Also needed for taps to change currentIndex, since the click animation only reads the
        // tag when a listener is set.
        mListener = listener;
    }

    /**
     * No-op adapter for Animator.AnimatorListener, so the snap animations override only
     * onAnimationEnd.
     */
    private abstract class AnimationListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
