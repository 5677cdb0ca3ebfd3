/*
 * Share content as four strings (body text, URL, title and picture), each with its own getter and
 * setter and all printed by toString.
 */
package top.talvenia.tourist.model.api.response;

/**
 * data
 *
 */
public class GetSharePackResponseData {
    private String pack_content;
    private String pack_url;
    private String pack_title;
    private String pack_pic;

    public String getPack_content() {
        return pack_content;
    }

    public void setPack_content(String pack_content) {
        this.pack_content = pack_content;
    }

    public String getPack_pic() {
        return pack_pic;
    }

    public void setPack_pic(String pack_pic) {
        this.pack_pic = pack_pic;
    }

    public String getPack_title() {
        return pack_title;
    }

    public void setPack_title(String pack_title) {
        this.pack_title = pack_title;
    }

    public String getPack_url() {
        return pack_url;
    }

    public void setPack_url(String pack_url) {
        this.pack_url = pack_url;
    }

    /**
     * Each value is wrapped in single quotes, so a value that was never set prints as 'null' and
     * an empty one as ''.
     */
    @Override
    public String toString() {
        return "GetSharePackResponseData{" +
                "pack_content='" + pack_content + '\'' +
                ", pack_url='" + pack_url + '\'' +
                ", pack_title='" + pack_title + '\'' +
                ", pack_pic='" + pack_pic + '\'' +
                '}';
    }
}
