package com.tencent.teg.network.tcp;

import com.tencent.teg.network.request.Request;

import java.util.Comparator;

/**
 * Orders pending requests by deadline (birth time + timeout), earliest first, so the timeout
 * thread finds the next one to expire at the head.
 */
final class RequestComparator implements Comparator<Request<?>> {
    final TcpRequestQueue queue;

    RequestComparator(TcpRequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public final int compare(Request<?> left, Request<?> right) {
        // Deadline in ms as a long, e.g. birth 1000 with timeout 5000 gives 6000 and is ordered
        // before 2000 with 4500, which gives 6500.
        long l = left.getReqBirthTime() + left.getTimeoutMs();
        long r = right.getReqBirthTime() + right.getTimeoutMs();
        if (l != r) {
            return l < r ? -1 : 1;
        }
        // The tie is broken by seq, so different requests with one deadline are not equal; this
        // holds while seqs differ by less than 2^31.
        return left.getSeq() - right.getSeq();
    }
}
