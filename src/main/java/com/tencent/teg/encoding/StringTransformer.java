/*
 * Shares one eagerly created instance that encodes text as single-line Base64 of its UTF-8 bytes
 * and decodes it back. A null value throws NullPointerException.
 */
package com.tencent.teg.encoding;

import android.util.Base64;

/**
 * 编码类型1: Base64 of the UTF-8 bytes, on one line.
 */
public final class StringTransformer {
	private static final StringTransformer instance = new StringTransformer();

	public static StringTransformer getInstance() {
		return instance;
	}

	private StringTransformer() {
	}

	public String encode(String value) throws Exception {
		return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * Input that is not valid Base64 makes Android's decoder throw IllegalArgumentException.
	 */
	public String decode(String value) throws Exception {
		return new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");
	}
}
