/*
 * Order history screen: BaseUpImageActivity supplies the title bar and the container, and this
 * subclass sets the title text and places a MyHistoryOrderFragment in the container.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.MyHistoryOrderFragment;

/**
 * 我的历史订单
 */
public class MyHistoryOrderActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("我的历史");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(MyHistoryOrderFragment.newInstance());
    }
}
