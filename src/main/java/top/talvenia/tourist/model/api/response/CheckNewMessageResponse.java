/*
 * Response to the new-message check: BaseResponse fields plus a data object whose single boolean
 * says whether there is a new message.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 查看是否有新消息
 *
 */
public class CheckNewMessageResponse extends BaseResponse{
    private CheckNewMessageResponseData data;

    public CheckNewMessageResponseData getData() {
        return data;
    }

    public void setData(CheckNewMessageResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CheckNewMessageResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * This is an inner class, not a static one, so each instance holds a reference to an enclosing
     * CheckNewMessageResponse.
     */
    public class CheckNewMessageResponseData{
        /**
         * A primitive flag, so it reads false when the value was never set.
         */
        private boolean newmsg;

        public boolean isNewmsg() {
            return newmsg;
        }

        public void setNewmsg(boolean newmsg) {
            this.newmsg = newmsg;
        }

        @Override
        public String toString() {
            return "CheckNewMessageResponseData{" +
                    "newmsg=" + newmsg +
                    '}';
        }
    }
}
