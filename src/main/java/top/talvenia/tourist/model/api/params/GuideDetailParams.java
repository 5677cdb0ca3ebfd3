/*
 * Request parameters for one guide's details: the guide's phone, the tourist's phone, and the
 * ticket from BaseParams.
 */
package top.talvenia.tourist.model.api.params;

public class GuideDetailParams extends BaseParams {
	private String guidephone;
	private String phone;// 游客手机号码

	public String getGuidephone() {
		return guidephone;
	}

	public void setGuidephone(String guidephone) {
		this.guidephone = guidephone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}


}
