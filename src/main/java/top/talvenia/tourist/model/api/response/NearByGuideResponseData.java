/*
 * Wraps the list of nearby guides; toString prints it in ArrayList's format, which calls each
 * entry's toString.
 */
package top.talvenia.tourist.model.api.response;

import java.util.ArrayList;

/**
 * 附近人data
 *
 */
public class NearByGuideResponseData {
    private ArrayList<NearByGuideGuideResponseInfo> guidelist;

    public ArrayList<NearByGuideGuideResponseInfo> getGuidelist() {
        return guidelist;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it show
     * through getGuidelist.
     */
    public void setGuidelst(ArrayList<NearByGuideGuideResponseInfo> guidelst) {
        this.guidelist = guidelst;
    }

    @Override
    public String toString() {
        return "NearByGuideResponseData{" +
                "guidelist=" + guidelist +
                '}';
    }
}
