/*
 * Carries the login form: phone, password, a type that switches between manual and saved-ticket
 * login, and a device code.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 登录，type 0：手动登录（带pswd）；1：用保存的ticket自动登录
 */
public class LoginParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * With type 1 the saved ticket stands in for the password, so pswd matters only for type 0.
     */
    private String pswd;
    private int type;
    /**
     * device defaults to 0 when it is never set.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }
}
