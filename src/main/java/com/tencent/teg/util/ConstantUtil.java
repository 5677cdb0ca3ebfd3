/*
 * Singleton of fixed network and upload settings. Most getters return constants, while the server
 * address and the two URLs read system properties on each call and fall back to built-in defaults.
 * The race-winning address sits in a volatile field, so a set on one thread is seen by the others,
 * and it is null until something sets it.
 */
package com.tencent.teg.util;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the IM connection and the media upload. The server addresses come from the system
 * properties im.host, im.port, im.upload.url and im.download.url.
 */
public enum ConstantUtil {
	INSTANTCE;

	/**
	 * Heartbeat interval bounds in ms, 60 s and 10 min, exposed through static getters.
	 */
	private static final int MIN_HEARTBEAT_INTERVAL = 60000;
	private static final int MAX_HEARTBEAT_INTERVAL = 600000;

	/** 赛马胜出的地址,只保存在内存中 */
	private volatile InetSocketAddress optimalAddress;

	public int getRetryInitialTimeout() {
		return 5000;
	}

	public int getRetryMaxCount() {
		return 2;
	}

	public float getRetryBackoffMultiplier() {
		return 1.0f;
	}

	public int getSocketTimeout() {
		return 30000;
	}

	/** Must exceed the largest frame the server sends. */
	public int getReadBufferSize() {
		return 65536;
	}

	public int getWriteBufferSize() {
		return 65536;
	}

	/** IPTOS_LOWDELAY */
	public int getTrafficClass() {
		return 0x10;
	}

	public int getDefaultHeartbeatInterval() {
		return Constants.DEFAULT_HEARTBEAT_INTERVAL;
	}

	/** One core thread keeps incoming messages in order. */
	public int getCorePoolSize() {
		return 1;
	}

	public int getMaxPoolSize() {
		return 2;
	}

	public int getQueueCapacity() {
		return 1024;
	}

	/** 赛马地址,每次调用时解析 */
	public List<InetSocketAddress> getHorseAddresses() {
		List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>();
		// Integer.getInteger falls back to 18081 when im.port is unset or not a number. The
		// InetSocketAddress constructor resolves the host name, so this can block on DNS, and a
		// port outside 0..65535 throws.
		addresses.add(new InetSocketAddress(System.getProperty("im.host", "im.example"), Integer.getInteger("im.port", 18081)));
		return addresses;
	}

	public InetSocketAddress getOptimalAddress() {
		return optimalAddress;
	}

	public void setOptimalAddress(InetSocketAddress address) {
		this.optimalAddress = address;
	}

	/** 调试模式下赛马前先ping外网 */
	public boolean isDebugMode() {
		return false;
	}

	public String getUpPicUrl() {
		// Read per call, so changing im.upload.url takes effect on the next call.
		return System.getProperty("im.upload.url", "http://uploads.example/upload");
	}

	public String getDownPicUrl() {
		return System.getProperty("im.download.url", "http://downloads.example/file/");
	}

	/** 上传分片大小(KB) */
	public int getUploadWifiFragment() {
		return 128;
	}

	public int getUpload2gFragment() {
		return 16;
	}

	public int getUpload3gFragment() {
		return 32;
	}

	public static int getMinHeartbeatInterval() {
		return MIN_HEARTBEAT_INTERVAL;
	}

	public static int getMaxHeartbeatInterval() {
		return MAX_HEARTBEAT_INTERVAL;
	}

	/** 打印收发的字节 */
	public static boolean isDebug() {
		return false;
	}
}
