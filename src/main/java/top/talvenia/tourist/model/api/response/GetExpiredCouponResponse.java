/*
 * Response listing expired coupons: BaseResponse fields plus a data object with the coupon entries
 * and a separate total count.
 */
package top.talvenia.tourist.model.api.response;

import java.util.ArrayList;

/**
 * 过期支付凭证
 *
 */
public class GetExpiredCouponResponse extends BaseResponse {
	private GetExpiredCouponResponseData data;

	public GetExpiredCouponResponseData getData() {
		return data;
	}

	public void setData(GetExpiredCouponResponseData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "GetExpiredCouponResponse{" +
				"data=" + data +
				'}';
	}

	/**
	 * This is an inner class, not a static one, so each instance is tied to an enclosing
	 * GetExpiredCouponResponse.
	 */
	public class GetExpiredCouponResponseData {
		private ArrayList<CouponResponseDataMoneyInfo> coupon_list;
		/**
		 * The total is stored as received, not computed from coupon_list, so nothing here makes
		 * the two agree.
		 */
		private int total;

		public ArrayList<CouponResponseDataMoneyInfo> getCoupon_list() {
			return coupon_list;
		}

		public void setCoupon_list(ArrayList<CouponResponseDataMoneyInfo> coupon_list) {
			this.coupon_list = coupon_list;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		@Override
		public String toString() {
			return "GetExpiredCouponResponseData{" +
					"coupon_list=" + coupon_list +
					", total=" + total +
					'}';
		}
	}
}
