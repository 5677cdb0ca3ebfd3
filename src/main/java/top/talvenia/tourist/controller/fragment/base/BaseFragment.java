/*
 * Gives fragments helpers to set the host toolbar's title, left text and right text, and to switch
 * a view's clickability. Each toolbar setter acts only when the host activity is a
 * BaseUpImageActivity and the text is non-null; otherwise it does nothing. The view helpers ignore
 * a null view.
 */
package top.talvenia.tourist.controller.fragment.base;

import android.app.Fragment;
import android.view.View;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;

/**
 * 基础Fragment<br/>
 * 1. 各种操作Fragment UI控件的方法接口<br/>
 *
 */
public abstract class BaseFragment extends Fragment{

    /**
     * ActionBar Title 文字设定
     * @param title
     */
    protected void setBarTitle(String title) {
        if (getActivity() instanceof BaseUpImageActivity && title != null) {
            ((BaseUpImageActivity)getActivity()).getToolbar().setTitle(title);
        }
    }

    /**
     * set actionbar left text
     */
    protected void setBarLeftText(String leftTest) {
        if (getActivity() instanceof BaseUpImageActivity && leftTest != null) {
            ((BaseUpImageActivity)getActivity()).getToolbar().setLeftText(leftTest);
        }
    }

    protected void setBarRightText(String rightTest) {
        if (getActivity() instanceof BaseUpImageActivity && rightTest != null) {
            ((BaseUpImageActivity)getActivity()).getToolbar().setRightText(rightTest);
        }
    }

    protected void enableView(View view) {
        if (view != null) {
            view.setClickable(true);
        }
    }

    /**
     * Only the clickable flag changes; the view's enabled state and look stay as they are.
     */
    protected void disableView(View view) {
        if (view != null) {
            view.setClickable(false);
        }
    }
}
