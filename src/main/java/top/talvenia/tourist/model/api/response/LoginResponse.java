/*
 * Login reply carrying a LoginResponseData payload. Its toString prints only data, not the
 * inherited code or msg.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 登录应答
 */
public class LoginResponse extends BaseResponse {
    private LoginResponseData data;

    public LoginResponseData getData() {
        return data;
    }

    public void setData(LoginResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "data=" + data +
                '}';
    }
}
