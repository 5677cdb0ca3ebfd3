/*
 * Encrypts a string to single-line Base64 text and back, using AES in ECB mode with PKCS5 padding
 * and UTF-8 for the plain text. Each call builds its own Cipher, so no cipher state carries over
 * between calls.
 */
package com.tencent.teg.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密类型1: AES/ECB/PKCS5Padding, Base64 text on one line. A null key uses the built-in key.
 */
public final class AesCipherProvider {
	private static final byte[] DEFAULT_KEY = {'t', 'e', 'g', '-', 'p', 'r', 'e', 'f', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

	private final SecretKeySpec key;

	public static AesCipherProvider create(byte[] key) {
		// A null key selects DEFAULT_KEY. SecretKeySpec accepts any non-empty array, but init
		// throws unless the key is 16, 24 or 32 bytes long.
		return new AesCipherProvider(key == null ? DEFAULT_KEY : key);
	}

	private AesCipherProvider(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public String encryptString2String(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Text that is not Base64 throws in decode, and text not made with this key usually fails the
	 * padding check in doFinal.
	 */
	public String dencryptString2String(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
	}
}
