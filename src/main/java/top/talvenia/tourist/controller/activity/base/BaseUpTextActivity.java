/*
 * Base activity for screens with a text back button and a text title on a Toolbar. onCreate sets
 * the shared layout, builds the toolbar, then asks the subclass for its title text and for the
 * fragment to place in the container.
 */
package top.talvenia.tourist.controller.activity.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;

/**
 * 带有返回键，title是文字的activity
 */
@Deprecated
public abstract class BaseUpTextActivity extends ActionBarActivity {

    protected Toolbar mToolbar;
    protected TextView mNavigationText;

    protected TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_up_text);

        ApkKiller.addActivity(this);

        initView();
    }

    private void initView() {
        // The toolbar is built first, so mToolbar and mTitle already exist when a subclass's
        // initFragment runs.
        initToolbar();
        initFragment();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mNavigationText = (TextView) mToolbar.findViewById(R.id.text_navigation_toolbar);
        mNavigationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle = (TextView) mToolbar.findViewById(R.id.text_title_toolbar);
        setSupportActionBar(mToolbar);
        // The default action bar title is hidden, so mTitle is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initToolbarText();
    }

    protected void setFragment(Fragment fragment) {
        // replace swaps out whatever fragment the container holds, so a second call changes
        // screens rather than stacking them, and nothing is added to the back stack.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkKiller.removeActivity(this);
    }

    protected abstract void initFragment();

    protected abstract void initToolbarText();
}
