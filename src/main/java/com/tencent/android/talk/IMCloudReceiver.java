/*
 * Reacts to system connectivity changes and other broadcasts for the talk service. A CONNECTED
 * network records its type in the static LastConnectedNetWorkType and asks TalkServiceHolder to
 * schedule a keep-alive with a value of 3000. A lost connection is only logged. Any action other
 * than a connectivity change or the internal MQTT message makes it send a keepalive_event action
 * to the service.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.service.TalkServiceHolder;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

public class IMCloudReceiver extends BroadcastReceiver {
	private final static String logTag = IMCloudReceiver.class.getSimpleName();
	
	/**
	 * Synchronized so concurrent calls on one instance do not interleave updates to
	 * LastConnectedNetWorkType.
	 */
	public synchronized void onNetworkChanged(final Context context, Intent intent){
		try {
			// 获取网络状态信息
			NetworkInfo info = (NetworkInfo)intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				Logger.info(logTag, "Connection state changed to - "
						+ info.toString());

				// True once a CONNECTED event has been seen in this process, since the field
				// starts at -1 and is set only on connect.
				boolean connectedLastTime = LastConnectedNetWorkType != -1;
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

				int curNetType = info.getType();
				// EXTRA_NO_CONNECTIVITY is checked before the NetworkInfo state, so a broadcast
				// flagged as no connectivity is logged as a disconnect whatever the state says.
				if (noConnectivity) {
					Logger.info(logTag, "DisConnected with network type "
							+ info.getTypeName());
				} else if (NetworkInfo.State.CONNECTED == info.getState()) {
					Logger.info(logTag, "Connected with network type "
							+ info.getTypeName());
					LastConnectedNetWorkType = curNetType;
					TalkServiceHolder.scheduleKeepAlive(context, 3000);
				} else if (NetworkInfo.State.DISCONNECTED == info
						.getState()) {
					Logger.info(logTag,
							"NetworkInfo.State.DISCONNECTED with network type = "
									+ info.getTypeName());
					if (connectedLastTime && LastConnectedNetWorkType == curNetType) {
					}
				} else {
					Logger.info(logTag, "other network state - "
							+ info.getState() + ". Do nothing.");
				}
			}
		} catch (Throwable e) {
			Logger.logException(logTag, "onNetworkChanged", e);
		}
	}
	/**
	 * Static so the value outlives receiver instances, which the system may create per broadcast.
	 * A value of -1 means no connection has been seen yet.
	 */
	public  static int LastConnectedNetWorkType = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info(logTag, "Action = " + action);

		
		if(action != null){
			// Connectivity changes go to onNetworkChanged. Any unrecognised action falls through
			// to the keepalive_event branch below.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络状态发生变化
				onNetworkChanged(context, intent);
			}
			else if("com.tencent.android.talk.action.INTERNAL_MQTT_MESSAGE".equals(action)){
				MqttWireMessage msg = (MqttWireMessage) intent.getSerializableExtra("msg");
			}
			else
			{
				//简单处理
				TalkServiceHolder.sendAction(context, "com.tencent.android.talk.action.keepalive_event");
			}
			
		}
	}
}
