package com.tencent.teg.util;

/**
 * Base64 with android.util.Base64's flags.
 */
public final class Base64 {
	private Base64() {
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
