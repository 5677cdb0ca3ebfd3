/*
 * Base for screens made of an AppTitleBar and one fragment in R.id.container. onCreate inflates
 * the shared layout, registers with ApkKiller and routes the bar's clicks to this activity. It
 * then calls initToolbarImage and initFragment in that order, and subclasses only fill in those
 * two hooks.
 */
package top.talvenia.tourist.controller.activity.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.widgets.AppTitleBar;

/**
 * 带有返回键，title栏是AppTitleBar的activity，内容是R.id.container里的一个fragment
 */
public abstract class BaseUpImageActivity extends Activity implements AppTitleBar.TitleBarClick {

    /**
     * Assigned in onCreate before either hook runs, so subclasses can use it inside both.
     */
    protected AppTitleBar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_up_image);

        // Balanced by removeActivity in onDestroy.
        ApkKiller.addActivity(this);

        // title栏先于fragment初始化，子类建fragment时可以用mToolbar
        mToolbar = (AppTitleBar) findViewById(R.id.title_bar);
        mToolbar.setBarClickListener(this);
        initToolbarImage();
        initFragment();
    }

    public AppTitleBar getToolbar() {
        return mToolbar;
    }

    protected void setFragment(Fragment fragment) {
        // Replace means each call swaps out whatever fragment the container held before.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    /**
     * 左侧默认是返回
     */
    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkKiller.removeActivity(this);
    }

    protected abstract void initToolbarImage();

    protected abstract void initFragment();
}
