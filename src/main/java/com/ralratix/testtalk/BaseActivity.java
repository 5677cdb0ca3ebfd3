package com.ralratix.testtalk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * 聊天模块的activity基类：内容只有一个R.id.container，由子类在initFragment中放入fragment
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        initFragment();
    }

    /**
     * replace drops any fragment already in R.id.container, and the change is not added to the
     * back stack.
     */
    protected void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    protected abstract void initFragment();
}
