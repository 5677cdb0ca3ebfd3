/*
 * Carries a sign-up request: phone, hashed password, the SMS code sent earlier, a nickname and a
 * device code.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 注册，pswd为md5(phone + 密码)
 */
public class RegisterParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * The hash input joins the phone and then the password, so the same password yields a
     * different pswd for each phone number.
     */
    private String pswd;
    /**
     * The code comes from the earlier GenRegisterSmsCodeParams request for the same phone, so that
     * request must run before this one.
     */
    private String smscode;
    private String name;// 昵称
    private int device;// 设备类型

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }
}
