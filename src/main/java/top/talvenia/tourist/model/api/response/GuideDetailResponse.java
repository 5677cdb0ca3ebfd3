/*
 * Response for a guide's details: BaseResponse fields plus data, which wraps one
 * GuideDetailResponseDataGuideInfo record.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 导游的信息
 *
 */
public class GuideDetailResponse extends BaseResponse {
	private GuideDetailResponseData data;

	public GuideDetailResponseData getData() {
		return data;
	}

	public void setData(GuideDetailResponseData data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be created without an enclosing GuideDetailResponse instance.
	 */
	public static class GuideDetailResponseData{
		private GuideDetailResponseDataGuideInfo guide;

		public GuideDetailResponseDataGuideInfo getGuide() {
			return guide;
		}

		public void setGuide(GuideDetailResponseDataGuideInfo guide) {
			this.guide = guide;
		}
	}
}
