/*
 * Payload of the key request: key carries the RSA-wrapped AES key as text, and ver is an int
 * version number.
 */
package top.talvenia.tourist.model.api.response;

/**
 * data，key为RSA加密后的AES密钥
 */
public class GetAccessKeyResponseData {
    private String key;
    /**
     * ver defaults to 0 if it is never set.
     */
    private int ver;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "GetAccessKeyResponseData{" +
                "key='" + key + '\'' +
                ", ver=" + ver +
                '}';
    }
}
