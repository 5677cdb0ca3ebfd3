/*
 * Asks for guide-type tags for a city and province, along with the tourist's phone and a
 * screen-size figure.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取导游类型标签，radio为屏幕宽×高的像素数
 */
public class SlideBarConfigParams extends BaseParams {
    private String city;
    private String province;
    private String phone;// 游客手机号码
    /**
     * For example, a 1080 by 1920 screen gives radio = 2073600, which fits easily in an int.
     */
    private int radio;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }
}
