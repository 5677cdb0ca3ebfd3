/*
 * Expires requests in the owner's pending queue and decides what each timeout means. The loop
 * sleeps while both queues are empty and fails everything through the owner when the connection is
 * down. Otherwise it looks at the head of pending: if its deadline is still ahead it nudges the
 * select thread and sleeps until then; else it removes the request and requeues it with a fresh
 * birth time when the retry rule allows. Giving up retries a connect pack once and then closes the
 * link; for a heartbeat it shortens the interval, closes and asks for a check; network requests
 * are failed through the I/O handler. The owner interrupts this thread to make it rescan.
 */
package com.tencent.teg.network.tcp;

import android.os.Process;
import android.os.SystemClock;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.StringUtil;

import java.util.Queue;

public final class TcpTimeoutThread extends Thread {
    /**
     * Static fields set by every constructor; the static requeue method reads them.
     */
    private static Queue<Request<?>> staging;
    private static Queue<Request<?>> pending;
    private TcpRequestQueue owner;
    /**
     * Copied at construction, so the owner must create its select thread first, as start does.
     */
    private TcpSelectThread selectThread;
    private TcpConnection connection;
    private volatile boolean stopped = false;

    public TcpTimeoutThread(TcpRequestQueue owner) {
        this.owner = owner;
        TcpTimeoutThread.staging = owner.getStaging();
        TcpTimeoutThread.pending = owner.getPending();
        this.selectThread = owner.getSelectThread();
        this.connection = owner.getConnection();
    }

    public final void shutdown() {
        stopped = true;
        interrupt();
    }

    /**
     * Resets the birth time to now so the full timeout runs again, stages the request for sending
     * and puts it back in pending. Example: a 5000 ms timeout requeued at 100000 ms elapsed
     * expires at 105000.
     */
    private static void requeue(Request<?> task) {
        long timeout = SystemClock.elapsedRealtime();
        task.setReqBirthTime(timeout);

        TcpTimeoutThread.staging.add(task);
        TcpTimeoutThread.pending.add(task);
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        Request task;
        Throwable error;
        String reportType;
        while (true) {
            try {
                while (true) {
                    if (isInterrupted()) {
                        interrupted();
                    }
                    if (stopped) {
                        return;
                    }
                    if (TcpTimeoutThread.pending.isEmpty() && TcpTimeoutThread.staging.isEmpty()) {
                        // Sleeps until an interrupt from dispatch, failAll or shutdown; the outer
                        // catch then restarts the scan.
                        Thread.sleep(Long.MAX_VALUE);
                        continue;
                    }

                    // With the link down every queued request fails at once instead of waiting for
                    // its own timeout.
                    if (!connection.isConnected()) {
                        this.owner.failAll(new NetworkError("network not reach"));
                    }

                    while ((task = TcpTimeoutThread.pending.peek()) != null) {
                        // Remaining time = timeout − (now − birth). Example: timeout 10000, born
                        // at 50000, now 57000 leaves 3000 ms, so the thread sleeps 3000 ms and
                        // reads the head again.
                        long timeout = (task.getTimeoutMs() - SystemClock.elapsedRealtime() + task.getReqBirthTime());
                        if (timeout > 0) {
                            // Nudges the select thread so staged data gets sent while this thread
                            // waits.
                            selectThread.wakeup2();

                            if (isInterrupted()) {
                                interrupted();
                            }
                            Thread.sleep(timeout);
                            continue;
                        }

                        try {
                            // Removed first, so neither a retry nor a give-up leaves it at the
                            // head.
                            TcpTimeoutThread.pending.remove(task);

                            NetworkError timeoutError = new NetworkError(task.getTag() + "timeOut , sleepTime:" + timeout, null);
                            RetryRule retryRule = task.getRetryRule();
                            int timeoutMs = task.getTimeoutMs();
                            try {
                                // connect and heartbeat packs are never retried by the retry rule
                                if (!StringUtil.isNetworkTag(task.getTag()) && (Constants.TCP_CONN.equals(task.getTag()) || Constants.TCP_HEARTBEAT.equals(task.getTag()))) {
                                    throw timeoutError;
                                }
                                // A NetworkError thrown by checkRetry means give up; a normal
                                // return means the request is requeued.
                                retryRule.checkRetry(timeoutError);
                            } catch (NetworkError e) {
                                task.addEvent(String.format("%s-tcp-timeout-giveup [timeout=%s]", "", timeoutMs));
                                throw e;
                            }
                            task.addEvent(String.format("%s-tcp-retry [timeout=%s]", "", timeoutMs));
                            requeue(task);
                            continue;
                        } catch (NetworkError e) {
                            reportType = Constants.REPORT_TYPE_PUBLISH;
                            error = e;
                        } catch (Throwable e) {
                            reportType = Constants.REPORT_TYPE_PUBLISH;
                            error = new NetworkError("other reason timeOut.", e);
                        }

                        if (!StringUtil.isNetworkTag(task.getTag())) {
                            if (Constants.TCP_CONN.equals(task.getTag())) {
                                // the first connect-pack timeout is sent once more, the second closes the link
                                if (!TcpConnection.httpProtocol) {
                                    // The static TcpConnection.httpProtocol flag records that the
                                    // one extra try was used; it is reset when the link closes, so
                                    // the next connect pack gets its extra try again.
                                    TcpConnection.httpProtocol = true;
                                    requeue(task);
                                } else {
                                    reportType = Constants.REPORT_TYPE_TCP;
                                    error = new NetworkError("connPack timeOut , close tcp , wait next heartbeat.");
                                    task.finish("tcp-conn-timeout-close");

                                    // Marking a heartbeat pending before closing keeps the select
                                    // thread from reconnecting on its own.
                                    connection.setHeartbeatPending();
                                    connection.closeConnection();
                                    TcpConnection.httpProtocol = false;
                                }
                            } else if (Constants.TCP_HEARTBEAT.equals(task.getTag())) {
                                reportType = "";
                                error = new NetworkError("heartPack timeOut , reconnect.");
                                task.finish("tcp-heartbeat-timeout-close");

                                // Shortens the heartbeat interval before reconnecting through
                                // check.
                                connection.decreaseHeartbeatInterval();
                                connection.closeConnection();
                                this.owner.check();
                            } else {
                                // Any other non-network tag leaves the scan without reporting; the
                                // scan then restarts from the top.
                                break;
                            }
                        } else {
                            // Network-tagged requests are failed through the connection's I/O
                            // handler with the timeout or wrapped error.
                            this.connection.getIoHandler().finishWithError(task, (NetworkError) error);
                        }

                        // Every link of the cause chain is logged and reported under the same
                        // code.
                        while (null != error) {
                            Logger.error(error, error.getMessage());
                            AndroidUtil.mqttReport(reportType, 10107, -1L, null, -1L, error.getMessage(), error);
                            error = error.getCause();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during a sleep lands here; unless the thread was shut down, the
                // loop starts over.
                if (stopped) {
                    return;
                }
            }
        }
    }

}
