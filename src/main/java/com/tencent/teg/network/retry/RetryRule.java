package com.tencent.teg.network.retry;

import com.tencent.teg.network.error.NetworkError;

/**
 * Timeout and retry count of one request or connect loop.
 */
public interface RetryRule {
    /**
     * Counts one more attempt and backs the timeout off; throws the given error when no attempt is
     * left.
     */
    void checkRetry(NetworkError error) throws NetworkError;

    /**
     * In ms; grows on each checkRetry until reset.
     */
    int getCurrentTimeout();

    /**
     * Counts checkRetry calls since the last reset, the one that threw included.
     */
    int getCurrentRetryCount();

    /** Back to the initial timeout and no retries. */
    void reset();
}
