/*
 * Carries a recomputed estimate total, in cents, to the hosting screen.
 */
package top.talvenia.tourist.payinfo;

public interface SlideChangeCallBack {
    void slideChange(SlideType type, int sum);

    enum SlideType {
        NUM,
        SEC_NUM,
        TIME
    }
}
