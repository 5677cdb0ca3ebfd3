/*
 * Singleton that maps a cipher type to a provider; only type 1 is known, and any other throws
 * IllegalArgumentException.
 */
package com.tencent.teg.security;

/**
 * 按类型取加密器 (Constants.CIPHER_TYPE): 1 AES.
 */
public enum CipherFactory {
	INSTANCE;

	public AesCipherProvider getCipher(int type, byte[] key) {
		if (type == 1) {
			return AesCipherProvider.create(key);
		}
		throw new IllegalArgumentException("unknown cipher type " + type);
	}
}
