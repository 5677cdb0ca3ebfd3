/*
 * Shows FeedbackFragment under the image toolbar, and activityStart opens it from any Context.
 * initToolbarImage is empty, so nothing is set on the toolbar here, and onCreate adds nothing
 * beyond the base class.
 */
package top.talvenia.tourist.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.FeedbackFragment;

public class FeedbackActivity extends BaseUpImageActivity {
    public static void activityStart(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbarImage() {
    }

    @Override
    protected void initFragment() {
        setFragment(FeedbackFragment.newInstance());
    }
}
