/*
 * Lays out child views in rows from left to right, starting a new row when the next child would
 * pass the right edge. onMeasure walks the children once to find the widest row and the total
 * height, and onLayout walks them again to place each one. Both skip GONE children and put mSpace
 * between neighbours across and down.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import top.talvenia.tourist.utils.DensityUtil;

/**
 * 标签流式布局：子View从左到右排列，一行放不下就换到下一行
 */
public class AdjustGridView extends ViewGroup {

    /**
     * Gap between chips, both across and down.
     */
    private int mSpace;

    public AdjustGridView(Context context) {
        super(context);
        init();
    }

    public AdjustGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 8 dp converted to pixels once, at construction, for the current screen density.
        mSpace = DensityUtil.dip2px(getContext(), 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // wrap when the chip does not fit in what is left of this line
            if (x > 0 && widthMode != MeasureSpec.UNSPECIFIED && x + w > maxWidth) {
                height += lineHeight + mSpace;
                x = 0;
                lineHeight = 0;
            }
            // x ends one gap past the last child, which is why widest subtracts it. Example:
            // children 100 and 60 wide with an 8 gap give x = 176 and widest = 168.
            x += w + mSpace;
            widest = Math.max(widest, x - mSpace);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here because the loop adds a row's height only when it
        // wraps.
        height += lineHeight;
        // EXACTLY takes the given width; otherwise the widest row plus padding is used, capped at
        // the given size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps on the laid-out width; changing this rule without the one in onMeasure would
            // let the rows differ from the measured height.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
