/*
 * Result of posting a tour circle. The payload PostId carries only the tourid of the created post,
 * the same kind of id TripsInfo holds, and both data and tourid stay null until set.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * description: 上传游圈响应
 */

public class PostCircleTripResponse extends BaseResponse {
    private PostId data;

    public PostId getData() {
        return data;
    }

    public void setData(PostId data) {
        this.data = data;
    }

    public static class PostId{
        private String tourid;

        public String getTourid() {
            return tourid;
        }

        public void setTourid(String tourid) {
            this.tourid = tourid;
        }
    }

}
