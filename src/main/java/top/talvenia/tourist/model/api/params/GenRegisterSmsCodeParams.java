/*
 * Carries just the phone number that a registration or password-change SMS code is generated for.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 生成注册（或修改密码）的验证码
 */
public class GenRegisterSmsCodeParams extends BaseParams {
    private String phone;// 游客手机号码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
