package com.tencent.teg.network.request;

import android.os.SystemClock;

import com.tencent.teg.network.RequestQueue;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.retry.DefaultRetryRule;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One packet to send: the complete frame bytes, the tag that says how it is answered (connect,
 * heartbeat, no ack, or by message id when empty) and the listener that gets the answer.
 * Requests sort IMMEDIATE first, then in the order they were added.
 */
public class Request<T> implements Comparable<Request<?>> {

    /** Called on the delivery's thread, at most once per build of the request. */
    public interface Listener<T> {
        void onResponse(Request<T> request, CResponse<T> response);

        void onError(Request<T> request, NetworkError error);
    }

    private final String tag;
    private final long messageId;
    private final byte[] tcpData;
    private final Priority priority;
    private final Listener<T> listener;
    private final RetryRule retryRule;
    private RequestQueue sendQueue;
    private int seq;
    private volatile long reqBirthTime;
    private volatile boolean canceled = false;
    private volatile boolean respHandled = false;
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    public Request(String tag, long messageId, byte[] tcpData, Priority priority, Listener<T> listener) {
        this.tag = tag;
        this.messageId = messageId;
        this.tcpData = tcpData;
        this.priority = priority;
        this.listener = listener;
        this.retryRule = new DefaultRetryRule(ConstantUtil.INSTANTCE.getRetryInitialTimeout(), ConstantUtil.INSTANTCE.getRetryMaxCount(), ConstantUtil.INSTANTCE.getRetryBackoffMultiplier());
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not shift
        // timeouts.
        this.reqBirthTime = SystemClock.elapsedRealtime();
    }

    /**
     * Makes a reused request (connect or heartbeat pack) ready to be queued again: same bytes and
     * message id, fresh state, retry rule and birth time.
     */
    public void rebuild() {
        // The delivered flag must be cleared here, or the listener of a reused pack would never be
        // called again.
        this.canceled = false;
        this.respHandled = false;
        this.delivered.set(false);
        this.retryRule.reset();
        this.reqBirthTime = SystemClock.elapsedRealtime();
    }

    public Priority getPriority() {
        return priority;
    }

    public byte[] getTcpData() {
        return tcpData;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** A cancelled request is not sent, and its listener is not called. */
    public void cancel() {
        this.canceled = true;
    }

    /** Takes the request out of its queue's pending requests, so it no longer times out. */
    public void finish(String event) {
        addEvent(event);
        // With no queue set, finish only logs the event.
        if (sendQueue != null) {
            sendQueue.getPending().remove(this);
        }
    }

    public void addEvent(String event) {
        if (ConstantUtil.isDebug()) {
            Logger.debug("%s %s", getCacheKey(), event);
        }
    }

    public String getTag() {
        return tag;
    }

    /** 0 delivers on the worker executor, any other value on the main looper. */
    public int getCommand() {
        return 0;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getCacheKey() {
        // For example, tag "push" with id 42 gives "push:42".
        return tag + ":" + messageId;
    }

    public void respHandled() {
        this.respHandled = true;
    }

    public boolean isRespHandled() {
        return respHandled;
    }

    public void setSendQueue(RequestQueue sendQueue) {
        this.sendQueue = sendQueue;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }

    public int getTimeoutMs() {
        return retryRule.getCurrentTimeout();
    }

    public long getReqBirthTime() {
        return reqBirthTime;
    }

    public void setReqBirthTime(long reqBirthTime) {
        this.reqBirthTime = reqBirthTime;
    }

    public RetryRule getRetryRule() {
        return retryRule;
    }

    public void deliverResponse(CResponse<T> response) {
        // compareAndSet lets only the first of deliverResponse and deliverError through, even when
        // a response and a timeout race on two threads. The flag stays set until rebuild.
        if (delivered.compareAndSet(false, true) && listener != null) {
            listener.onResponse(this, response);
        }
    }

    public void deliverError(NetworkError error) {
        if (delivered.compareAndSet(false, true) && listener != null) {
            listener.onError(this, error);
        }
    }

    /**
     * Higher ordinal sorts first. IMMEDIATE (3) against LOW (0) gives 0 - 3 = -3, so IMMEDIATE
     * comes ahead. Within one priority, the smaller seq goes first.
     */
    @Override
    public int compareTo(Request<?> other) {
        // higher priority first, then by sequence number
        if (priority != other.priority) {
            return other.priority.ordinal() - priority.ordinal();
        }
        return seq - other.seq;
    }

    @Override
    public String toString() {
        return "Request[tag=" + tag + ", messageId=" + messageId + ", priority=" + priority + ", seq=" + seq + "]";
    }
}
