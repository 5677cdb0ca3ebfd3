/*
 * Runs the selector loop for the queue's connection. Each pass connects if needed, waits on the
 * selector, and passes writable and readable events on the connection's current key to the
 * TcpIoHandler attached to that key. Other threads call wakeup2 after staging grows to turn write
 * interest on, and the loop turns it off once a write reports nothing left. Apart from interrupts
 * and a not-yet-connected channel, every exception is logged and reported along its cause chain,
 * closes the connection and asks the owner for a heartbeat check, then the loop goes on. The loop
 * ends once shutdown has set stopped.
 */
package com.tencent.teg.network.tcp;

import android.os.Process;

import com.tencent.teg.network.error.NInnerError;
import com.tencent.teg.network.error.NParseError;
import com.tencent.teg.network.error.NUnexpectedDataError;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import java.io.IOException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public final class TcpSelectThread extends Thread {
    private TcpRequestQueue owner;
    /**
     * Captured from the owner at construction, so stop nulling the owner's field does not clear it
     * here.
     */
    private TcpConnection connection;
    /**
     * Volatile so a shutdown from another thread is seen by the loop.
     */
    private volatile boolean stopped = false;

    public TcpSelectThread(TcpRequestQueue owner) {
        this.owner = owner;
        this.connection = owner.getConnection();
    }

    public final void shutdown() {
        stopped = true;
        interrupt();
    }

    /**
     * Always returns true; acts only when the connection has a valid key and staging is non-empty.
     */
    public final boolean wakeup2() {
        try {
            if (connection.getSelectionKey() != null && connection.getSelectionKey().isValid()) {
                if (!owner.getStaging().isEmpty()) {
                    // The selector is woken before and after the interest change so a select
                    // blocked in the loop returns and the next select sees write interest.
                    connection.getSelector().wakeup();
                    synchronized (connection.getSelectionKey()) {
                        connection.getSelectionKey().interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                    }
                    connection.getSelector().wakeup();
                }
            }
        } catch (Exception e) {
            // A failure here is reported and triggers a heartbeat check instead of reaching the
            // caller.
            AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10111, -1L, null, -1L, "Tcp wakeup error", e);
            this.owner.check();
        }

        return true;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        Throwable error = null;
        while (!stopped) {
            try {
                // Skips connecting while a heartbeat is pending; the timeout thread sets that
                // state before closing the link after a second connect-pack timeout.
                if (!connection.isConnected() && !connection.isHeartbeatPending()) {
                    connection.connect();
                }

                // When select returns with no ready keys, for example after a wakeup, the thread
                // waits 100 ms before scanning.
                if (!(connection.getSelector().select() > 0)) {
                    Thread.sleep(100);
                }

                // interrupted() clears this thread's flag, so a leftover interrupt does not end
                // the next sleep at once.
                if (isInterrupted()) {
                    interrupted();
                }

                Set<SelectionKey> keys = connection.getSelector().selectedKeys();
                Iterator<SelectionKey> i = keys.iterator();
                while (i.hasNext()) {
                    SelectionKey key = i.next();
                    // Removed before handling, because the selector never clears its selected-key
                    // set by itself.
                    i.remove();
                    if (!key.isValid()) {
                        continue;
                    }
                    // Keys other than the connection's current key are ignored.
                    if (key.isWritable() && key.equals(connection.getSelectionKey())) {
                        SocketChannel sc = (SocketChannel) key.channel();
                        boolean pendingRequestQueue = ((TcpIoHandler) key.attachment()).write(sc);
                        // Interest ops are changed only on an open channel; on a closed one the
                        // key is cancelled and the call would throw.
                        if (sc.isOpen()) {
                            // keep write interest only while there is more to send
                            if (pendingRequestQueue) {
                                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                            } else {
                                key.interestOps(SelectionKey.OP_READ);
                            }
                        }
                    }
                    if (key.isReadable() && key.equals(connection.getSelectionKey())) {
                        SocketChannel sc = (SocketChannel) key.channel();
                        ((TcpIoHandler) key.attachment()).read(sc);
                        if (sc.isOpen()) {
                            // After a read, write interest is turned back on so the next select
                            // gives the handler a chance to send; a write that finds nothing left
                            // turns it off again.
                            key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt without shutdown, such as one ending the 100 ms sleep, just starts
                // the next pass.
                if (stopped) {
                    return;
                }
            } catch (NotYetConnectedException e) {
                // the channel is still connecting; select again
            } catch (IOException e) {
                // Each handler from here on wraps the exception under its own code and walks the
                // cause chain, logging and reporting every link. It then closes the connection and
                // asks the owner to check, and the loop continues.
                error = new NetworkError(10103, "TcpClient发生IO异常，链路可能被关闭", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10103, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            } catch (NInnerError e) {
                error = new NetworkError(10104, "TcpClient发生内部异常", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10104, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            } catch (NUnexpectedDataError e) {
                error = new NetworkError(10108, "TcpClient发生非预期数据异常", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10108, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            } catch (NParseError e) {
                error = new NetworkError(10104, "TcpClient数据解析异常", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10104, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            } catch (NoConnectionPendingException e) {
                error = new NetworkError(10110, "TcpClient正在连接网络，等待唤醒即可", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10110, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            } catch (Exception e) {
                error = new NetworkError(10109, "TcpClient发生未知异常", e);
                while (null != error) {
                    Logger.error(error, error.getMessage());
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_TCP, 10109, -1L, null, -1L, error.getMessage(), error);
                    error = error.getCause();
                }
                connection.closeConnection();
                this.owner.check();
            }
        }
    }

}
