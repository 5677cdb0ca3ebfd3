/*
 * Tracks which network is connected and attaches the matching signal-strength monitor: a
 * WifiSignalReceiver for RSSI broadcasts on Wi-Fi, or a SignalStrengthListener on mobile. Both
 * monitors update TcpConnection.weakNetwork. The state field records the current type, so repeated
 * broadcasts for the same network do not register the same monitor again. When neither network is
 * connected, both monitors are detached. Otherwise, if enabled, the TCP channel is checked.
 */
package com.tencent.teg.network.tcp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

/**
 * 网络变化监听,根据当前网络类型监听WIFI或移动网络的信号强度
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * These fields are static, so the phone listener and its manager are shared by every instance
	 * of this receiver.
	 */
	public static TelephonyManager telephonyManager;
	public static SignalStrengthListener phoneListener;
	
	private Context context;
	
	private BroadcastReceiver wifiReceiver;
	
	/**
	 * Volatile, and written on each transition between WIFI, GPRS and UNABLE.
	 */
	private volatile NetworkType state = NetworkType.UNABLE;
	
	public NetworkChangeReceiver() {
	}
	
	/**
	 * Unregistering a receiver that is not registered throws, so that case is ignored here. This
	 * relies on context having been set by an earlier onReceive.
	 */
	private void unregisterWifiReceiver() {
		try {
			if (wifiReceiver != null)
				context.unregisterReceiver(wifiReceiver);
		} catch (Throwable th) {//do nothing
		}
	}
	
	/**
	 * telephonyManager is only assigned in the mobile branch, so this assumes phoneListener was
	 * never created without it.
	 */
	private static void stopPhoneListening() {
		if (phoneListener != null)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Logger.info("tcp network changed.");
		
		ConnectivityManager conns = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conns.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conns.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Logger.info("网络状态改变,wifi:" + (wifiInfo != null ? wifiInfo.isConnected() : "null") 
        		+ ",mobile:" + (mobileInfo != null ? mobileInfo.isConnected() : "null"));
        // When Wi-Fi and mobile are both connected, this block runs first and then the mobile
        // block below overrides it. The state ends as GPRS, with the Wi-Fi receiver unregistered.
        if (wifiInfo != null && wifiInfo.isConnected() && state != NetworkType.WIFI) {
        	state = NetworkType.WIFI;
        	stopPhoneListening();
        	
        	// The Wi-Fi receiver is created once and reused for later registrations.
        	if (wifiReceiver == null)
        		wifiReceiver = new WifiSignalReceiver(this);
        	// 只监听wifi强度变化消息
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        	context.registerReceiver(wifiReceiver,filter);
        }
        if (mobileInfo != null && mobileInfo.isConnected() && state != NetworkType.GPRS) {
        	state = NetworkType.GPRS;
        	unregisterWifiReceiver();
        	
        	if (phoneListener == null)
        		phoneListener = new SignalStrengthListener();
        	
	    	telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
	    	//开始监听
	        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        // With no connection at all, both monitors stop and the method returns before the TCP
        // channel check.
        if ((mobileInfo == null || !mobileInfo.isConnected())
        		&& (wifiInfo == null || !wifiInfo.isConnected())){
			state = NetworkType.UNABLE;
        	unregisterWifiReceiver();
        	stopPhoneListening();
        	return;
        }
        if (Constants.CHECK_TCP_CHANNEL)
			AndroidUtil.checkTcpChannel();
	}

}
