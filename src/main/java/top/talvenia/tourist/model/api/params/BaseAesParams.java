/*
 * Request body of a phone, an int version and a data string, each with a getter and setter.
 */
package top.talvenia.tourist.model.api.params;

/**
 * AES加密请求体：data为加密后再Base64的参数，ver为密钥版本
 */
public class BaseAesParams {
    private String phone;
    /**
     * An int, so an unset version reads as 0.
     */
    private int ver;
    private String data;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
