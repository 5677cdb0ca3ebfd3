/*
 * Describes the coupon table as an ORMLite entity: each annotated field becomes a column, couponid
 * is the primary key, and the class only holds values through getters and setters.
 */
package top.talvenia.tourist.model.datebase.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite builds instances through the implicit no-argument constructor, so any added constructor
 * must come with an explicit no-argument one.
 */
@DatabaseTable
public class MyCouponListInfo {

	/**
	 * Primary key, so saving with createOrUpdate and an existing couponid overwrites that coupon's
	 * row instead of adding a second one.
	 */
	@DatabaseField(id = true)
	private String couponid;
	@DatabaseField
	private String admsg;
	@DatabaseField
	private String adname;
	@DatabaseField
	private String deadline;
	@DatabaseField
	private int discount;
	@DatabaseField
	private String orderid;
	@DatabaseField
	private int type;
	/**
	 * A regular column rather than a key, so several coupons may share one phone and can be
	 * fetched together with BaseDaoObject.queryForAllEq.
	 */
	@DatabaseField
	private String phone;
	@DatabaseField
	private int tripCount;
	@DatabaseField
	private int tripDiscount;
	@DatabaseField
	private int tripPraiseDiscount;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getTripCount() {
		return tripCount;
	}

	public void setTripCount(int tripCount) {
		this.tripCount = tripCount;
	}

	public int getTripDiscount() {
		return tripDiscount;
	}

	public void setTripDiscount(int tripDiscount) {
		this.tripDiscount = tripDiscount;
	}

	public int getTripPraiseDiscount() {
		return tripPraiseDiscount;
	}

	public void setTripPraiseDiscount(int tripPraiseDiscount) {
		this.tripPraiseDiscount = tripPraiseDiscount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getAdmsg() {
		return admsg;
	}

	public void setAdmsg(String admsg) {
		this.admsg = admsg;
	}

	public String getAdname() {
		return adname;
	}

	public void setAdname(String adname) {
		this.adname = adname;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

}
