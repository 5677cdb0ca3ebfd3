/*
 * Plain bean for the user part of a login reply: a login version number, phone, name and head
 * picture string, each with a getter and a setter. toString prints all four fields, so logging the
 * bean shows the whole user record. Nothing here checks or changes a value; it only carries what
 * the reply held.
 */
package top.talvenia.tourist.model.api.response;

/**
 * user
 */
public class LoginResponseDataUserInfo {
    /**
     * Plain int with no checks; before anything sets it, it defaults to 0.
     */
    private int login_version;// 登录版本，在别处登录后会变
    private String phone;
    private String name;
    private String user_head_pic;

    public int getLogin_version() {
        return login_version;
    }

    public void setLogin_version(int login_version) {
        this.login_version = login_version;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public void setUser_head_pic(String user_head_pic) {
        this.user_head_pic = user_head_pic;
    }

    @Override
    public String toString() {
        return "LoginResponseDataUserInfo{" +
                "login_version=" + login_version +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", user_head_pic='" + user_head_pic + '\'' +
                '}';
    }
}
