package com.tencent.teg.network.tcp.horserace;

import java.nio.channels.SocketChannel;

/**
 * Opens a connected, blocking channel to the IM server, or returns null when none is reachable.
 */
public interface ChannelFactory {
	/**
	 * Callers must handle a null result as well as an exception.
	 */
	SocketChannel createChannel(int timeout) throws Exception;
}
