/*
 * Opens the evaluation screen for one order. activityStart puts the order id into the Intent under
 * "order_id", and initFragment copies it into a Bundle for the fragment it passes to setFragment.
 */
package top.talvenia.tourist.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;

/**
 * 评价导游页面
 */
public class EvaluateActivity extends BaseUpImageActivity {

    public static void activityStart(Activity activity, String orderId) {
        Intent intent = new Intent(activity, EvaluateActivity.class);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void initToolbarImage() {
        // When the toolbar field is null the title is left unset.
        if (mToolbar != null) {
            mToolbar.setTitle(getResources().getString(R.string.evaluate_title));
        }
    }

    @Override
    protected void initFragment() {
        Bundle bundle = new Bundle();
        // The key must match the one written in activityStart; a missing extra yields null here.
        bundle.putString("order_id", getIntent().getStringExtra("order_id"));
        setFragment(EvaluateFragment2.newInstance(bundle));
    }
}
