package com.tencent.teg.util;

/**
 * Request tags, report types and fixed settings of the TCP stack and the secure preferences.
 */
public final class Constants {
	/** 连接包 */
	public static final String TCP_CONN = "tcp_conn";
	/** 心跳包 */
	public static final String TCP_HEARTBEAT = "tcp_heartbeat";
	/**
	 * No-ack tags: requests that get no reply. The queue knows them as NOACK/ALT/EXTRA and the io
	 * handler as NOACK/ONEWAY/FIRE_AND_FORGET, so ALT is ONEWAY and EXTRA is FIRE_AND_FORGET.
	 */
	public static final String TCP_NOACK = "tcp_noack";
	public static final String TCP_ONEWAY = "tcp_oneway";
	public static final String TCP_FIRE_AND_FORGET = "tcp_fire_and_forget";
	/**
	 * The same String objects as ONEWAY and FIRE_AND_FORGET, so equals and == both match either
	 * name.
	 */
	public static final String TCP_NOACK_ALT = TCP_ONEWAY;
	public static final String TCP_NOACK_EXTRA = TCP_FIRE_AND_FORGET;

	/** 上报类型 */
	public static final String MQTT_REPORT_TYPE = "mqtt";
	public static final String TCP_REPORT_TYPE = "tcp";
	/**
	 * An alias of TCP_REPORT_TYPE, not a separate report type.
	 */
	public static final String REPORT_TYPE_TCP = TCP_REPORT_TYPE;
	public static final String REPORT_TYPE_PUBLISH = "publish";

	/**
	 * These are compile-time constants copied into callers, so a change needs those callers
	 * rebuilt.
	 */
	public static final String ENCODING = "UTF-8";

	/** 默认心跳间隔(ms) */
	public static final int DEFAULT_HEARTBEAT_INTERVAL = 200000;

	/** 网络变化时检查长连接 */
	public static final boolean CHECK_TCP_CHANNEL = true;

	/** SecurePreferences: file, key hashing, encoding type and cipher type (0 = none) */
	public static final String PREFERENCE_FILE = "teg_secure_preferences";
	public static final String SERIALIZATION_PREFIX = "teg_serialization_";
	public static final boolean HASH_KEY = true;
	public static final int TRANSFORM_TYPE = 1;
	/**
	 * 1 selects AES in CipherFactory; any other value but 0 makes getCipher throw.
	 */
	public static final int CIPHER_TYPE = 1;

	private Constants() {
	}
}
