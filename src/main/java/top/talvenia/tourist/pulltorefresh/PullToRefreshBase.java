/*
 * A vertical LinearLayout stacks a header label, a content view made by the subclass, and a footer
 * label, and turns a drag past the content's edge into a refresh. onInterceptTouchEvent takes over
 * a MOVE once checkStartPull sees the content at an edge and a drag longer than the slop. From
 * then on onTouchEvent grows the label through updatePull, and on UP it chooses between
 * startRefreshing and onRefreshComplete. mRefreshing, mPullDirection and mInitialY are shared by
 * all of these paths. The listener is called through post, and the owner must call
 * onRefreshComplete to leave the refreshing state, because nothing else clears it.
 */
package top.talvenia.tourist.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;

/**
 * 下拉刷新/上拉加载的容器：上面是header，中间是可刷新的View(T)，下面是footer。
 * 可刷新的View到顶时下拉、到底时上拉，拉过一定距离松手即进入刷新状态并回调OnRefreshListener2，
 * 数据回来后调用onRefreshComplete收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 允许的拉动方向
     */
    public enum Mode {
        /**
         * 不能拉动
         */
        DISABLED,
        /**
         * 只能从顶部下拉(刷新)
         */
        PULL_FROM_START,
        /**
         * 只能从底部上拉(加载更多)
         */
        PULL_FROM_END,
        /**
         * 两个方向都可以
         */
        BOTH;

        /**
         * checkStartPull uses these to filter each direction; DISABLED allows neither.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 拉动距离与手指移动距离之比
     */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private TextView mHeader;
    private TextView mFooter;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;

    /**
     * Set by startRefreshing and cleared only by onRefreshComplete; while it is true, no touch can
     * start a new pull.
     */
    private boolean mRefreshing;
    /**
     * 正在拉动时：1从顶部，-1从底部，0没有拉动
     */
    private int mPullDirection;
    /**
     * Y of the last DOWN; every dy in both touch methods is measured from here.
     */
    private float mInitialY;
    private final int mTouchSlop;
    /**
     * 松手时拉过这个距离才刷新，也是刷新时header/footer的高度
     */
    private final int mRefreshHeight;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A drag shorter than this, in either direction, never starts a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56 dp in pixels. At density 2.0 that is 112 px, so with FRICTION 2.0 the finger must
        // travel 224 px to trigger a refresh.
        mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

        mHeader = createLabel(context);
        // Header and footer start at height 0, so they stay hidden until a pull or a refresh gives
        // them height.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the content fill whatever space the two labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFooter = createLabel(context);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#999999"));
        return label;
    }

    /**
     * 子类创建里面可刷新的View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的View是否已经滚到顶部
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 可刷新的View是否已经滚到底部
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 显示顶部的刷新状态，并回调onPullDownToRefresh。
     * 回调放到消息队列里执行，所以在setOnRefreshListener之前调用也能回调到。
     */
    public final void setRefreshing() {
        // Calling it again during a refresh does nothing, so the listener fires only once per
        // refresh.
        if (mRefreshing) {
            return;
        }
        // Direction 1 makes startRefreshing pick the header and the pull-down callback.
        mPullDirection = 1;
        startRefreshing();
    }

    /**
     * 刷新结束，收起header和footer
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        // Resetting the direction and both heights covers whichever label was in use. The owner
        // calls this once data returns, and the touch code calls it after a short release or a
        // cancel.
        mPullDirection = 0;
        setLabelHeight(mHeader, 0);
        setLabelHeight(mFooter, 0);
    }

    private void startRefreshing() {
        mRefreshing = true;
        // Captured as final before posting, so the callback uses the direction that was set when
        // the refresh started, even if mPullDirection changes before the runnable runs.
        final boolean fromStart = mPullDirection > 0;
        TextView label = fromStart ? mHeader : mFooter;
        label.setText(fromStart ? R.string.ptr_refreshing_label : R.string.pager_list_loading);
        setLabelHeight(label, mRefreshHeight);
        post(new Runnable() {
            @Override
            public void run() {
                // Checks mRefreshing again when it runs, so an onRefreshComplete that lands before
                // then cancels the callback.
                if (!mRefreshing || mOnRefreshListener == null) {
                    return;
                }
                if (fromStart) {
                    mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void setLabelHeight(TextView label, int height) {
        LayoutParams lp = (LayoutParams) label.getLayoutParams();
        // Skipping a height that is already set avoids a relayout on every MOVE that does not
        // change the size.
        if (lp.height != height) {
            lp.height = height;
            label.setLayoutParams(lp);
        }
    }

    /**
     * 按当前位置和手指方向判断能否开始拉动，能则记下方向
     */
    private boolean checkStartPull(float dy) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        // A positive dy means the finger moved down. Example: with a slop of 16 px, a dy of 20
        // while the content is at its top starts a pull-down.
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullDirection = 1;
            return true;
        }
        // Reached only when the downward test failed, so the sign of dy alone picks the direction.
        if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullDirection = -1;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                // A DOWN during a refresh keeps that refresh's direction; otherwise any earlier
                // pull direction is forgotten.
                mPullDirection = mRefreshing ? mPullDirection : 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the content view, so later events for it
                // arrive in onTouchEvent.
                return checkStartPull(ev.getY() - mInitialY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, events are not handled here, so nothing can restart a pull
        // or resize the labels.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        // Measured from the stored origin; on DOWN this value goes unused because the origin
        // itself is reset.
        float dy = ev.getY() - mInitialY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until a pull starts, moves are consumed with no visible effect; once one does,
                // mPullDirection is nonzero and this test is skipped.
                if (mPullDirection == 0 && !checkStartPull(dy)) {
                    return true;
                }
                updatePull(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (mPullDirection != 0) {
                    // Uses the same scale as updatePull. Example: a 250 px drag gives 125 px,
                    // which reaches a 112 px threshold.
                    int distance = (int) (Math.abs(dy) / FRICTION);
                    // At or past the threshold, startRefreshing sets the label to exactly
                    // mRefreshHeight; below it, both labels collapse.
                    if (distance >= mRefreshHeight) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always collapses the labels and never starts a refresh.
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void updatePull(float dy) {
        // 反方向拉回去时高度为0
        int distance = (int) (Math.max(0, dy * mPullDirection) / FRICTION);
        boolean fromStart = mPullDirection > 0;
        TextView label = fromStart ? mHeader : mFooter;
        // The text switches at the same threshold that UP uses, so the release hint matches what
        // releasing will actually do.
        if (distance >= mRefreshHeight) {
            label.setText(fromStart ? R.string.ptr_release_to_refresh : R.string.ptr_release_to_load);
        } else {
            label.setText(fromStart ? R.string.ptr_pull_down_label : R.string.ptr_pull_up_label);
        }
        setLabelHeight(label, distance);
    }
}
