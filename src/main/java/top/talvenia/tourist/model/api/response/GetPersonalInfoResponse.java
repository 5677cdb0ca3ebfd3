/*
 * Response to a personal-info request: BaseResponse fields plus data, which wraps a single user
 * record.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 获取个人信息
 *
 */
public class GetPersonalInfoResponse extends BaseResponse {
    /**
     * This is null until it is set; toString then prints "data=null".
     */
    private GetPersonalInfoResponseData data;

    public GetPersonalInfoResponseData getData() {
        return data;
    }

    public void setData(GetPersonalInfoResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetPersonalInfoResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * This is an inner class, not a static one, so each instance holds a reference to the
     * enclosing response; its only content is the user record.
     */
    public class GetPersonalInfoResponseData{
        private GetPersonalInfoResponseUserInfo user;

        public GetPersonalInfoResponseUserInfo getUser() {
            return user;
        }

        public void setUser(GetPersonalInfoResponseUserInfo user) {
            this.user = user;
        }

        @Override
        public String toString() {
            return "GetPersonalInfoResponse{" +
                    "user=" + user +
                    '}';
        }
    }
}
