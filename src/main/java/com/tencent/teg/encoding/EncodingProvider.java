/*
 * Singleton lookup that maps transform type 1 to the shared Base64 transformer and rejects any
 * other type.
 */
package com.tencent.teg.encoding;

/**
 * 按类型取编码器 (Constants.TRANSFORM_TYPE): 1 StringTransformer.
 */
public enum EncodingProvider {
	INSTANCE;

	public StringTransformer getEncoder(int type) {
		if (type == 1) {
			return StringTransformer.getInstance();
		}
		throw new IllegalArgumentException("unknown transform type " + type);
	}
}
