/*
 * Carries a complete profile update as strings: phone, name, birth date, sex, email and head
 * picture address.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 修改个人信息，每次都发送完整的资料
 */
public class UpdatePersonalInfoParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * Because the whole profile is sent each time, fields the user did not change must still be
     * filled, for example from GetPersonalInfoResponseUserInfo; otherwise they stay null here.
     */
    private String name;
    private String birthdate;
    /**
     * sex is a String here, so set "1" or "0", unlike the int sex code in GuideRecommendParams.
     */
    private String sex;// 1:男 0:女
    private String email;
    private String user_head_pic;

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

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public void setUser_head_pic(String user_head_pic) {
        this.user_head_pic = user_head_pic;
    }
}
