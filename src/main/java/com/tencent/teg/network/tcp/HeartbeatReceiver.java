/*
 * Broadcast receiver bound to one connection: every broadcast it gets calls that connection's
 * heartbeat(), ignoring the context and the intent.
 */
package com.tencent.teg.network.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime by TcpConnection.scheduleHeartbeat for the heartbeat alarm.
 */
final class HeartbeatReceiver extends BroadcastReceiver {
    final TcpConnection connection;

    HeartbeatReceiver(TcpConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.connection.heartbeat();
    }
}
