/*
 * Connects to one candidate server address over a blocking SocketChannel, so several of these
 * tasks can race each other in an executor. On success call() returns a two-element list holding
 * the address and then the connected channel. If the connect fails, it closes the channel and
 * rethrows, and the race counts that candidate as lost.
 */
package com.tencent.teg.network.tcp.horserace;

import com.tencent.teg.util.Logger;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 赛马任务,连接指定地址并返回地址和通道
 */
final class HorseRaceTask implements Callable<Object> {
	final SocketConnector connector;
	private int index;
	private InetSocketAddress address;
	private int timeout;
	
	public HorseRaceTask(SocketConnector connector, int i, InetSocketAddress address, int timeout) {
		this.connector = connector;
		this.index = i;
		this.address = address;
		this.timeout = timeout;
	}
	
	@Override
	public Object call() throws Exception {
    	Logger.info("No." + index + " horse start!");
		SocketChannel sc = SocketChannel.open();
		try {
			sc.configureBlocking(true);
			sc.socket().connect(address, timeout);
		} catch (Exception e) {
			try {
				sc.close();
			} catch (Exception ignored) {
			}
			throw e;
		}
    	Logger.info("No." + index + " horse goal!");
    	
    	// The order matters: raceConnect reads index 0 as the address and index 1 as the channel.
    	List<Object> rsps = new ArrayList<Object>();
    	rsps.add(address);
    	rsps.add(sc);
    	
		return rsps;
	}
}
