/*
 * Holds a fixed proxy host and port, used as values in the APN proxy table; equality compares both
 * fields.
 */
package com.tencent.teg.util;

import android.text.TextUtils;

public final class ProxyInfo implements Cloneable {
	/**
	 * Proxy ip
	 */
	public final String host;

	/**
	 * Proxy port
	 */
	public final int port;

	ProxyInfo(String host) {
		this.host = host;
		// Every proxy built through this constructor uses port 80.
		this.port = 80;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || !(obj instanceof ProxyInfo)) {
			return false;
		}

		ProxyInfo other = (ProxyInfo) obj;
		// TextUtils.equals treats two null hosts as equal.
		return TextUtils.equals(host, other.host) && port == other.port;
	}

	@Override
	public final String toString() {
		return new StringBuilder().append(host).append(":").append(port)
				.toString();
	}
}
