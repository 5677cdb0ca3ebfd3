/*
 * Shows one history order's details in HistoryOrderDetailFragment under the image toolbar.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.HistoryOrderDetailFragment;

public class HistoryOrderDetailActivity extends BaseUpImageActivity{
    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("2015.9.14");
        }
    }

    @Override
    protected void initFragment() {
        // All extras of the launching intent go to the fragment; a launch with no extras passes
        // null.
        HistoryOrderDetailFragment fragment = HistoryOrderDetailFragment.newInstance(getIntent().getExtras());
        setFragment(fragment);
    }
}
