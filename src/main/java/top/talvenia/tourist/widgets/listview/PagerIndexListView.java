/*
 * List view that asks for the next page when scrolling stops with the last data row in view.
 * onScroll records whether the end is visible; onScrollStateChanged then shows the loading footer
 * and calls onLoad. loadComplete must be called to hide the footer and allow the next request, and
 * until then further stops at the bottom do nothing.
 */
package top.talvenia.tourist.widgets.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import top.talvenia.tourist.R;

/**
 * 分页加载的ListView：滑到底部停下时显示"加载中"并回调onLoad，数据回来后调用loadComplete
 */
public class PagerIndexListView extends ListView implements AbsListView.OnScrollListener {

    private View mFooterContent;

    private OnLoadListener mOnLoadListener;

    /**
     * True from the onLoad call until loadComplete, which keeps a load from being requested twice.
     */
    private boolean mIsLoading;

    /**
     * Updated on each scroll callback and read when scrolling goes idle.
     */
    private boolean mIsLastRow;

    public PagerIndexListView(Context context) {
        super(context);
        init(context);
    }

    public PagerIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerIndexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // footer的外层一直在列表里，隐藏的只是里面的内容，这样隐藏时不占高度
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        // 12dp and, below, 20dp are converted to pixels by screen density, e.g. 24 and 40 px at
        // density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(R.string.pager_list_loading);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        footer.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent = content;
        // Added as not selectable, and counted by getFooterViewsCount in onScroll.
        addFooterView(footer, null, false);

        // The list is its own scroll listener, so a setOnScrollListener call from outside would
        // replace it and paging would stop.
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * 一页加载完(成功或失败)后调用，隐藏footer，可以再次加载
     */
    public void loadComplete() {
        mIsLoading = false;
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mIsLastRow && !mIsLoading && mOnLoadListener != null) {
            mIsLoading = true;
            mFooterContent.setVisibility(View.VISIBLE);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Example: 20 rows plus the footer make a total of 21; with row 15 first and 6 items visible,
     * 21 >= 20, so the end is reached.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 只有footer时(列表为空)不算到底；最后一行露出就算到底(隐藏的footer不一定被布局)
        mIsLastRow = totalItemCount > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
