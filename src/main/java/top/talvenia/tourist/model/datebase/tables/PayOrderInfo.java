/*
 * Maps one payment record to an ORMLite row keyed by orderId, holding the amount, the several pay
 * values, timing, guide phone and the applied coupons. Like the history order entity, it extends
 * BaseDaoEnabled and stores its coupon list as one serialized column. toString writes every field
 * on one line.
 */
package top.talvenia.tourist.model.datebase.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;

/**
 * Needs the implicit no-argument constructor for ORMLite to create instances when reading rows.
 */
@DatabaseTable
public class PayOrderInfo extends BaseDaoEnabled {
	@DatabaseField
	private int amount;
	/**
	 * Primary key, so a second save with the same orderId through createOrUpdate overwrites the
	 * earlier payment row.
	 */
	@DatabaseField(id = true)
	private String orderId;
	@DatabaseField
	private int safetypay;
	@DatabaseField
	private int extrapay;
	@DatabaseField
	private int servicepay;
	@DatabaseField
	private int duration;
	@DatabaseField
	private String description;
	/**
	 * Stored as its own column and not computed here from amount or the other pay fields; it holds
	 * whatever value the caller sets.
	 */
	@DatabaseField
	private int realPay;
	@DatabaseField
	private String guidePhone;
	@DatabaseField
	private String dateTime;
	/**
	 * Serialized whole into one byte-array column, so OrderPayPushOrderInfoCoupon must stay
	 * Serializable and compatible with rows already written.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<OrderPayPushOrderInfoCoupon> couponList;

	public String getGuidePhone() {
		return guidePhone;
	}

	public void setGuidePhone(String guidePhone) {
		this.guidePhone = guidePhone;
	}

	public int getRealPay() {
		return realPay;
	}

	public void setRealPay(int realPay) {
		this.realPay = realPay;
	}

	public ArrayList<OrderPayPushOrderInfoCoupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(
			ArrayList<OrderPayPushOrderInfoCoupon> couponList) {
		this.couponList = couponList;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getExtrapay() {
		return extrapay;
	}

	public void setExtrapay(int extrapay) {
		this.extrapay = extrapay;
	}

	public int getSafetypay() {
		return safetypay;
	}

	public void setSafetypay(int safetypay) {
		this.safetypay = safetypay;
	}

	public int getServicepay() {
		return servicepay;
	}

	public void setServicepay(int servicepay) {
		this.servicepay = servicepay;
	}

	@Override
	public String toString() {
		return "PayOrderInfo{" + "amount=" + amount + ", orderId='" + orderId
				+ '\'' + ", safetypay=" + safetypay + ", extrapay=" + extrapay
				+ ", servicepay=" + servicepay + ", duration=" + duration
				+ ", description='" + description + '\'' + ", realPay="
				+ realPay + ", guidePhone='" + guidePhone + '\''
				+ ", dateTime='" + dateTime + '\'' + ", couponList="
				+ couponList + '}';
	}
}
