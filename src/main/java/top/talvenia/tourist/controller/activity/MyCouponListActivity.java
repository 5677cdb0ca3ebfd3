/*
 * My coupons screen: BaseUpImageActivity supplies the title bar and the container, and this
 * subclass sets the title text and places a MyCouponListFragmentNew in the container.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.MyCouponListFragmentNew;

/**
 * 我的优惠券
 */
public class MyCouponListActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("我的优惠券");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(MyCouponListFragmentNew.newInstance());
    }
}
