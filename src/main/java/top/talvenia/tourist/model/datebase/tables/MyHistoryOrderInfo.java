/*
 * Maps one order to an ORMLite row keyed by orderId, holding route, guide, timing and payment
 * values plus the coupons applied to it. Extending BaseDaoEnabled lets an instance create, update,
 * refresh or delete itself once a Dao is attached, in addition to access through BaseDaoObject.
 * The coupon list is not a separate table: it is serialized whole into one column, so it is
 * written and read back only together with its order. toString builds a one-line text view of the
 * order, coupon list included.
 */
package top.talvenia.tourist.model.datebase.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;

/**
 * ORMLite creates instances through the implicit no-argument constructor, so adding a constructor
 * with parameters also requires declaring a no-argument one.
 */
@DatabaseTable
public class MyHistoryOrderInfo extends BaseDaoEnabled {
	public String getGuideIconUrl() {
		return guideIconUrl;
	}

	public void setGuideIconUrl(String guideIconUrl) {
		this.guideIconUrl = guideIconUrl;
	}

	public String getGuideName() {
		return guideName;
	}

	public void setGuideName(String guideName) {
		this.guideName = guideName;
	}

	public float getGuideScore() {
		return guideScore;
	}

	public void setGuideScore(float guideScore) {
		this.guideScore = guideScore;
	}

	public int getGuideType() {
		return guideType;
	}

	public void setGuideType(int guideType) {
		this.guideType = guideType;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getSafetyPay() {
		return safetyPay;
	}

	public void setSafetyPay(int safetyPay) {
		this.safetyPay = safetyPay;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@DatabaseField
	private String bigUrl;

	@DatabaseField
	private String description;
	@DatabaseField
	private int duration;
	@DatabaseField
	private String endPosition;
	@DatabaseField
	private String guideComment;
	@DatabaseField
	private String guidePhone;

	@DatabaseField
	private int money;
	/**
	 * Primary key; BaseDaoObject.add with an existing orderId replaces that order's row rather
	 * than inserting a duplicate.
	 */
	@DatabaseField(id = true)
	private String orderId;
	@DatabaseField
	private String smallUrl;
	@DatabaseField
	private String startPosition;
	@DatabaseField
	private int status;
	@DatabaseField
	private String guideIconUrl;
	@DatabaseField
	private String guideName;

	@DatabaseField
	private String dateTime;
	/**
	 * DataType.SERIALIZABLE writes the whole ArrayList with Java serialization into a single
	 * byte-array column. OrderPayPushOrderInfoCoupon must therefore be Serializable, the list
	 * cannot be filtered in SQL, and an incompatible change to that class can stop earlier rows
	 * from being read back.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<OrderPayPushOrderInfoCoupon> couponList;

	@DatabaseField
	private int safetyPay;
	@DatabaseField
	private int payType;
	@DatabaseField
	private int guideType;
	/**
	 * guideScore is the only floating-point column; every other column in this class is an int or
	 * a String.
	 */
	@DatabaseField
	private float guideScore;
	@DatabaseField
	private int servicePay;
	@DatabaseField
	private int extraPay;

	public int getExtraPay() {
		return extraPay;
	}

	public void setExtraPay(int extraPay) {
		this.extraPay = extraPay;
	}

	public int getServicePay() {
		return servicePay;
	}

	public void setServicePay(int servicePay) {
		this.servicePay = servicePay;
	}

	public ArrayList<OrderPayPushOrderInfoCoupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(
			ArrayList<OrderPayPushOrderInfoCoupon> couponList) {
		this.couponList = couponList;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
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

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public String getGuideComment() {
		return guideComment;
	}

	public void setGuideComment(String guideComment) {
		this.guideComment = guideComment;
	}

	public String getGuidePhone() {
		return guidePhone;
	}

	public void setGuidePhone(String guidePhone) {
		this.guidePhone = guidePhone;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The coupon list is rendered through ArrayList.toString, which calls each coupon's own
	 * toString, and null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "MyHistoryOrderInfo{" + "bigUrl='" + bigUrl + '\''
				+ ", orderId='" + orderId + '\'' + ", money=" + money
				+ ", duration=" + duration + ", description='" + description
				+ '\'' + ", status=" + status + ", guideComment='"
				+ guideComment + '\'' + ", guidePhone='" + guidePhone + '\''
				+ ", startPosition='" + startPosition + '\''
				+ ", endPosition='" + endPosition + '\'' + ", smallUrl='"
				+ smallUrl + '\'' + ", guideIconUrl='" + guideIconUrl + '\''
				+ ", guideName='" + guideName + '\'' + ", dateTime='"
				+ dateTime + '\'' + ", couponList=" + couponList
				+ ", safetyPay=" + safetyPay + ", payType=" + payType
				+ ", guideType=" + guideType + ", guideScore=" + guideScore
				+ '}';
	}
}
