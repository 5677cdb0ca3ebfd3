/*
 * Reply for the message centre. data carries the offset for the next page and a list of messages;
 * each message has an id, title, content, time, image and detail addresses, and a type. To page,
 * feed the returned offset back into GetMessageParams.setOffset on the next call, starting from -1
 * for the first page.
 */
package top.talvenia.tourist.model.api.response;

import java.util.List;

/**
 * 消息中心的消息
 */
public class GetMessageResponse extends BaseResponse {
    private GetMessageResponseData data;

    public GetMessageResponseData getData() {
        return data;
    }

    public void setData(GetMessageResponseData data) {
        this.data = data;
    }

    /**
     * offset为下一页的起点
     */
    public static class GetMessageResponseData {
        /**
         * Example: the first call sends offset -1 and the reply carries offset 20; the next call
         * sends 20 to receive the messages that follow.
         */
        private int offset;
        private List<GetMessageResponseDataInfo> msgs;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public List<GetMessageResponseDataInfo> getMsgs() {
            return msgs;
        }

        public void setMsgs(List<GetMessageResponseDataInfo> msgs) {
            this.msgs = msgs;
        }
    }

    public static class GetMessageResponseDataInfo {
        /**
         * id is a String and datetime is text, so sorting messages by time means parsing datetime
         * first.
         */
        private String id;
        private String title;
        private String content;
        private String datetime;
        private String imageurl;
        private String detailurl;
        /**
         * msgtype is a String, the same type as the filter field in GetMessageParams.
         */
        private String msgtype;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public void setDetailurl(String detailurl) {
            this.detailurl = detailurl;
        }

        public String getMsgtype() {
            return msgtype;
        }

        public void setMsgtype(String msgtype) {
            this.msgtype = msgtype;
        }
    }
}
