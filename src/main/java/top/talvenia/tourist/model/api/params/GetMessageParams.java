/*
 * Selects messages by the tourist's phone and a message type, and pages through them with an
 * offset.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取消息，offset为-1时取第一页
 */
public class GetMessageParams extends BaseParams {
    private String phone;// 游客手机号码
    private String msgtype;
    /**
     * Pass -1 for the first page; for each later page, pass the offset returned in
     * GetMessageResponseData by the previous reply.
     */
    private int offset;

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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
