/*
 * Reacts to Wi-Fi RSSI broadcasts by reading the current Wi-Fi signal level and setting
 * TcpConnection.weakNetwork.
 */
package com.tencent.teg.network.tcp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.teg.network.tcp.TcpConnection;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.NetworkUtil;

final class WifiSignalReceiver extends BroadcastReceiver {
	final NetworkChangeReceiver networkReceiver;
	
	WifiSignalReceiver(NetworkChangeReceiver networkReceiver) {
		this.networkReceiver = networkReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int wifiSignalLeve = NetworkUtil.getWifiSignalLevel(context);
		Logger.info("tcp WifiSignalLevel : %d", wifiSignalLeve);
		// Any level below 4, as computed by NetworkUtil.getWifiSignalLevel, counts as a weak
		// network.
		if (wifiSignalLeve < 4) {
			TcpConnection.weakNetwork = true;
		} else {
			TcpConnection.weakNetwork = false;
		}
	}
	
}
