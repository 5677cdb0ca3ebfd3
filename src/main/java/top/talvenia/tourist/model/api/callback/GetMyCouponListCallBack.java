/*
 * Single-method callback interface that hands a CouponResponse to its implementer.
 */
package top.talvenia.tourist.model.api.callback;

import top.talvenia.tourist.model.api.response.CouponResponse;

public interface GetMyCouponListCallBack {

    public void onGetMyCouponListCallBack(CouponResponse couponResponse);
}
