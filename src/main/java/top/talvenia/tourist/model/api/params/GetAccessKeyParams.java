/*
 * Adds the tourist's phone number to BaseParams when requesting the encryption key.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取加密密钥
 */
public class GetAccessKeyParams extends BaseParams {
    private String phone;// 游客手机号码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
