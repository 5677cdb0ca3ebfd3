/*
 * Service-side holder of the long connection. login builds a TcpRequestQueue over a TcpConnection
 * whose MqttDataHandler reports incoming messages to messageListener, and send hands publishes to
 * that queue. Every result goes back to the app as a callback broadcast, including failures built
 * locally, and incoming publishes are rebroadcast to the app. Shared state sits in static fields
 * guarded by the class lock: the current queue, the context, and publishes held while the
 * connection is down, which are flushed on a successful connack or failed after CONNECT_WAIT.
 */
package com.tencent.android.talk.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Priority;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.request.mqtt.MqttDataHandler;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.tcp.TcpConnection;
import com.tencent.teg.network.tcp.TcpRequestQueue;
import com.tencent.teg.network.tcp.receiver.NetworkChangeReceiver;
import com.tencent.teg.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端核心：持有到IM服务器的长连接（TcpRequestQueue + TcpConnection + MqttDataHandler），
 * 登录、保活、发消息。服务器的回执以广播
 * com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE（Serializable extra "msg"）发回应用，
 * 服务器推来的消息以广播"<包名>.IM_PUSH_MESSAGE"发给应用（都由IMCloudCallBackReceiver接收）。
 */
public class TalkServiceHolder {

	private static final String logTag = TalkServiceHolder.class.getSimpleName();

	/** 服务已启动，extra "pkg"为应用包名 */
	public static final String ACTION_SERVICE_START = "com.tencent.android.talk.action.SERVICE_START";

	public static final String ACTION_CALLBACK_MESSAGE = "com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE";

	public static final String ACTION_KEEPALIVE = "com.tencent.android.talk.action.keepalive_event";

	/** 断线时发的消息等待重连的最长时间，超时按发送失败回执 */
	private static final int CONNECT_WAIT = 10 * 1000;

	/**
	 * Must be set through init before sendCallBack or pushMessage run, since both read it.
	 */
	private static Context context;

	/**
	 * Null when not logged in; send then fails at once.
	 */
	private static TcpRequestQueue requestQueue;

	/**
	 * Context the network receiver was registered with, so start registers it only once per
	 * context.
	 */
	private static Context networkReceiverContext;

	/** 断线时发的消息，连上（收到connack）后发出 */
	private static final List<MqttPublish> waitingMsgs = new ArrayList<MqttPublish>();

	/**
	 * Connack is broadcast before waiting messages are flushed. On a non-zero returnCode they stay
	 * held until their CONNECT_WAIT timers fail them. Publishes are pushed to the app; other types
	 * are ignored.
	 */
	private static final MqttDataHandler.MessageListener messageListener = new MqttDataHandler.MessageListener() {
		@Override
		public void onMessage(MqttWireMessage msg) {
			if (msg instanceof MqttConnack) {
				sendCallBack(msg);
				if (((MqttConnack) msg).returnCode == 0) {
					sendWaitingMsgs();
				}
			} else if (msg instanceof MqttPublish) {
				pushMessage((MqttPublish) msg);
			}
		}
	};

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		// Shares the context with AndroidUtil's static code.
		AndroidUtil.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 服务启动：监听网络变化（NetworkChangeReceiver在onReceive里注册接收器，只能动态注册），
	 * 再广播ACTION_SERVICE_START通知应用
	 */
	public static synchronized void start(Context ctx) {
		if (context == null) {
			init(ctx);
		}
		if (networkReceiverContext != context) {
			context.registerReceiver(new NetworkChangeReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			networkReceiverContext = context;
		}
		Intent intent = new Intent(ACTION_SERVICE_START);
		intent.putExtra("pkg", context.getPackageName());
		// Limits the start broadcast to this package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		Logger.info(logTag, "service started");
	}

	/**
	 * 以userId重新建立长连接，连接结果（MqttConnack）以回执广播发回
	 */
	public static synchronized void login(Context ctx, String userId, int appId, String appKey) {
		if (context == null) {
			init(ctx);
		}
		// Stops any earlier queue so only one connection exists.
		unLogin(ctx);
		MqttDataHandler handler = new MqttDataHandler();
		handler.setUserId(userId);
		handler.setAppId(appId);
		handler.setAppKey(appKey);
		handler.setMessageListener(messageListener);
		try {
			// If construction throws, requestQueue stays null from unLogin, so later sends fail at
			// once.
			requestQueue = new TcpRequestQueue(new TcpConnection(handler));
		} catch (Exception e) {
			Logger.error(logTag, "create connection error", e);
			return;
		}
		// Published to AndroidUtil so its static code, such as checkTcpChannel, sees the same
		// queue.
		AndroidUtil.tcpRequestQueue = requestQueue;
		requestQueue.start();
		Logger.info(logTag, "login " + userId);
	}

	public static synchronized void unLogin(Context ctx) {
		TcpRequestQueue queue = requestQueue;
		// Cleared under the lock before stop, so a concurrent send already sees null.
		requestQueue = null;
		AndroidUtil.tcpRequestQueue = null;
		if (queue != null) {
			queue.stop();
		}
	}

	/**
	 * 发一条消息；未登录时立即按失败回执，断线时等重连后再发
	 */
	public static void send(Context ctx, final MqttPublish publish) {
		if (context == null) {
			init(ctx);
		}
		TcpRequestQueue queue;
		boolean waiting = false;
		// The decision is made under the lock, while broadcasts and queue calls run outside it.
		synchronized (TalkServiceHolder.class) {
			queue = requestQueue;
			if (queue != null && !queue.getConnection().isConnected()) {
				waitingMsgs.add(publish);
				waiting = true;
			}
		}
		// No queue means not logged in, so a failure ack is broadcast right away.
		if (queue == null) {
			sendCallBack(new MqttPubAck(publish, 0L, (byte) 1));
		} else if (waiting) {
			// If a connack flushes the message at 3 s, the 10 s timer finds it gone and stays
			// silent; otherwise the timer removes it and reports failure.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean failed;
					synchronized (TalkServiceHolder.class) {
						failed = waitingMsgs.remove(publish);
					}
					if (failed) {
						sendCallBack(new MqttPubAck(publish, 0L, (byte) 1));
					}
				}
			}, CONNECT_WAIT);
			queue.check();
		} else {
			add(queue, publish);
		}
	}

	private static void sendWaitingMsgs() {
		List<MqttPublish> msgs;
		TcpRequestQueue queue;
		// Copies and clears under the lock, and reads the queue at the same moment.
		synchronized (TalkServiceHolder.class) {
			msgs = new ArrayList<MqttPublish>(waitingMsgs);
			waitingMsgs.clear();
			queue = requestQueue;
		}
		for (MqttPublish publish : msgs) {
			// If logged out between connack and flush, each held message is reported as failed.
			if (queue != null) {
				add(queue, publish);
			} else {
				sendCallBack(new MqttPubAck(publish, 0L, (byte) 1));
			}
		}
	}

	private static void add(TcpRequestQueue queue, final MqttPublish publish) {
		try {
			// The request is keyed by the message id and carries the publish's encoded bytes.
			queue.add(new Request<Object>(null, publish.getMessageId(), publish.toBytes(), Priority.NORMAL,
					new Request.Listener<Object>() {
						@Override
						public void onResponse(Request<Object> request, CResponse<Object> response) {
							// The response data is forwarded to the app as the ack.
							sendCallBack((MqttWireMessage) response.getData());
						}

						@Override
						public void onError(Request<Object> request, NetworkError error) {
							Logger.warn(logTag, "send " + publish.getMessageId() + " failed: " + error);
							// Network errors and encoding exceptions both come back as a failure
							// ack built from the publish.
							sendCallBack(new MqttPubAck(publish, 0L, (byte) 1));
						}
					}));
		} catch (Exception e) {
			Logger.error(logTag, "send " + publish.getMessageId() + " error", e);
			sendCallBack(new MqttPubAck(publish, 0L, (byte) 1));
		}
	}

	/** 回执（MqttConnack、MqttPubAck，returnCode非0为失败）发回应用 */
	private static void sendCallBack(MqttWireMessage msg) {
		Intent intent = new Intent(ACTION_CALLBACK_MESSAGE);
		intent.putExtra("msg", msg);
		// Limits the callback broadcast to this package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** 服务器推来的消息发给应用，extra同IMCloudBaseReceiver读取的 */
	private static void pushMessage(MqttPublish publish) {
		Intent intent = new Intent(context.getPackageName() + ".IM_PUSH_MESSAGE");
		intent.setPackage(context.getPackageName());
		// seq_id and msg_id both carry the publish's message id.
		intent.putExtra("seq_id", publish.getMessageId());
		intent.putExtra("msg_id", publish.getMessageId());
		intent.putExtra("from_user", publish.from);
		intent.putExtra("to_user", publish.to);
		intent.putExtra("content", publish.content);
		intent.putExtra("utime", publish.time);
		intent.putExtra("msg_type", publish.msgType);
		intent.putExtra("content_type", publish.contentType);
		context.sendBroadcast(intent);
	}

	/**
	 * delayMs毫秒后检查长连接：连着就发心跳，断了就重连
	 */
	public static void scheduleKeepAlive(Context ctx, int delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				AndroidUtil.checkTcpChannel();
			}
		}, delayMs);
	}

	public static void sendAction(Context ctx, String action) {
		// Only the keepalive action is recognised, and it runs the check with no delay.
		if (ACTION_KEEPALIVE.equals(action)) {
			scheduleKeepAlive(ctx, 0);
		} else {
			Logger.warn(logTag, "unknown action " + action);
		}
	}
}
