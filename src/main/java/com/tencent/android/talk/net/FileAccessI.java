/*
 * Opens an existing file read-only and hands out chunks of it as SliceData, each tagged with this
 * reader. readChunk and getFileLength log I/O errors instead of throwing them.
 */
package com.tencent.android.talk.net;

import com.tencent.android.talk.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {

    private static final long serialVersionUID = -3059178270037077404L;
    RandomAccessFile oSavedFile;
    long nPos;

    public FileAccessI() throws IOException {
        this("", 0);
    }

    public FileAccessI(String sName, long nPos) throws IOException {
        File file = new File(sName);
        if (!file.exists()) {
            // Checked before opening so that a missing file is reported with its path.
            throw new FileNotFoundException(sName);
        }
        oSavedFile = new RandomAccessFile(file, "r");
        this.nPos = nPos;
        oSavedFile.seek(nPos);
    }

    /**
     * Synchronized because seek and read share one file pointer. bytesRead can be below length
     * near the end of the file and -1 at or past it. It stays 0 after a caught IOException, with
     * data left zero-filled.
     */
    public synchronized SliceData readChunk(long offset, int length) {
        SliceData sliceData = new SliceData(this);
        sliceData.data = new byte[length];
        try {
            oSavedFile.seek(offset);
            sliceData.bytesRead = oSavedFile.read(sliceData.data);
        } catch (IOException ex) {
            Logger.info(TAG, "", ex);
        }
        return sliceData;
    }

    /**
     * 获取文件长度
     * @return 返回文件长度
     */
    public long getFileLength() {
        // Stays 0 if length() fails.
        Long length = Long.valueOf(0);
        try {
            length = oSavedFile.length();
        } catch (IOException ex) {
            Logger.info(TAG, "", ex);
        }
        return length;
    }

    private static final String TAG = "FileAccessI";
}
