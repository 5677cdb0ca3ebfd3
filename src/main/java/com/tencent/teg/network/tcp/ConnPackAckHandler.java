/*
 * Receives the outcome of the connection pack that TcpConnection.connect queues: success marks the
 * connection acknowledged and wakes its selector, while failure only logs and leaves recovery to
 * the next heartbeat. Both report the time elapsed since the send time that connect stored under
 * key 0 in AndroidUtil.dys, and skip the report when no time is stored.
 */
package com.tencent.teg.network.tcp;

import android.os.SystemClock;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

final class ConnPackAckHandler implements IAckHandler {

    final TcpConnection connection;

    ConnPackAckHandler(TcpConnection tcpConnection) {
        this.connection = tcpConnection;
    }

    @Override
    public final void fail() {
        Logger.warn("receive connPack fail,wait next heartbeat");
        if (AndroidUtil.dys.get(0L) != null) {
            long costMs = SystemClock.elapsedRealtime() - AndroidUtil.dys.get(0L).longValue();
            AndroidUtil.mqttReport(Constants.MQTT_REPORT_TYPE, 10114, 0, null, costMs, "connPack error!", null);
        }
    }

    @Override
    public final void success() {
        // Once this is set, TcpIoHandler.write takes every queued request instead of only
        // IMMEDIATE ones.
        this.connection.connAcked = true;
        this.connection.selector.wakeup();
        Logger.info("receive connPack success");
        if (AndroidUtil.dys.get(0L) != null) {
            long costMs = SystemClock.elapsedRealtime() - AndroidUtil.dys.get(0L).longValue();
            AndroidUtil.mqttReport(Constants.MQTT_REPORT_TYPE, 0, 0, null, costMs, null, null);
        }
    }
}
