/*
 * Shows HelpFragment under the image toolbar with a help title from resources. activityStart opens
 * it from any Context.
 */
package top.talvenia.tourist.controller.activity;

import android.content.Context;
import android.content.Intent;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.HelpFragment;

public class HelpActivity extends BaseUpImageActivity{
    public static void activityStart(Context context)
    {
        context.startActivity(new Intent(context, HelpActivity.class));
    }
    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            // With a null inherited toolbar this step is skipped rather than throwing.
            mToolbar.setTitle(getResources().getString(R.string.text_title_help));
        }
    }

    @Override
    protected void initFragment() {
        setFragment(HelpFragment.newInstance());
    }
}
