/*
 * Keeps one non-blocking socket to the server. connect() opens it through a ChannelFactory, using
 * the retry rule's timeout and retry count, registers it with a selector that carries a
 * TcpIoHandler as attachment, and queues the connection pack; ConnPackAckHandler later sets
 * connAcked. A broadcast alarm drives heartbeat(), which queues the heartbeat pack, adapts the
 * interval and re-arms the alarm. attach() must run before connect(), because TcpIoHandler's
 * constructor and connect both use the request queue. The volatile flags are shared with
 * TcpIoHandler and the ack handler, and closeConnection() clears them.
 */
package com.tencent.teg.network.tcp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.request.mqtt.MqttDataHandler;
import com.tencent.teg.network.retry.DefaultRetryRule;
import com.tencent.teg.network.retry.RetryRule;
import com.tencent.teg.network.tcp.horserace.ChannelFactory;
import com.tencent.teg.network.tcp.horserace.SocketConnector;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.UalarmManager;
import com.tencent.teg.util.WakeLockUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public final class TcpConnection {
    private Request<?> connPack = null;
    private Request<?> heartbeatPack = null;
    private SelectionKey selectionKey;
    /**
     * Opened lazily by getSelector, which also replaces it when a failed connect attempt has
     * closed it; ConnPackAckHandler wakes it after the ack.
     */
    Selector selector;
    /**
     * Read by TcpIoHandler.write at each call; when set, output is flushed after every request
     * instead of once per pass.
     */
    public static boolean weakNetwork = false;
    private ChannelFactory socketProvider;
    private RetryRule retryPolicy;
    private TcpIoHandler ioHandler;
    private PendingIntent heartbeatIntent;
    Delivery dataDispatcher;
    Delivery controlDispatcher;
    /**
     * Set only after the channel is registered and cleared by closeConnection; connect's failure
     * cleanup closes the selector and channel only while it is false.
     */
    private volatile boolean connected = false;
    /**
     * Set by ConnPackAckHandler.success; until then TcpIoHandler.write sends only IMMEDIATE
     * requests, and read parses nothing unless immediateSend is set.
     */
    volatile boolean connAcked = false;
    /**
     * Set by TcpIoHandler.write when an IMMEDIATE request goes out before the ack; it lets read()
     * parse and lets tryHeartbeat count as sent.
     */
    volatile boolean immediateSend = false;
    /**
     * Guards reentry: while it is set, connect returns true at once and closeConnection does
     * nothing.
     */
    private volatile boolean connecting = false;
    /**
     * Set through setHeartbeatPending and cleared by each heartbeat() call.
     */
    private volatile boolean heartbeatPending = false;
    /**
     * Alarm delay in milliseconds; it grows by a tenth per heartbeat counted as sent, drops to two
     * thirds in decreaseHeartbeatInterval, and goes back to the default when out of range.
     */
    private volatile int heartbeatIntervalMs = Constants.DEFAULT_HEARTBEAT_INTERVAL;
    private SocketChannel socketChannel;
    /**
     * Filled into httpHeaderTemplate by TcpIoHandler.flushWrite.
     */
    public static String host;
    /**
     * When true, each chunk that flushWrite sends is wrapped in an HTTP POST built from
     * httpHeaderTemplate.
     */
    public static boolean httpProtocol = false;
    /**
     * Formatted with host and the body length; the length counts the chunk plus the CRLF written
     * after it.
     */
    static String httpHeaderTemplate = "POST /mqtt HTTP/1.1\r\nContent-Type:application/octet-stream\r\nhost:%s\r\nContent-Length:%d\r\n\r\n";
    /**
     * Set by attach; connect and TcpIoHandler's constructor dereference it, so it must be set
     * before connect.
     */
    TcpRequestQueue requestManager;
    IDataHandler<?> dataHandler;


    /**
     * A null handler falls back to MqttDataHandler; the retry rule takes its initial timeout,
     * maximum count and backoff multiplier from ConstantUtil.
     */
    public TcpConnection(IDataHandler<?> dataHandler) throws Exception {
        if (dataHandler == null) {
            this.dataHandler = new MqttDataHandler();
        } else {
            this.dataHandler = dataHandler;
        }
        this.socketProvider = new SocketConnector();
        this.retryPolicy = new DefaultRetryRule(ConstantUtil.INSTANTCE.getRetryInitialTimeout(), ConstantUtil.INSTANTCE.getRetryMaxCount(), ConstantUtil.INSTANTCE.getRetryBackoffMultiplier());
    }

    /**
     * Queues the heartbeat pack once the connection is acknowledged and returns whether the
     * heartbeat counts as sent; a false result makes heartbeat() wake the selector.
     */
    private boolean tryHeartbeat() {
        boolean heartbeatSended;
        try {
            if (!this.connAcked || this.socketChannel == null) {
                // Before the ack or without a channel nothing is queued; the tick still counts as
                // sent while connected and an immediate request has gone out.
                heartbeatSended = this.connected && this.immediateSend;
            } else {
                if (heartbeatPack == null) {
                    heartbeatPack = dataHandler.getHeartBeatPack();
                }
                // One heartbeat request object is reused, so it is not queued again while the
                // previous one is still pending.
                if (this.requestManager.getPending().contains(heartbeatPack)) {
                    return true;
                }
                heartbeatPack.rebuild();
                this.requestManager.add(heartbeatPack);
                return true;
            }
        } catch (Exception e) {
            // Any exception while queuing counts as not sent.
            heartbeatSended = false;
        }
        return heartbeatSended;
    }

    public final TcpIoHandler getIoHandler() {
        return this.ioHandler;
    }

    /**
     * Data responses go to the main delivery and control responses (command 0) to the worker
     * delivery, as TcpIoHandler routes them.
     */
    public final void attach(TcpRequestQueue tcpRequestQueue) {
        this.requestManager = tcpRequestQueue;
        this.dataDispatcher = tcpRequestQueue.getMainDelivery();
        this.controlDispatcher = tcpRequestQueue.getWorkerDelivery();
    }

    /**
     * Synchronized so callers share one selector; a selector closed by a failed connect attempt is
     * replaced by a newly opened one here.
     */
    public final synchronized Selector getSelector() throws Exception {
        if (this.selector == null) {
            this.selector = Selector.open();
        }
        if (this.selector != null && !this.selector.isOpen()) {
            this.selector = Selector.open();
        }
        return this.selector;
    }

    public final SelectionKey getSelectionKey() {
        return this.selectionKey;
    }

    /**
     * checkRetry throws NetworkError when the rule gives up; that error is logged and rethrown out
     * of connect's loop into its outer catch, which fails all queued requests. Otherwise the rule
     * has advanced, and the next attempt uses its new timeout.
     */
    private void handleRetry(String errorMessage, NetworkError networkError) throws Exception {
        try {
            this.retryPolicy.checkRetry(networkError);
        } catch (NetworkError e) {
            Logger.warn("%s-timeout-giveup [timeout=%s]", errorMessage, this.retryPolicy.getCurrentTimeout());
            throw e;
        }
        Logger.info("%s-retry [timeout=%s]", errorMessage, Integer.valueOf(this.retryPolicy.getCurrentTimeout()));
    }

    /**
     * Returns true once a channel is registered and the conn pack queued, since the ack arrives
     * later through ConnPackAckHandler. It also returns true at once while another connect is
     * running, and false when retries are exhausted or setup before the loop fails.
     */
    public final boolean connect() {
        if (this.connecting) {
            return true;
        }
        // Before connecting is set, since closeConnection does nothing while it is true.
        closeConnection();
        this.connecting = true;
        try {
            // The wake lock covers the whole connect; both exits release it.
            WakeLockUtil.acquire(AndroidUtil.context, "teg_tcp_connect");
            this.retryPolicy.reset();
            this.dataHandler.init();
            Throwable lastError = null;
            // retry until connected or the retry rule gives up
            while (true) {
                try {
                    Logger.info("TCP connecting %s", Integer.valueOf(this.retryPolicy.getCurrentRetryCount()));
                    // The IO handler is kept across attempts and only reset, so its buffers are
                    // allocated once.
                    if (this.ioHandler == null) {
                        this.ioHandler = new TcpIoHandler(this);
                    } else {
                        this.ioHandler.reset();
                    }
                    Logger.info("TCP connecting begin get socketChannel");
                    // Each attempt uses the retry rule's current timeout; a null channel is turned
                    // into a ConnectException, so it is retried like any IO error.
                    this.socketChannel = this.socketProvider.createChannel(this.retryPolicy.getCurrentTimeout());
                    if (this.socketChannel == null) {
                        throw new ConnectException("no useable network");
                    }
                    this.socketChannel.socket().setTcpNoDelay(true);
                    this.socketChannel.socket().setKeepAlive(true);
                    this.socketChannel.socket().setSoTimeout(ConstantUtil.INSTANTCE.getSocketTimeout());
                    // Failures while tuning the socket are only logged, and the connection goes
                    // ahead with the platform defaults.
                    try {
                        this.socketChannel.socket().setPerformancePreferences(3, 2, 1);
                        // Half the configured buffer size, but at least 16384: a 65536-byte read
                        // buffer gives 32768, while a 20000-byte one gives 10000 and is raised to
                        // 16384.
                        this.socketChannel.socket().setReceiveBufferSize(ConstantUtil.INSTANTCE.getReadBufferSize() / 2 >= 16384 ? ConstantUtil.INSTANTCE.getReadBufferSize() / 2 : 16384);
                        this.socketChannel.socket().setSendBufferSize(ConstantUtil.INSTANTCE.getWriteBufferSize() / 2 >= 16384 ? ConstantUtil.INSTANTCE.getWriteBufferSize() / 2 : 16384);
                        this.socketChannel.socket().setTrafficClass(ConstantUtil.INSTANTCE.getTrafficClass());
                    } catch (Throwable th) {
                        Logger.error(th, "set RecvBuffer or SendBuffer failed!");
                    }
                    // Non-blocking mode is required before a channel can be registered with a
                    // selector.
                    this.socketChannel.configureBlocking(false);
                    this.selector = getSelector();
                    // Waking the selector lets a select call blocked in another thread return, so
                    // the register below is not held up by it.
                    this.selector.wakeup();
                    // 5 = OP_READ | OP_WRITE
                    this.selectionKey = this.socketChannel.register(this.selector, 5, this.ioHandler);
                    // Set only after registration succeeds, so the cleanup in the catch blocks
                    // never closes a registered channel.
                    this.connected = true;
                    Logger.info("TcpClient connected " + this.socketChannel.socket().getInetAddress() + " " + this.socketChannel.socket().getRemoteSocketAddress());
                    if (!this.requestManager.getSelectThread().isInterrupted()) {
                        this.requestManager.getSelectThread().interrupt();
                    }
                    // The conn pack is built once and bound to a ConnPackAckHandler for this
                    // connection.
                    if (this.connPack == null) {
                        this.connPack = this.dataHandler.getConnPack(new ConnPackAckHandler(this));
                    }
                    // A conn pack still pending is not queued twice; otherwise it is rebuilt and
                    // queued, and its send time is stored under key 0 for the ack handler's
                    // elapsed-time report.
                    if (this.requestManager.getPending().contains(this.connPack)) {
                        Logger.warn("TCP already have connReq in queue");
                    } else {
                        this.connPack.rebuild();
                        this.requestManager.add(this.connPack);
                        AndroidUtil.dys.put(0L, SystemClock.elapsedRealtime());
                    }
                    Logger.info("TCP send connPack");
                } catch (IOException e2) {
                    lastError = new NetworkError("socket connect io error", e2);
                    handleRetry(lastError.getMessage(), (NetworkError) lastError);
                    while (lastError != null) {
                        AndroidUtil.mqttReport(Constants.MQTT_REPORT_TYPE, 10000, -1, null, -1, lastError.getMessage(), lastError);
                        lastError = lastError.getCause();
                    }
                    if (!this.connected && this.selector != null) {
                        this.selector.close();
                    }
                    if (!this.connected && this.socketChannel != null) {
                        this.socketChannel.close();
                        this.socketChannel = null;
                    }
                    continue;
                } catch (Throwable th2) {
                    lastError = new NetworkError("socket connect unknow error", th2);
                    handleRetry(lastError.getMessage(), (NetworkError) lastError);
                    while (lastError != null) {
                        AndroidUtil.mqttReport(Constants.MQTT_REPORT_TYPE, 10000, -1, null, -1, lastError.getMessage(), lastError);
                        lastError = lastError.getCause();
                    }
                    if (!this.connected && this.selector != null) {
                        this.selector.close();
                    }
                    if (!this.connected && this.socketChannel != null) {
                        this.socketChannel.close();
                        this.socketChannel = null;
                    }
                    continue;
                }
                if (lastError != null) {
                    handleRetry(lastError.getMessage(), (NetworkError) lastError);
                    while (lastError != null) {
                        AndroidUtil.mqttReport(Constants.MQTT_REPORT_TYPE, 10000, -1, null, -1, lastError.getMessage(), lastError);
                        lastError = lastError.getCause();
                    }
                }
                if (!this.connected && this.selector != null) {
                    this.selector.close();
                }
                if (!this.connected && this.socketChannel != null) {
                    this.socketChannel.close();
                    this.socketChannel = null;
                }
                // On success the heartbeat alarm is armed before connecting is cleared.
                scheduleHeartbeat();
                this.connecting = false;
                WakeLockUtil.release("teg_tcp_connect");
                return true;
            }
        } catch (Throwable th) {
            try {
                this.requestManager.failAll(th);
            } finally {
                scheduleHeartbeat();
                this.connecting = false;
                WakeLockUtil.release("teg_tcp_connect");
            }
            return false;
        }
    }

    /**
     * Does nothing while connect runs. Otherwise it clears the three state flags first, so readers
     * stop treating the connection as usable before the channel is closed.
     */
    public final void closeConnection() {
        if (this.connecting) {
            return;
        }
        this.connected = false;
        this.connAcked = false;
        this.immediateSend = false;
        try {
            Selector selector = getSelector();
            if (this.selectionKey != null) {
                // Waking the selector before the cancel lets a blocked select return, so the key
                // is dropped at the next selection.
                selector.wakeup();
                this.selectionKey.cancel();
            }
            if (this.socketChannel != null) {
                this.socketChannel.close();
            }
        } catch (Throwable th) {
            Logger.warn("TCP close exception", th);
        } finally {
            // The channel and key are dropped even when closing throws.
            this.socketChannel = null;
            this.selectionKey = null;
        }
    }

    /**
     * Runs one heartbeat tick under a wake lock: it tries to queue the heartbeat, adapts the
     * interval and re-arms the alarm.
     */
    public final void heartbeat() {
        try {
            WakeLockUtil.acquire(AndroidUtil.context, "teg_tcp_heartbeat");
            boolean tryHeartbeat = tryHeartbeat();
            Logger.info("TCP heartbeating , %s", tryHeartbeat ? "heartPack sended" : "tcp reconnect");
            this.heartbeatPending = false;
            // When the heartbeat could not be queued the selector is woken; if even that fails,
            // the select thread is interrupted instead.
            if (!tryHeartbeat) {
                try {
                    getSelector().wakeup();
                } catch (Exception e) {
                    if (!this.requestManager.getSelectThread().isInterrupted()) {
                        this.requestManager.getSelectThread().interrupt();
                    }
                }
            }
            if (tryHeartbeat) {
                // Integer growth by a tenth: 60000 ms becomes 66000 ms.
                this.heartbeatIntervalMs += this.heartbeatIntervalMs / 10;
            }
            // An interval below the minimum, or at or above the maximum, goes back to the
            // configured default.
            if (this.heartbeatIntervalMs < ConstantUtil.getMinHeartbeatInterval() || this.heartbeatIntervalMs >= ConstantUtil.getMaxHeartbeatInterval()) {
                this.heartbeatIntervalMs = ConstantUtil.INSTANTCE.getDefaultHeartbeatInterval();
            }
            Logger.info("TCP heartbeating , the current tcpHeartSecond : %d s!", Integer.valueOf(this.heartbeatIntervalMs / 1000));
            scheduleHeartbeat();
        } finally {
            WakeLockUtil.release("teg_tcp_heartbeat");
        }
    }

    /**
     * Registers the broadcast receiver and creates the PendingIntent only on the first call, then
     * sets an exact alarm heartbeatIntervalMs from now; a later call replaces the alarm set for
     * the same intent. Without a context nothing is scheduled, and errors are only logged.
     */
    public final void scheduleHeartbeat() {
        if (AndroidUtil.context != null) {
            Context context = AndroidUtil.context;
            try {
                if (this.heartbeatIntent == null) {
                    context.registerReceiver(new HeartbeatReceiver(this), new IntentFilter("com.tencent.android.teg.tcp.heartbeatIntent"));
                    this.heartbeatIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.tencent.android.teg.tcp.heartbeatIntent"), 134217728);
                }
                UalarmManager.getAlarmManager(AndroidUtil.context).setExact(2, SystemClock.elapsedRealtime() + ((long) this.heartbeatIntervalMs), this.heartbeatIntent);
            } catch (Throwable th) {
                Logger.error(th, "scheduleHeartbeat error");
            }
        }
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isHeartbeatPending() {
        return this.heartbeatPending;
    }

    public final void setHeartbeatPending() {
        this.heartbeatPending = true;
    }

    /**
     * Division comes before multiplication, so 66000 becomes 44000 and 100 becomes 66.
     */
    public final int decreaseHeartbeatInterval() {
        this.heartbeatIntervalMs = (this.heartbeatIntervalMs / 3) * 2;
        return this.heartbeatIntervalMs;
    }
}
