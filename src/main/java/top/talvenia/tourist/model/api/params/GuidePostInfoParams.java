/*
 * Paged request parameters for a guide's posts: the guide's phone, a start offset and a page
 * length, sent with the ticket that BaseParams fills in.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 向服务器请求导游的状态
 */
public class GuidePostInfoParams extends BaseParams {
    private String guidephone;
    private int start;
    private int length;

    /**
     * Calling super() takes the ticket; start and length stay at the int default of 0 until their
     * setters are called.
     */
    public GuidePostInfoParams() {
        super();
    }

    /**
     * This sets all three values at once, for example a start of 0 and a length of 10 from
     * ApiConstant for a first page of ten.
     */
    public GuidePostInfoParams(String guidephone, int start, int length) {
        super();
        this.guidephone = guidephone;
        this.start = start;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getGuidephone() {
        return guidephone;
    }

    public void setGuidephone(String guidephone) {
        this.guidephone = guidephone;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
