package com.tencent.teg.network.response;

/**
 * One message parsed from the stream. A tagged response answers the pending request with the same
 * tag (connect or heartbeat); an untagged one answers the request with the same message id.
 */
public class CResponse<T> {
    private final String tag;
    private final long messageId;
    private final T data;

    /**
     * tag is null for pubacks, which are matched by messageId. Tagged responses pass messageId 0.
     */
    public CResponse(String tag, long messageId, T data) {
        this.tag = tag;
        this.messageId = messageId;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public long getMessageId() {
        return messageId;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CResponse[tag=" + tag + ", messageId=" + messageId + ", data=" + data + "]";
    }
}
