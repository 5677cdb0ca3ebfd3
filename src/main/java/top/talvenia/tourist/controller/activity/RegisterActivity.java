/*
 * Registration screen that hosts a RegisterFragment. The title bar's left text is replaced by a
 * cancel label, and clicking it still finishes the screen through the base class's onLeftClick.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.RegisterFragment;

public class RegisterActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        mToolbar.setTitle("注册");
        mToolbar.setLeftText("取消");
    }

    @Override
    protected void initFragment() {
        setFragment(RegisterFragment.newInstance());
    }
}
