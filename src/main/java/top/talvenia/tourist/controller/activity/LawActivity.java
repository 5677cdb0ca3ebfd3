/*
 * Shows LawFragment under the image toolbar, titled from the about_law string resource.
 * activityStart opens it from any Context with an explicit intent.
 */
package top.talvenia.tourist.controller.activity;

import android.content.Context;
import android.content.Intent;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.LawFragment;

public class LawActivity extends BaseUpImageActivity {
    public static void activityStart(Context context) {
        context.startActivity(new Intent(context, LawActivity.class));
    }

    @Override
    protected void initToolbarImage() {
        // Without an inherited toolbar the title step is skipped.
        if (mToolbar != null){
            mToolbar.setTitle(getString(R.string.about_law));
        }
    }

    @Override
    protected void initFragment() {
        setFragment(LawFragment.newInstance());
    }
}
