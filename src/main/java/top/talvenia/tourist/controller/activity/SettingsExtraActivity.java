/*
 * Settings screen: BaseUpImageActivity supplies the title bar and the container, and this subclass
 * sets the title text and places a SettingsExtraFragment in the container.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.SettingsExtraFragment;

/**
 * 设置
 */
public class SettingsExtraActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("设置");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(SettingsExtraFragment.newInstance());
    }
}
