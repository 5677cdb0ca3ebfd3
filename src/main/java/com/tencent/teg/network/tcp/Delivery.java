package com.tencent.teg.network.tcp;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

/**
 * Hands responses and errors to the requests' listeners, and runs response tasks, on one thread
 * or executor.
 */
public interface Delivery {
    /**
     * The listener is skipped if the request is cancelled before the delivery thread runs.
     */
    void postResponse(Request<?> request, CResponse<?> response);

    /**
     * Same cancellation rule as postResponse.
     */
    void postError(Request<?> request, NetworkError error);

    /** Runs runnable, which works on response, on this delivery's thread. */
    void post(CResponse<?> response, Runnable runnable);

    /** Fails a request that was never answered, as postError does. */
    void deliverError(Request<?> request, NetworkError error);
}
