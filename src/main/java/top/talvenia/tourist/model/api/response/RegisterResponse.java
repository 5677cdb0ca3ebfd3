/*
 * Reply wrapper for registration that uses LoginResponseData as its payload type, so code that
 * reads a login reply can read this one the same way.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 注册应答，数据和登录的相同
 */
public class RegisterResponse extends BaseResponse {
    private LoginResponseData data;

    public LoginResponseData getData() {
        return data;
    }

    public void setData(LoginResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RegisterResponse{" +
                "data=" + data +
                '}';
    }
}
