package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

/**
 * Picks requests, e.g. those to cancel.
 */
public interface RequestFilter {
    /**
     * True picks the request.
     */
    boolean matches(Request<?> request);
}
