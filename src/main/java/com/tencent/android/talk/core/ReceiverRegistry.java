/*
 * Process-wide singleton mapping each receiver it registered to the context used for registration,
 * so unregister can use that same context.
 */
package com.tencent.android.talk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录SDK动态注册的广播接收器及注册它的Context，以便注销。
 */
public class ReceiverRegistry {

	private static final ReceiverRegistry instance = new ReceiverRegistry();

	private final Map<BroadcastReceiver, Context> receivers = new HashMap<BroadcastReceiver, Context>();

	public static ReceiverRegistry getInstance() {
		return instance;
	}

	public synchronized void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter);
		// A second registration of the same receiver overwrites its stored context.
		receivers.put(receiver, context);
	}

	public synchronized void unregister(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		// Receivers not registered here are ignored; platform errors are swallowed by
		// PermissionChecker.unregisterReceiver.
		Context context = receivers.remove(receiver);
		if (context != null) {
			PermissionChecker.unregisterReceiver(context, receiver);
		}
	}
}
