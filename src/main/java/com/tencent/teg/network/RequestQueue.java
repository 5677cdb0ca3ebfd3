package com.tencent.teg.network;

import com.tencent.teg.network.request.Request;

import java.util.Queue;

/**
 * Sends requests over one connection and hands their responses back.
 */
public interface RequestQueue {
    void stop();

    void onAdd(Request<?> request);

    /** Marks every pending request with this tag cancelled. */
    void cancelAll(Object tag);

    /** Fails every queued request with error as the cause. */
    void failAll(Throwable error);

    <T> Request<T> add(Request<T> request);

    /** Checks the connection: sends a heartbeat, or reconnects when the link is down. */
    void check();

    /** Requests sent or waiting to be sent and not yet answered; a finished request leaves it. */
    Queue<Request<?>> getPending();
}
