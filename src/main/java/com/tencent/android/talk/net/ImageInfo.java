package com.tencent.android.talk.net;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Upload data for one image: MD5, length, path, index and its slice list. picMD5 has a setter
 * only.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = -7309491231591379823L;

    private String picMD5 = "";
    private int length = 0;
    private String path = "";
    private int indexPos = 0;
    private int index = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // 图片分片信息列表
    private ArrayList sliceInfoList = new ArrayList();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public void setPicMD5(String picMD5) {
        this.picMD5 = picMD5;
    }

    /**
     * Returns the live list, so slices added by callers are kept here.
     */
    public ArrayList getSliceInfoList() {
        return sliceInfoList;
    }

}
