/*
 * Holds one user's profile as the server returns it: name, age, email, sex, head picture, phone,
 * score totals and birth date. Its toString prints every field.
 */
package top.talvenia.tourist.model.api.response;

/**
 * user
 */
public class GetPersonalInfoResponseUserInfo {
    /**
     * name, email, sex, user_head_pic and birthdate share names and String types with
     * UpdatePersonalInfoParams, so a fetched profile can fill a complete update.
     */
    private String name;
    private String age;
    private String email;
    /**
     * sex is a String; UpdatePersonalInfoParams uses "1" and "0" for the same field.
     */
    private String sex;// "1":男
    private String user_head_pic;
    private String phone;
    /**
     * If an average is computed from scoresum and scorenum, divide as doubles and check scorenum
     * for 0 first. For example, 42 over 10 gives 4.2, while int division would give 4.
     */
    private int scoresum;
    private int scorenum;
    private String birthdate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUser_head_pic() {
        return user_head_pic;
    }

    public void setUser_head_pic(String user_head_pic) {
        this.user_head_pic = user_head_pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getScoresum() {
        return scoresum;
    }

    public void setScoresum(int scoresum) {
        this.scoresum = scoresum;
    }

    public int getScorenum() {
        return scorenum;
    }

    public void setScorenum(int scorenum) {
        this.scorenum = scorenum;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    @Override
    public String toString() {
        return "GetPersonalInfoResponseUserInfo{" +
                "name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", email='" + email + '\'' +
                ", sex='" + sex + '\'' +
                ", user_head_pic='" + user_head_pic + '\'' +
                ", phone='" + phone + '\'' +
                ", scoresum=" + scoresum +
                ", scorenum=" + scorenum +
                ", birthdate='" + birthdate + '\'' +
                '}';
    }
}
