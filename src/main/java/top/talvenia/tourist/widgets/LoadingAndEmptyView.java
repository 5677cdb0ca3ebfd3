/*
 * Overlay layout that switches between a progress bar, an empty view and an error view, with each
 * show call leaving exactly one of them visible. Each constructor calls init, which hands this
 * view and its class to XView.inflaterView before any show method touches the annotated fields.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.loading_empty_layout)
public class LoadingAndEmptyView extends RelativeLayout {

    @Find(R.id.progress_bar)
    private ProgressBar mProgress;

    @Find(R.id.empty_view)
    private EmptyView mEmptyView;

    @Find(R.id.error_view)
    private ErrorView mErrorView;

    public LoadingAndEmptyView(Context context) {
        super(context);
        init();
    }

    public LoadingAndEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingAndEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        XView.inflaterView(this, LoadingAndEmptyView.class);
    }

    /**
     * Only showLoading makes this container itself visible; the other show methods change just the
     * children, so a hidden container stays hidden.
     */
    public void showLoading() {
        this.setVisibility(VISIBLE);
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(INVISIBLE);
        mProgress.setVisibility(VISIBLE);
    }

    public void showError() {
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(VISIBLE);
        mProgress.setVisibility(INVISIBLE);
    }

    public void showEmpty() {
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(INVISIBLE);
        mProgress.setVisibility(INVISIBLE);
    }

    /**
     * Sets the tip before revealing the empty view, so the new text is already in place when it
     * appears.
     */
    public void showEmpty(String tip) {
        mEmptyView.setTip(tip);
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(INVISIBLE);
        mProgress.setVisibility(INVISIBLE);
    }

    /**
     * Passes the listener straight through to the error view.
     */
    public void setReteryListener(ErrorView.RetryClickListener listener) {
        mErrorView.setRetryListener(listener);
    }

}
