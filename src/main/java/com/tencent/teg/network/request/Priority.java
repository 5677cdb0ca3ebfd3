package com.tencent.teg.network.request;

/**
 * Sending priority; the staging queue takes higher priorities first, and before the connect ack
 * only IMMEDIATE requests are written.
 */
public enum Priority {
    /**
     * Declaration order is the rank. Request.compareTo sorts by ordinal, highest first, so place
     * new values by rank.
     */
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
