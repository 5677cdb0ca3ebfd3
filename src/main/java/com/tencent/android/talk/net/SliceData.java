/*
 * One chunk read by FileAccessI: the buffer, the count actually read, and the reader it came from.
 */
package com.tencent.android.talk.net;

public class SliceData {
    public byte[] data;
    public int bytesRead;
    final FileAccessI file;

    public SliceData(FileAccessI rafi) {
        this.file = rafi;
    }
}
