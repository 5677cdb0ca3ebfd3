/*
 * Serializable records describing an image sent in pieces. ImageInfo holds the whole picture's
 * path, byte length, MD5 and a list of pieces. SliceInfo, a subclass, describes one piece: its
 * bytes, MD5, HTTP entity, length and sent flag. The classes only hold data; callers fill and read
 * the list, and getSlices hands out the live list itself.
 */
package com.tencent.android.talk.net;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class ImageInfo implements Serializable {
    private static final long serialVersionUID = -7309491231591379823L;

    private String picMD5 = "";
    private int length = 0;
    private String path = "";
    private int indexPos = 0;
    /**
     * Index of the image; SliceInfo keeps a separate index field of its own.
     */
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

    public void setPicByteLength(int length) {
        this.length = length;
    }

    public int getPicByteLength() {
        return length;
    }

    public void setPicMD5(String picMD5) {
        this.picMD5 = picMD5;
    }

    public ArrayList getSlices() {
        return sliceInfoList;
    }

    /**
     * As a subclass, each SliceInfo also carries its own image fields and slice list, left at
     * their defaults unless set.
     */
    public static class SliceInfo extends ImageInfo {

        private static final long serialVersionUID = 2122996296579441034L;
        private int nStartPos = 1;
        private byte[] mBufferSize;
        private String sliceMD5 = "";
        private HttpEntity mEntity = null;
        private int index = 0;
        private boolean isSuccess = false;
        /**
         * Starts at 1, not 0, until setFragmentLength is called.
         */
        private int fragmentLength = 1;

        public int getFragmentLength() {
            return fragmentLength;
        }

        public void setFragmentLength(int fragmentLength) {
            this.fragmentLength = fragmentLength;
        }

        public void setSent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSent() {
            return isSuccess;
        }

        public void setEndPosition(int startPos) {
            this.nStartPos = startPos;
        }

        public byte[] getBufferSize() {
            return mBufferSize;
        }

        public void setBufferSize(byte[] bufferSize) {
            this.mBufferSize = bufferSize;
        }

        public String getFragmentMd5() {
            return sliceMD5;
        }

        public void setFragmentMd5(String sliceMD5) {
            this.sliceMD5 = sliceMD5;
        }

        public void setEntity(HttpEntity mEntity) {
            this.mEntity = mEntity;
        }

        /**
         * Overridden to use SliceInfo's own index field; the inherited ImageInfo index is left
         * untouched.
         */
        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

    }
}
