/*
 * Holds one string field, sec, with a getter and setter.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 加密后的请求体，整个POST内容只有sec一项
 */
public class BaseSecretParams {
    private String sec;

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }
}
