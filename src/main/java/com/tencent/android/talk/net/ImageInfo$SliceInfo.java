package com.tencent.android.talk.net;

import org.apache.http.HttpEntity;

/**
 * One slice of an image upload. Its own index field hides ImageInfo's, so getIndex and setIndex
 * here never touch the inherited index.
 */
public class ImageInfo$SliceInfo extends ImageInfo {

        private static final long serialVersionUID = 2122996296579441034L;
        /**
         * nStartPos and fragmentLength start at 1, not 0. nStartPos has only a setter.
         */
        private int nStartPos = 1;
        private byte[] mBufferSize;
        private String sliceMD5 = "";
        private HttpEntity mEntity = null;
        private int index = 0;
        private boolean isSuccess = false;
        private int fragmentLength = 1;

        public int getFragmentLength() {
            return fragmentLength;
        }

        public void setFragmentLength(int fragmentLength) {
            this.fragmentLength = fragmentLength;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setStartPos(int startPos) {
            this.nStartPos = startPos;
        }

        /**
         * Returns the byte array itself; setBufferSize stores it without copying.
         */
        public byte[] getBufferSize() {
            return mBufferSize;
        }

        public void setBufferSize(byte[] bufferSize) {
            this.mBufferSize = bufferSize;
        }

        public String getSliceMD5() {
            return sliceMD5;
        }

        public void setSliceMD5(String sliceMD5) {
            this.sliceMD5 = sliceMD5;
        }

        public void setEntity(HttpEntity mEntity) {
            this.mEntity = mEntity;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

    }
