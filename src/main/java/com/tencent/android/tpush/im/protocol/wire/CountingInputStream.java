/*
 * Wraps a stream and counts bytes returned by read(); the end-of-stream -1 is not counted, and
 * close closes the wrapped stream.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public class CountingInputStream extends InputStream {

    private InputStream in;
    private int counter;

    public CountingInputStream(InputStream in) {
        this.in = in;
        this.counter = 0;
    }

    public int read() throws IOException {
        int i = this.in.read();
        if (i != -1) {
            this.counter++;
        }
        return i;
    }

    public void close() throws IOException {
        this.in.close();
    }
}
