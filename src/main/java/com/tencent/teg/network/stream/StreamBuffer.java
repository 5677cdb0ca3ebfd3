/*
 * Keeps the unread bytes between head and tail of one array, and both streams lock the same
 * StreamBuffer monitor, so one thread can write while another reads. append makes room by sliding
 * the unread bytes to the front before it grows the array, and it wakes readers blocked in take.
 * take empties the array only when no mark is held, so reset can still step back over bytes
 * already read.
 */
package com.tencent.teg.network.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * A byte queue with an OutputStream to append and an InputStream to take bytes in order.
 * capacity -1 means unbounded; writing past a bounded capacity throws. The InputStream supports
 * mark/reset, so a parser can put back a partial message; a mark lasts until the next write.
 * A blocking buffer's read waits for data; a non-blocking one returns -1 when it is empty.
 */
public class StreamBuffer {
    /**
     * Any negative value is unbounded, because the checks test capacity >= 0 and capacity < 0; a
     * capacity of 0 rejects every non-empty write.
     */
    private final int capacity;
    private final boolean blocking;
    /**
     * Unbounded buffers start at 4096 bytes and only grow; nothing here shrinks the array, not
     * even reset().
     */
    private byte[] buffer;
    private int head = 0;
    private int tail = 0;
    private int mark = -1;

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // The & 0xFF maps the signed byte to 0..255, so a 0xFF byte is not taken for end of
            // stream.
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return take(b, off, len);
        }

        @Override
        public int available() {
            return StreamBuffer.this.available();
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readlimit) {
            // readlimit is ignored: the mark holds however much is read, until append clears it.
            synchronized (StreamBuffer.this) {
                mark = head;
            }
        }

        @Override
        public void reset() throws IOException {
            synchronized (StreamBuffer.this) {
                if (mark < 0) {
                    throw new IOException("mark is not set");
                }
                head = mark;
            }
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            append(b, off, len);
        }
    };

    public StreamBuffer(int capacity, boolean blocking) {
        this.capacity = capacity;
        this.blocking = blocking;
        this.buffer = new byte[capacity > 0 ? capacity : 4096];
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public synchronized int available() {
        return tail - head;
    }

    /** Bytes that can still be written; Integer.MAX_VALUE when unbounded. */
    public synchronized int getFreeSpace() {
        return capacity < 0 ? Integer.MAX_VALUE : capacity - available();
    }

    public synchronized void reset() {
        head = 0;
        tail = 0;
        mark = -1;
    }

    private synchronized void append(byte[] b, int off, int len) throws IOException {
        if (capacity >= 0 && available() + len > capacity) {
            throw new IOException("stream buffer full: " + available() + " + " + len + " > " + capacity);
        }
        // Cleared before compacting, since sliding the data would leave a saved head pointing at
        // the wrong byte.
        mark = -1;
        // Example: length 8, head 5, tail 7, writing 3: 7+3 exceeds 8 but 2+3 fits, so bytes 5..6
        // slide to 0..1 in the same array and the new bytes land at 2..4.
        if (tail + len > buffer.length) {
            int size = available();
            byte[] target = buffer;
            if (size + len > buffer.length) {
                target = new byte[Math.max(buffer.length * 2, size + len)];
            }
            System.arraycopy(buffer, head, target, 0, size);
            buffer = target;
            head = 0;
            tail = size;
        }
        System.arraycopy(b, off, buffer, tail, len);
        tail += len;
        notifyAll();
    }

    private synchronized int take(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // A loop rather than one wait, because notifyAll can wake a reader whose bytes another
        // reader has already taken.
        while (blocking && available() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        // Reached only by a non-blocking buffer, since the blocking loop exits only with data
        // present.
        if (available() == 0) {
            return -1;
        }
        int n = Math.min(len, available());
        System.arraycopy(buffer, head, b, off, n);
        head += n;
        if (head == tail && mark < 0) {
            head = 0;
            tail = 0;
        }
        return n;
    }
}
