/*
 * Thread factory for the queue's pools; each thread is a daemon, so it does not keep the process
 * alive on its own.
 */
package com.tencent.teg.network.tcp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the queue's worker threads after the pool type, e.g. "teg-tcp-0-1".
 */
final class TcpThreadFactory implements ThreadFactory {
    final TcpRequestQueue queue;
    private final byte type;
    private final AtomicInteger count = new AtomicInteger();

    TcpThreadFactory(TcpRequestQueue queue, byte type) {
        this.queue = queue;
        this.type = type;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // count starts at 0 and incrementAndGet makes the first thread 1; type is a byte and
        // prints as a signed decimal.
        Thread thread = new Thread(runnable, "teg-tcp-" + type + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
