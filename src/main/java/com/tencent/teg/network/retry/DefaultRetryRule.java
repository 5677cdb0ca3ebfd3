/*
 * Tracks the timeout and retry count of one request. Each checkRetry counts a retry and grows the
 * timeout, and rethrows the given error once the count passes maxCount. Every method synchronizes
 * on the instance.
 */
package com.tencent.teg.network.retry;

import com.tencent.teg.network.error.NetworkError;

/**
 * Each retry adds timeout * backoffMultiplier to the timeout, e.g. 5000 ms with 1.0f gives 10000
 * then 20000; maxCount retries are allowed after the first attempt.
 */
public class DefaultRetryRule implements RetryRule {
    private final int initialTimeoutMs;
    private final int maxCount;
    private final float backoffMultiplier;
    private int currentTimeoutMs;
    private int currentRetryCount;

    public DefaultRetryRule(int initialTimeoutMs, int maxCount, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxCount = maxCount;
        this.backoffMultiplier = backoffMultiplier;
        // The constructor and later reuse share this one path to the start values.
        reset();
    }

    @Override
    public synchronized void checkRetry(NetworkError error) throws NetworkError {
        currentRetryCount++;
        // The timeout grows before the limit check, even on the call that throws. With 5000 ms and
        // 0.5f it becomes 7500, then 11250, and with maxCount 2 the third call throws.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxCount) {
            throw error;
        }
    }

    @Override
    public synchronized int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public synchronized int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public synchronized void reset() {
        currentTimeoutMs = initialTimeoutMs;
        currentRetryCount = 0;
    }
}
