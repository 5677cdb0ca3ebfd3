/*
 * Extends BaseParams with the tourist's phone, a hashed password and an SMS code for changing the
 * password.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 修改密码，pswd为md5(phone + 密码)
 */
public class ChangePwdParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * For phone p and password x this holds Md5Helper.getMd5(p + x), 32 lowercase hex characters.
     */
    private String pswd;
    private String smscode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
