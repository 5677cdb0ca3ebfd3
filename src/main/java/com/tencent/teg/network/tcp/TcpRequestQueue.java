/*
 * Numbers TCP requests, queues them, and hands them to a selector thread that sends them and a
 * timeout thread that expires them. add puts a request in pending, which RequestComparator orders
 * and the timeout thread scans, and through dispatch in staging, which wakeup2 checks before
 * turning on write interest. While one request with a given cache key is outstanding, later
 * requests with that key are parked in inFlight. failAll empties both queues and delivers an error
 * to each request: on the main-thread delivery when its command is positive, otherwise on the pool
 * delivery. start must run before add, because dispatch reads timeoutThread.
 */
package com.tencent.teg.network.tcp;

import android.os.Handler;
import android.os.Looper;

import com.tencent.teg.network.RequestQueue;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TcpRequestQueue implements RequestQueue {
    /**
     * Gives each added request a sequence number; the first call to add assigns 1.
     */
    private AtomicInteger sequence = new AtomicInteger();
    private TcpConnection connection;
    private final Delivery mainDelivery;
    private final Delivery workerDelivery;
    private ExecutorService executor;
    /**
     * Maps a cache key to the requests held back while another request with that key is out; a key
     * mapped to null means one is out and none wait. Guarded by synchronizing on the map itself.
     */
    private Map<String, Queue<Request<?>>> inFlight = new HashMap<>();
    /**
     * Holds every request the timeout thread watches, ordered by RequestComparator with initial
     * capacity 11; its head is what the timeout thread checks for expiry.
     */
    private Queue<Request<?>> pending = new PriorityBlockingQueue<>(11, new RequestComparator(this));
    /**
     * Requests waiting to be written, in their natural order; the select thread turns write
     * interest on only while this is non-empty.
     */
    private final PriorityBlockingQueue<Request<?>> staging = new PriorityBlockingQueue<>();
    private TcpSelectThread selectThread;
    private TcpTimeoutThread timeoutThread;
    /**
     * Makes failAll return at once if called again while a call is already running.
     */
    private volatile boolean failing = false;
    /**
     * Keeps check from starting a second heartbeat while a check is in progress.
     */
    private volatile boolean checking = false;

    public TcpRequestQueue(TcpConnection connection) {
        this.connection = connection;
        this.mainDelivery = new DefaultDelivery(new Handler(Looper.getMainLooper()));
        // Pool behind workerDelivery; when its bounded queue is full, DiscardOldestPolicy drops
        // the oldest waiting task and takes the new one.
        this.executor = new ThreadPoolExecutor(
                ConstantUtil.INSTANTCE.getCorePoolSize(),
                ConstantUtil.INSTANTCE.getMaxPoolSize(),
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(ConstantUtil.INSTANTCE.getQueueCapacity()),
                new TcpThreadFactory(this, (byte) 0),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        this.workerDelivery = new DefaultDelivery(executor);
        connection.attach(this);
    }

    public final void start() {
        Logger.info("TCP start!");
        // The select thread must exist before the timeout thread is built, because
        // TcpTimeoutThread's constructor copies the owner's current select thread.
        selectThread = new TcpSelectThread(this);
        timeoutThread = new TcpTimeoutThread(this);
        timeoutThread.start();
        selectThread.start();
    }

    @Override
    public final void stop() {
        Logger.info("TCP stop!");
        connection.closeConnection();
        // After this, check returns early, and add must not be called because dispatch reads the
        // connection.
        connection = null;
        if (selectThread != null) {
            selectThread.shutdown();
        }
        if (timeoutThread != null) {
            timeoutThread.shutdown();
        }
    }

    @Override
    public final void onAdd(Request<?> request) {

    }

    /**
     * Scans pending only, so no-ack requests, which go straight to staging, are not reached;
     * cancel marks a request and leaves it queued.
     */
    private void cancelWhere(RequestFilter filter) {
        for (Request<?> request : pending) {
            if (filter.matches(request)) {
                request.cancel();
            }
        }
    }

    @Override
    public final void cancelAll(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }

        cancelWhere(new CancelByTagTask(this, tag));
    }

    @Override
    public final void failAll(Throwable error) {
        if (failing) {
            return;
        }
        failing = true;
        // Staging is merged into pending first so that requests not yet written also receive the
        // error.
        pending.addAll(staging);
        staging.clear();

        // The queue's iterator walks a snapshot, so removing each request inside the loop does not
        // disturb the iteration.
        for (Request<?> request : pending) {
            pending.remove(request);
            // Connect and heartbeat requests are finished and get no error; other non-network tags
            // are finished and still get the error; network-tagged requests get only the error.
            if (!StringUtil.isNetworkTag(request.getTag())) {
                request.finish("tcp-network-not-reachable-close");
                if (Constants.TCP_CONN.equals(request.getTag())
                        || Constants.TCP_HEARTBEAT.equals(request.getTag())) {
                    continue;
                }
            }

            NetworkError networkError = new NetworkError(10100, error);
            if (request.getCommand() > 0) {
                mainDelivery.deliverError(request, networkError);
            } else {
                workerDelivery.deliverError(request, networkError);
            }
        }

        // Wakes the timeout thread from its sleep so it rescans the now-empty queues.
        if (!timeoutThread.isInterrupted()) {
            timeoutThread.interrupt();
        }
        failing = false;
    }

    @Override
    public final <T extends Object> Request<T> add(Request<T> request) {
        request.setSendQueue(this);
        request.setSeq(sequence.incrementAndGet());
        request.addEvent("tcp-add-to-queue : " + request.getTag());

        // Connect and heartbeat requests enter pending at most once and are dispatched; the three
        // no-ack tags are dispatched without entering pending, so they never time out; every other
        // request is deduplicated by cache key.
        if (!StringUtil.isNetworkTag(request.getTag())) {
            if (Constants.TCP_CONN.equals(request.getTag())
                    || Constants.TCP_HEARTBEAT.equals(request.getTag())) {
                // contains compares with equals, so a connect or heartbeat equal to one already
                // pending returns null and is not sent.
                if (pending.contains(request)) {
                    return null;
                }
                pending.add(request);
                return dispatch(request);
            } else if (Constants.TCP_NOACK.equals(request.getTag())
                    || Constants.TCP_NOACK_ALT.equals(request.getTag())
                    || Constants.TCP_NOACK_EXTRA.equals(request.getTag())) {
                return dispatch(request);
            }
        }

        // Pending is filled before the cache-key check, so a request held back below can still
        // time out even though it was never staged.
        pending.add(request);

        synchronized (inFlight) {
            String cacheKey = request.getCacheKey();
            // Example with two requests of key k: the first finds no entry, stores k→null and is
            // dispatched; the second finds k, gets a new list because the value is null, is
            // appended, and is not staged.
            if (inFlight.containsKey(cacheKey)) {
                Queue waitingRequests = inFlight.get(cacheKey);
                if (waitingRequests == null) {
                    waitingRequests = new LinkedList<Request<?>>();
                }
                waitingRequests.add(request);
                inFlight.put(cacheKey, waitingRequests);
                Logger.debug("IRequest for cacheKey=%s is in flight, putting on hold.", cacheKey);
            } else {
                inFlight.put(cacheKey, null);
                return dispatch(request);
            }
            // A held-back request is returned as is, not null.
            return request;
        }
    }

    private <T> Request<T> dispatch(Request<T> request) {
        // On a dead connection a network-tagged request triggers a heartbeat, but it is staged
        // either way.
        if (!connection.isConnected() && StringUtil.isNetworkTag(request.getTag())) {
            this.check();
        }

        staging.add(request);

        // Replaces a dead select thread; the new one copies the owner's current connection.
        if (selectThread == null
                || !selectThread.isAlive()
                || selectThread.getState() == Thread.State.TERMINATED) {
            selectThread = new TcpSelectThread(this);
            selectThread.start();
        }
        selectThread.wakeup2();

        // Cuts any sleep in the timeout thread short so it recomputes the head's deadline with
        // this request in pending.
        if (!timeoutThread.isInterrupted()) {
            timeoutThread.interrupt();
        }

        if (timeoutThread == null
                || !timeoutThread.isAlive()
                || timeoutThread.getState() == Thread.State.TERMINATED) {
            timeoutThread = new TcpTimeoutThread(this);
            timeoutThread.start();
        }

        return request;
    }

    @Override
    public final void check() {
        // Reads the field once, so a stop that nulls it cannot take effect between the null test
        // and heartbeat.
        TcpConnection current = connection;
        if (checking || current == null) {
            return;
        }
        checking = true;

        Logger.info("TCP check!");
        current.heartbeat();
        checking = false;
    }

    public final TcpConnection getConnection() {
        return connection;
    }

    public final Delivery getMainDelivery() {
        return mainDelivery;
    }

    public final Delivery getWorkerDelivery() {
        return workerDelivery;
    }

    /**
     * These getters return the live collections, which the select and timeout threads read and
     * change directly.
     */
    public final PriorityBlockingQueue<Request<?>> getStaging() {
        return staging;
    }

    public final Queue<Request<?>> getPending() {
        return pending;
    }

    public final Map<String, Queue<Request<?>>> getInFlight() {
        return inFlight;
    }

    public final TcpSelectThread getSelectThread() {
        return selectThread;
    }

}
