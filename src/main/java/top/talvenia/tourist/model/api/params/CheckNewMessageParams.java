/*
 * Asks whether there are messages of a given type after a given time, for the tourist's phone.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 查看是否有新消息，datetime之后的消息算新消息
 */
public class CheckNewMessageParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * Free text here; no allowed values are checked.
     */
    private String msgtype;
    private String datetime;// 格式yyyy-MM-dd HH:mm:ss

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
