/*
 * Serializable record linking a picture's MD5 to a piece index; both keep their defaults, the
 * empty string and 0, until set.
 */
package com.tencent.android.talk.net;

import java.io.Serializable;

/**
 * 图片分片Entry
 */
public class SliceEntry implements Serializable {

    private static final long serialVersionUID = 2916279598501610292L;
    private String picMD5 = "";
    private boolean isSuccess = false;
    private int index = 0;

    public void setPicMD5(String picMD5) {
        this.picMD5 = picMD5;
    }

    public String getPicMD5() {
        return picMD5;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
