/*
 * Screen that shows AboutFragment under an image toolbar with a title from a string resource.
 * activityStart opens it from any Context with an explicit intent.
 */
package top.talvenia.tourist.controller.activity;

import android.content.Context;
import android.content.Intent;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.AboutFragment;

public class AboutActivity extends BaseUpImageActivity {
    public static void activityStart(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void initToolbarImage() {
        // A null toolbar skips the title step instead of throwing.
        if (mToolbar != null) {
            mToolbar.setTitle(getString(R.string.text_title_about_activity));
        }
    }

    @Override
    protected void initFragment() {
        setFragment(AboutFragment.newInstance());
    }

}
