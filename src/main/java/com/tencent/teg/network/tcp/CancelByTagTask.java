/*
 * Request filter that accepts a request when the stored tag equals that request's getTag() value.
 */
package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

/**
 * Matches the requests of one tag, for TcpRequestQueue.cancelAll.
 */
final class CancelByTagTask implements RequestFilter {
    final TcpRequestQueue queue;
    private final Object tag;

    CancelByTagTask(TcpRequestQueue queue, Object tag) {
        this.queue = queue;
        this.tag = tag;
    }

    @Override
    public final boolean matches(Request<?> request) {
        // The stored tag must be non-null or this throws NullPointerException; a request with a
        // null tag never matches.
        return tag.equals(request.getTag());
    }
}
