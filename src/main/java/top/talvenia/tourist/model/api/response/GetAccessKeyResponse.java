/*
 * Response for a payment credential request: BaseResponse fields plus a GetAccessKeyResponseData
 * payload under data.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 获取支付的凭证的应答
 *
 */
public class GetAccessKeyResponse extends BaseResponse {
	private GetAccessKeyResponseData data;

	public GetAccessKeyResponseData getData() {
		return data;
	}

	public void setData(GetAccessKeyResponseData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "GetAccessKeyResponse{" +
				"data=" + data +
				'}';
	}
}
