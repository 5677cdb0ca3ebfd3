/*
 * Holds the status that every reply class extending it shares: an int code and a message string,
 * with a toString that prints both.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 所有应答的公共部分，code为0表示成功，非0时msg给出错误信息
 */
public class BaseResponse {
    /**
     * Check code against 0 before reading any payload a subclass adds, since msg carries the error
     * text otherwise.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
