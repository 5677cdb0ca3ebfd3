package com.tencent.teg.util;

import android.content.Context;

import com.tencent.teg.network.RequestQueue;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Android-side state of the TCP stack: the application context, send times for cost reports, and
 * the running request queue.
 */
public final class AndroidUtil {
	/** Set by whoever starts the TCP stack; wake locks and the heartbeat alarm need it. */
	public static Context context;

	/** Send times (elapsedRealtime) by key; key 0 is the last connect packet. */
	public static Map<Long, Long> dys = new ConcurrentHashMap<Long, Long>();

	/** The running IM connection's queue; its owner sets it on start and clears it on stop. */
	public static volatile RequestQueue tcpRequestQueue;

	private AndroidUtil() {
	}

	/**
	 * 上报连接质量. code 0 is success; costMs and the two longs are -1 when unknown.
	 */
	public static void mqttReport(String type, int code, long value, String extra, long costMs, String msg, Throwable th) {
		// text goes to Logger with no arguments, so a % in msg or extra is printed as it is.
		String text = String.format("report type=%s code=%d value=%d extra=%s cost=%dms msg=%s", type, code, value, extra, costMs, msg);
		// th is only logged for a failure code; on success it is dropped.
		if (code == 0) {
			Logger.info(text);
		} else {
			Logger.warn(text, th);
		}
	}

	/**
	 * Asks the running connection, if any, to check the link: a heartbeat when it is up, a
	 * reconnect when it is down.
	 */
	public static void checkTcpChannel() {
		// The volatile field is read once, so a stop that clears it after the null check cannot
		// cause a NullPointerException.
		RequestQueue queue = tcpRequestQueue;
		if (queue != null) {
			queue.check();
		}
	}

	/**
	 * A new MD5 object for each call.
	 */
	public static MD5 getMD5() {
		return new MD5();
	}

	public static final class MD5 {
		/** 32 lowercase hex digits of the MD5 of the UTF-8 bytes. */
		public String digest(String s) throws Exception {
			// A new MessageDigest for each call, because digests keep state and cannot be shared
			// between threads.
			MessageDigest md = MessageDigest.getInstance("MD5");
			return StringUtil.toHexString(md.digest(s.getBytes(Constants.ENCODING)));
		}
	}
}
