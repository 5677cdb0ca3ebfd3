/*
 * Shows ChangePwdFragment under the image toolbar, with a fixed literal title and cancel text on
 * the left.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.ChangePwdFragment;

public class ChangePwdActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        // mToolbar is used without a null check here, so it must already be set when this runs.
        mToolbar.setTitle("修改密码");
        mToolbar.setLeftText("取消");
    }

    @Override
    protected void initFragment() {
        setFragment(ChangePwdFragment.newInstance());
    }


}
