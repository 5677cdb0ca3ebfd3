/*
 * Personal info screen: BaseUpImageActivity supplies the title bar and the container, and this
 * subclass sets the title text and places a SettingsFragment in the container.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.SettingsFragment;

/**
 * 个人信息
 */
public class SettingsActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("个人信息");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(SettingsFragment.newInstance());
    }
}
