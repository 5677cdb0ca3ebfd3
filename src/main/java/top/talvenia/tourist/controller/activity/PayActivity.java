/*
 * Payment screen: it takes its title from a string resource and passes the launching intent's
 * extras unchanged to PayFragment.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.PayFragment;

/**
 * 支付页面，extra order_id 对应的 PayOrderInfo 需已存入数据库
 */
public class PayActivity extends BaseUpImageActivity {
    @Override
    protected void initToolbarImage() {
        if (mToolbar != null) {
            mToolbar.setTitle(getResources().getString(R.string.pay_title));
        }
    }

    @Override
    protected void initFragment() {
        // getExtras returns null when the intent carries no extras, and PayFragment then receives
        // null.
        setFragment(PayFragment.newInstance(getIntent().getExtras()));
    }
}
