package com.tencent.teg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Network state helpers
 *
 */
public enum NetworkUtil {
	INSTANCE;

	/**
	 * Queried by neither method shown here.
	 */
	private static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Maps a lowercase APN name to its carrier gateway proxy, always port 80; no method shown here
	 * reads it.
	 */
	private static final HashMap<String, ProxyInfo> apnProxies;

	static {
		apnProxies = new HashMap<String, ProxyInfo>();
		apnProxies.put("cmwap", new ProxyInfo("10.0.0.172"));
		apnProxies.put("3gwap", new ProxyInfo("10.0.0.172"));
		apnProxies.put("uniwap", new ProxyInfo("10.0.0.172"));
		apnProxies.put("ctwap", new ProxyInfo("10.0.0.200"));
	}

	/**
	 * Returns the first non-loopback IPv4 address, or "0" if none is found
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			// A null enumeration would make Collections.list throw, so it is answered with "0" up
			// front.
			if (NetworkInterface.getNetworkInterfaces() == null) {
				return "0";
			}
			for (NetworkInterface intf : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress inetAddress : Collections.list(intf
						.getInetAddresses())) {
					// Only the first IPv4 address that is not loopback is returned, in interface
					// order; IPv6 addresses are skipped.
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e, "fail to get local ip address");
		}
		// "0" is the shared "unknown" marker, the same one getNetworkAddress checks for a missing
		// bssid.
		return "0";
	}

	/**
	 * Returns whether the active network is Wi-Fi.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(final Context context) {
		if (context != null) {
			// A null result, meaning no active network or a failed lookup, makes this false rather
			// than throwing.
			NetworkInfo networkInfo = getActiveNetworkInfo2(context);
			return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		} else {
			return false;
		}
	}

	/**
	 * Returns the current network is mobile or not.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isMobileConnected(final Context context) {
		if (context != null) {
			NetworkInfo networkInfo = getActiveNetworkInfo2(context);
			return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
		}

		return false;
	}

	/**
	 * Returns network type in integer.
	 *
	 * @param context
	 * @return -1 for no active network
	 * 				1 for other network types
	 * 				2 for other mobile subtypes
	 * 				3 for 2G
	 * 				4 for 3G
	 * 				5 for 4G
	 * 				10 for wifi
	 */
	public static int getNetworkType(final Context context) {
		// A null context is caught in getActiveNetworkInfo2, so it ends in -1 without a separate
		// check.
		NetworkInfo info = getActiveNetworkInfo2(context);
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 10;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Subtypes not listed, such as newer radio types, fall to 2 instead of being
				// classed as 2G, 3G or 4G.
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 3;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return 4;
				case TelephonyManager.NETWORK_TYPE_LTE: // 4G LTE
				case TelephonyManager.NETWORK_TYPE_EHRPD: // 4G CDMA
					return 5;
				default:
					return 2;
				}

			} else {
				return 1;
			}
		}

		return -1;
	}

	/**
	 * Gets network address, that is, bssid or ip address.
	 * Prefers bssid
	 * @param context
	 * @return
	 */
	public static String getNetworkAddress(Context context) {
		String bssid = getWifiBssid(context);
		// Falls back to the local IP when no bssid is available, which is usually the case off
		// Wi-Fi.
		return bssid == null || bssid.equals("0") ? getLocalIpAddress() : bssid;
	}

	/**
	 * Gets ISP
	 * @param context
	 * @return 0 for unknown, 3 for China Mobile, 2 for China Unicom, and 1 for China Telecom
	 */
	public static byte getIspType(final Context context) {
		try {
			if (context != null) {
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Compared against exact MCC+MNC codes; a missing SIM or a foreign operator gives
				// 0.
				final String simOperator = telephonyManager.getSimOperator();
				if (simOperator != null) {
					if (simOperator.equals("46000")
							|| simOperator.equals("46002")
							|| simOperator.equals("46007")
							|| simOperator.equals("46020")) {
						// China mobile
						return 3;
					} else if (simOperator.equals("46001")
							|| simOperator.equals("46006")) {
						// China Unicom
						return 2;
					} else if (simOperator.equals("46003")
							|| simOperator.equals("46005")) {
						// China Telecom
						return 1;
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e, "fail to get Isp");
		}
		return 0;
	}

	/**
	 * Gets Wi-Fi signal strength (0-4)
	 * @param context
	 * @return -1 for unknown
	 */
	public static int getWifiSignalLevel(final Context context) {
		WifiManager wm = null;
		try {
			// A null context or a missing service throws here and is turned into -1.
			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			String bssid = wifiInfo.getBSSID();
			if (bssid != null) {
				// Buckets the RSSI into 5 levels, so the result runs 0 to 4.
				return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
			}
		} catch (Throwable e) {
			Logger.error(e, "fail to get active network info");
			return -1;
		}
		return -1;
	}

	/**
	 * Never throws; every failure, including a null context, is logged and gives null.
	 */
	private static NetworkInfo getActiveNetworkInfo2(final Context context) {
		NetworkInfo result = null;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			result = connectivityManager.getActiveNetworkInfo();
		} catch (Throwable e) {
			Logger.error(e, "fail to get active network info");
		}

		return result;
	}

	/**
	 * Gets bssid, "0" if it cannot be read
	 *
	 * @param context
	 * @return
	 */
	private static String getWifiBssid(Context context) {
		// Stays "0" when the lookup fails, but getBSSID itself may give null, so callers must
		// check for both.
		String bssid = "0";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo == null) {
				return bssid;
			}
			bssid = wifiInfo.getBSSID();
		} catch (Exception e) {
			Logger.error(e, "fail to get route mac");
		}
		return bssid;
	}

}
