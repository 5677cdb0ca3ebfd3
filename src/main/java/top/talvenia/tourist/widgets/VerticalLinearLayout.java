/*
 * Stacks its children as full-height pages, one below another, and pages between them by vertical
 * drag or fling. onMeasure gives every child the container's exact size and records that height,
 * which onLayout, the touch handling and scrollToPage all use as the page size. Touches are
 * intercepted once a drag passes the touch slop. Moves then scroll the content, kept within the
 * first and last page, and on release a page is chosen that a Scroller animates to through
 * computeScroll. The listener hears only of real page changes.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直翻页的容器：每个子View占满一屏，上下滑动翻页，翻页后通知OnPageChangeListener
 */
public class VerticalLinearLayout extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageChange(int currentPage);
    }

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mScreenHeight;
    private int mTouchSlop;
    /**
     * Four times the system minimum, so a turn without a long drag needs a clear flick.
     */
    private int mMinFlingVelocity;
    /**
     * Y of the previous event, used for per-move deltas; mDownY keeps the gesture's start for the
     * slop test.
     */
    private float mLastY;
    private float mDownY;
    private boolean mIsDragging;
    /**
     * Page last settled on; the offset at release is measured from its top.
     */
    private int mCurrentPage = 0;
    private OnPageChangeListener mOnPageChangeListener;

    public VerticalLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Page size for everything else; each child gets exactly this height and the parent's
        // width.
        mScreenHeight = getMeasuredHeight();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mScreenHeight, MeasureSpec.EXACTLY);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children take no slot, so visible children sit at whole multiples of the page
            // height.
            if (child.getVisibility() != GONE) {
                child.layout(0, top, r - l, top + mScreenHeight);
                top += mScreenHeight;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                // A down during a running animation is intercepted at once, so the touch can catch
                // a page that is still settling.
                mIsDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance from the down point counts; once past the slop the rest
                // of the gesture goes to onTouchEvent.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                }
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy and scrolls the content up, e.g. mLastY
                // 500 and y 480 give dy 20.
                int dy = (int) (mLastY - y);
                // With 3 children 1000 px high, maxScroll is 2000, the top of the last page.
                int maxScroll = Math.max(0, (getChildCount() - 1) * mScreenHeight);
                // 不能滑出第一页和最后一页
                int target = Math.max(0, Math.min(maxScroll, getScrollY() + dy));
                scrollTo(0, target);
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, the same scale as mMinFlingVelocity; an
                // upward swipe gives a negative velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                int page = mCurrentPage;
                // Example: on page 1 with height 900 and scrollY 1250, offset is 350, more than
                // 300, so the next page is chosen.
                int offset = getScrollY() - mCurrentPage * mScreenHeight;
                // 滑过三分之一屏或者快速滑动时翻页
                if (offset > mScreenHeight / 3 || velocityY < -mMinFlingVelocity) {
                    page = mCurrentPage + 1;
                } else if (offset < -mScreenHeight / 3 || velocityY > mMinFlingVelocity) {
                    page = mCurrentPage - 1;
                }
                scrollToPage(page);
                // The tracker is released at the end of each gesture and obtained again on the
                // next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsDragging = false;
                break;
        }
        // Always consuming keeps the rest of the gesture coming to this view.
        return true;
    }

    private void scrollToPage(int page) {
        // Clamping means a fling past the first or last page snaps back to it.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        int dy = page * mScreenHeight - getScrollY();
        // The duration in ms equals the distance in pixels, capped at 400, e.g. 150 px takes 150
        // ms.
        mScroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 400));
        // The redraw calls computeScroll, which drives the animation.
        invalidate();
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnPageChangeListener != null) {
                // The listener is told as the animation starts, not when it ends.
                mOnPageChangeListener.onPageChange(mCurrentPage);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and asks for another draw until the animation
        // is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }
}
