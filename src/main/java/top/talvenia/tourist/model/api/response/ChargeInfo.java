/*
 * Serializable charge details: an hourly pay, a people count, a safety count and pay, and a start
 * time kept as a string. The ints default to 0 when they are never set, and startTime defaults to
 * null.
 */
package top.talvenia.tourist.model.api.response;

import java.io.Serializable;

/**
 * 费用信息
 *
 */
public class ChargeInfo implements Serializable{
	private int hourpay;
	private int peoplecnt;
	private int safetycnt;
	private int safetypay;
	// 出行时间
	private String startTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getHourpay() {
		return hourpay;
	}

	public void setHourpay(int hourpay) {
		this.hourpay = hourpay;
	}

	public int getPeoplecnt() {
		return peoplecnt;
	}

	public void setPeoplecnt(int peoplecnt) {
		this.peoplecnt = peoplecnt;
	}

	public int getSafetycnt() {
		return safetycnt;
	}

	public void setSafetycnt(int safetycnt) {
		this.safetycnt = safetycnt;
	}

	public int getSafetypay() {
		return safetypay;
	}

	public void setSafetypay(int safetypay) {
		this.safetypay = safetypay;
	}

	/**
	 * startTime is not included, so it never shows in log output built from this method; the other
	 * four values are printed in a fixed order.
	 */
	@Override
	public String toString() {
		return "ChargeInfo{" +
				"hourpay=" + hourpay +
				", peoplecnt=" + peoplecnt +
				", safetypay=" + safetypay +
				", safetycnt=" + safetycnt +
				'}';
	}
}
