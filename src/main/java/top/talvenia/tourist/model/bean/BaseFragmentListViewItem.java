/*
 * Bean for one entry in a list page: an icon resource, a title and a target string, each with a
 * getter and a setter.
 */
package top.talvenia.tourist.model.bean;

/**
 * 列表页的一项：图标、标题和点击后打开的页面(网页url或类名)
 */
public class BaseFragmentListViewItem {

    /**
     * -1表示没有图标
     */
    private int image = -1;
    private String title;
    /**
     * Returned exactly as it was set, with no check or parsing, and null until then.
     */
    private String subPage;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubPage() {
        return subPage;
    }

    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }
}
