/*
 * Supplies a connected, blocking TCP channel, trying the cheapest route first. createChannel
 * connects to a fixed test server in test mode, or to the stored optimal address when one exists.
 * If there is no stored address, or the first attempt throws outside test mode, it falls back to
 * raceConnect. raceConnect starts one HorseRaceTask per configured horse address, keeps whichever
 * connects first and stores that address as the new optimal one. A successful result is also
 * recorded as a "host:port" string in TcpConnection.host.
 */
package com.tencent.teg.network.tcp.horserace;

import android.os.SystemClock;

import com.tencent.teg.network.tcp.TcpConnection;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.ConstantUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.Logger;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 受理TCP长连接请求
 */
public final class SocketConnector implements ChannelFactory {
	/**
	 * 测试模式,直接连接测试服务器
	 */
	public static boolean testMode = false;

	// 申请连接,如果有默认地址则直接申请,如果没有或连接失败则使用赛马机制执行长连接打开
	@Override
	public SocketChannel createChannel(int timeout) throws Exception {
		// Declared outside the try block so the failure report can include the address that was
		// tried.
		InetSocketAddress optAddress = null;
		SocketChannel sc = null;
		try {
			Logger.info("CDefaultInetSocketAddressGen ->getInetSocketAddressgetInetSocketAddress with timeout = %d", timeout);
		    sc = SocketChannel.open();
		    sc.configureBlocking(true);
			optAddress = ConstantUtil.INSTANTCE
					.getOptimalAddress();
			if (testMode) {
				// TCP测试服务器地址
		    	sc.socket().connect(new InetSocketAddress("203.0.113.187", 80), timeout);
		    	Logger.info("TCP connected test env!");
			} else if (optAddress == null || sc == null) {
		    	sc = raceConnect(timeout);
		    } else {
		    	sc.socket().connect(optAddress, timeout);
		    }
		} catch (Throwable th) {
			// Any Throwable lands here, including one from getOptimalAddress or from the direct
			// connect, so a bad stored address still ends in a race rather than a thrown
			// exception.
			Logger.error("getInetSocketAddress error " + th.getMessage() + " " + th.getStackTrace());
			try {
				// A failure while reporting is only logged, so the fallback below still runs.
				AndroidUtil.mqttReport(Constants.TCP_REPORT_TYPE, 10000,
						-1l, null, -1l, "optAddress : "
								+ (optAddress == null ? "null " : (optAddress
								+ ":" + optAddress.getPort()))
								+ " connect error!", th);
			} catch (Throwable th2) {
				Logger.error("TCP AndroidUtil.mqttReport");
			}
			if (!testMode) {
				// the channel that failed to connect is closed before the race opens new ones
				if (sc != null) {
					try {
						sc.close();
					} catch (Exception ignored) {
					}
				}
				sc = raceConnect(timeout);
			} else {
				Logger.error("Tcp test evn connect failed with " + th.getMessage());
			}
		}


		// raceConnect returns null when no horse connects, and the host string is then left
		// unchanged.
		if (sc !=null){
			TcpConnection.host=wrapperHost(sc);
		}
		
		return sc;
	}


	private SocketChannel raceConnect(int timeout) {
		// 调试模式下检测网络连通性
		if (ConstantUtil.INSTANTCE.isDebugMode()) {
			try {
				 Process ipProcess =  Runtime.getRuntime().exec("ping -c 3 -w 30 " + "www.qq.com");  
				 
				 int status = ipProcess.waitFor();
				 
				 if (status == 0) {
					 Logger.info("TCP " + "www.qq.com" + " is reachable in " + 10000 + "ms!");  
				 } else {         
					 Logger.info("TCP " + "www.qq.com" + " is not reachable in " + 10000 + "ms!");  
				 }
			} catch (Throwable th) {
				Logger.info("TCP " + "www.qq.com" + " is not reachable!");
			}
		}
		
		// At least one horse address is needed, because a fixed thread pool of size zero throws
		// IllegalArgumentException before the race starts.
		List<InetSocketAddress> horses = ConstantUtil.INSTANTCE.getHorseAddresses();
		
		ExecutorService pool = Executors.newFixedThreadPool(horses.size());
		List<HorseRaceTask> tasks = new ArrayList<HorseRaceTask>();

	    for (int i = 0; i < horses.size(); i++) {
	       // The pool has one thread per horse, so every connect attempt runs at the same time and
	       // the timeout applies to each attempt separately.
	       tasks.add(new HorseRaceTask(SocketConnector.this, i, horses.get(i), timeout));
	    }
	    
	    long rst = -1l;
	    SocketChannel s = null;
	    
	    InetSocketAddress optAddress = null;
	    
	    try {
	    	long start = SystemClock.elapsedRealtime();
	    	// invokeAny blocks until one task returns normally and cancels the rest. If every task
	    	// throws, it throws ExecutionException, which the catch below turns into a null
	    	// return.
	    	List<Object> rsts = (List<Object>) pool.invokeAny(tasks);
	    	
	    	// This is wall time spent racing. For example, a start of 5000 ms and a finish of 5320
	    	// ms reports 320 ms.
	    	rst = SystemClock.elapsedRealtime() - start;
	    	
	    	optAddress = (InetSocketAddress) rsts.get(0);
	    	s = (SocketChannel) rsts.get(1);
	    } catch(Throwable th) {
	    	pool.shutdown();
			//处理错误的上报
	    	AndroidUtil.mqttReport(Constants.TCP_REPORT_TYPE,10112, -1l,
					null, -1l, "horse race error!",th);
	    	Logger.error("TCP horse race failed!", th);
	    	return null;
	    }
	    
	    // Errors from logging or reporting are swallowed, so the winning channel is returned even
	    // if the success report fails.
	    try {
	    	Logger.info("TCP horse race successed!" + rst + " host "
					+ (s == null ? "null" : s.socket().getInetAddress() + ":" + s.socket().getPort()));
			//上报赛马成功结果及耗时
	    	AndroidUtil.mqttReport(Constants.TCP_REPORT_TYPE, 0,
					-1l, null,
					rst,"horse race success , optAddress : "
							+ (optAddress == null ? "null " : optAddress + ":" + optAddress.getPort()) + "!", null
			);
	    	// Storing the winner lets the next createChannel call connect to it directly through
	    	// getOptimalAddress.
	    	ConstantUtil.INSTANTCE
					.setOptimalAddress(
					optAddress);
			pool.shutdown();
	    } catch(Throwable th) {
	    }
	    
	    return s;
	}



	/**
	 * Formats the remote end as "address:port". InetAddress.toString may prefix the address with a
	 * host name and a slash.
	 */
	private String wrapperHost(SocketChannel sc) {
		if (sc == null)
			return "localhost ";
		return sc.socket().getInetAddress() + ":"
				+ sc.socket().getPort();
	}
}
