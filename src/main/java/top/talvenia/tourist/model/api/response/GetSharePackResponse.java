/*
 * Response for share content: BaseResponse fields plus a GetSharePackResponseData holding the
 * text, link, title and picture to share.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 获取分享信息的
 *
 */
public class GetSharePackResponse extends BaseResponse {
    private GetSharePackResponseData data;

    public GetSharePackResponseData getData() {
        return data;
    }

    public void setData(GetSharePackResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetSharePackResponse{" +
                "data=" + data +
                '}';
    }
}
