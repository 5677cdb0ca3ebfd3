package com.tencent.teg.util;

/**
 * String helpers of the TCP stack.
 */
public final class StringUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String toHexString(byte[] bytes) {
		// null gives an empty string, never null.
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// & 0x0F drops the sign bits that >> copies in for negative bytes; e.g. (byte) 0xAB
			// gives "ab".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * True for an ordinary data request, answered by message id (an empty or null tag included);
	 * false for the connect, heartbeat and no-ack tags.
	 */
	public static boolean isNetworkTag(String tag) {
		// equals is called on the constants, so a null tag counts as a network tag.
		return !(Constants.TCP_CONN.equals(tag)
				|| Constants.TCP_HEARTBEAT.equals(tag)
				|| Constants.TCP_NOACK.equals(tag)
				|| Constants.TCP_ONEWAY.equals(tag)
				|| Constants.TCP_FIRE_AND_FORGET.equals(tag));
	}
}
