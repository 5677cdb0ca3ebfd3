/*
 * Client-side entry point of the messaging SDK. start() binds the remote service and keeps
 * outgoing publishes queued while the sending flag is set. login() stores the account and opens
 * the server connection. Text goes out as an MqttPublish through TalkServiceHolder, while images
 * and voice go through PicUploader. Each outgoing publish is tracked in localSendMsgs and
 * callBacks under its seqId until handleCallBackMsg gets the matching MqttPubAck, stores the final
 * row and posts the result on the main looper. The stored account and the server clock offset feed
 * every message built here.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.core.ReceiverRegistry;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.net.PicUploader;
import com.tencent.android.talk.rpc.IMCloudRemoteProcessService;
import com.tencent.android.talk.rpc.ITask;
import com.tencent.android.talk.rpc.TaskStub;
import com.tencent.android.talk.rpc.UnbindCallback;
import com.tencent.android.talk.service.TalkServiceHolder;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 云通信SDK对应用的接口：启动服务、登录/注销、发消息（文字、图片、语音、重发）、读本地历史消息。
 * 回调都在主线程。
 */
public class IMCloudManager {

	static final String logTag = IMCloudManager.class.getSimpleName();

	/** 服务启动前为true，这时发的消息先排队，服务启动后由sendQueMsgs发出 */
	static volatile boolean sending = false;

	/**
	 * Receiver registered by the latest start(); kept so a repeated start() can unregister it
	 * before registering a new one.
	 */
	static BroadcastReceiver startReceiver = null;

	/** 已发出还没有回执的消息，key为seqId */
	static final Map<Long, MqttWireMessage> localSendMsgs = new ConcurrentHashMap<Long, MqttWireMessage>();

	/**
	 * Result callbacks keyed by seqId; an entry leaves the map only through getCallBacks, which
	 * removes it as it reads it.
	 */
	private static final Map<Long, IMCloudCallback> callBacks = new ConcurrentHashMap<Long, IMCloudCallback>();

	/**
	 * Publishes held while sending is true; both accesses, the add in sendPublish and the drain in
	 * sendQueMsgs, lock on this list.
	 */
	private static final List<MqttPublish> queMsgs = new ArrayList<MqttPublish>();

	/**
	 * Callback of the latest login; the connack handler and the login timeout each report only if
	 * they find it still set, and both clear it.
	 */
	private static IMCloudCallback loginCallback = null;

	// 服务器时间 - 本地时间
	private static long serverTimeDiff = 0;

	/**
	 * Last id returned by newSeqId; read and written only inside that synchronized method.
	 */
	private static long lastSeqId = 0;

	/**
	 * Delays in milliseconds: 10 s wait for the service start broadcast, 30 s for a login connack,
	 * 60 s for a send ack.
	 */
	private static final int START_TIMEOUT = 10 * 1000;

	private static final int LOGIN_TIMEOUT = 30 * 1000;

	private static final int SEND_TIMEOUT = 60 * 1000;

	/**
	 * SharedPreferences file that holds the logged-in account under KEY_LOCAL_USER.
	 */
	private static final String PREFS_NAME = "com.tencent.android.talk";

	private static final String KEY_LOCAL_USER = "local_user_id";

	/**
	 * 启动云通信服务（在Application.onCreate中调用）
	 */
	public static void start(Context context) {
		// The application context is used because the receiver, the service connection and the
		// delayed runnables all capture it and outlive the caller.
		final Context appContext = context.getApplicationContext();
		new Thread(new BackgroundTaskRunnable(appContext)).start();

		// Set before binding, so any message sent from now on is queued in queMsgs instead of
		// going to TalkServiceHolder.
		sending = true;
		// Drops the receiver of an earlier start() call; unregister ignores null, so the first
		// call does nothing here.
		ReceiverRegistry.getInstance().unregister(startReceiver);
		startReceiver = new RegisterStartReceiver(appContext);
		ReceiverRegistry.getInstance().register(appContext, startReceiver,
				new IntentFilter(TalkServiceHolder.ACTION_SERVICE_START));

		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					// Once the remote service binds, it is asked to start, then is handed the
					// package name and an UnbindCallback that carries this connection.
					ITask task = TaskStub.asInterface(service);
					task.startService();
					UnbindCallback callback = new UnbindCallback();
					callback.setConnection(this);
					task.startTask(appContext.getPackageName(), callback);
				} catch (Throwable e) {
					Logger.error(logTag, "start service error", e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Stays false when bindService returns false or throws.
		boolean bound = false;
		try {
			bound = appContext.bindService(new Intent(appContext, IMCloudRemoteProcessService.class),
					connection, Context.BIND_AUTO_CREATE);
		} catch (Throwable e) {
			Logger.error(logTag, "bind service error", e);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		if (bound) {
			// 服务的启动广播没来时，到时也把排队的消息发出去
			handler.postDelayed(new SendQueuedMessagesRunnable(appContext), START_TIMEOUT);
		} else {
			handler.post(new ResetSendingFlagRunnable());
		}
	}

	/**
	 * 以account登录，连上IM服务器后回调onSuccess(account, 0)
	 * 
	 * @param password 连接包中没有密码字段，目前不使用
	 */
	public static void login(Context context, final String account, String password,
			final IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		// commit() writes synchronously, so getLocalUseId already returns the new account when the
		// connack or the next publish reads it.
		appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_LOCAL_USER, account).commit();
		loginCallback = callback;
		TalkServiceHolder.login(appContext, account, AppConfig.getAppId(appContext),
				AppConfig.getAppKey(appContext));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reports only if loginCallback is still this callback, meaning no connack,
				// unLogin or later login replaced or cleared it. For example, login(A, cb1) then
				// login(B, cb2) within 30 s leaves cb1's timeout silent. A null callback never
				// times out.
				if (callback != null && loginCallback == callback) {
					loginCallback = null;
					callback.onFail(account, 1, "timeout");
				}
			}
		}, LOGIN_TIMEOUT);
	}

	public static void unLogin(Context context, String account, IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		// Cleared first, so a pending login timeout stays silent and a late connack has no
		// callback to report to.
		loginCallback = null;
		TalkServiceHolder.unLogin(appContext);
		appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.remove(KEY_LOCAL_USER).commit();
		// Success is posted without waiting for any reply from the service.
		new Handler(Looper.getMainLooper()).post(new SuccessCallbackRunnable(callback, account));
	}

	/**
	 * 与userId的历史消息（本地），跳过最新的offset条，取往前的count条，按时间先后排列
	 */
	public static List<IMMessage> getHistoryMessagesOfUserId(Context context, String userId, int offset,
			int count) {
		// userId is matched against the stored peer column, which holds toUser for sent rows and
		// fromUser for received ones.
		return MessageStore.getMessages(context, userId, offset, count);
	}

	/**
	 * 发文字消息，结果回调onSuccess/onFail的msg为保存的IMMessage（成功时utime为服务器时间）
	 * 
	 * @param msgType IMMessage.MESSAGE_TYPE_NORMAL/MESSAGE_TYPE_GROUP
	 * @return 发送中的消息
	 */
	public static IMMessage sendTextMessage(Context context, String toUser, String text, int msgType,
			IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		// A fresh seqId becomes publish.msgId and keys the tracking entry, the callback and the
		// stored row.
		return sendPublish(appContext, buildPublish(appContext, newSeqId(), toUser, msgType,
				IMMessage.MESSAGE_CONTENT_TEXT, text), callback);
	}

	/**
	 * 发图片消息，图片按compressPercent（0-100）压缩后上传
	 */
	public static IMMessage sendImageMessage(Context context, String toUser, String localPath,
			int compressPercent, int msgType, IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		MqttPublish publish = buildPublish(appContext, newSeqId(), toUser, msgType,
				IMMessage.MESSAGE_CONTENT_IMAGE, localContent(localPath, -1));
		// skipSave is false because this is a new message, unlike the media branches of
		// resendMessage.
		upload(appContext, publish, localPath, 0, compressPercent, null, callback, false);
		IMMessage message = parseMessage(appContext, publish);
		message.sentFlag = IMMessage.SENT_STATUS_INPROGRESS;
		return new ImageMessage(message, "", "", "", localPath, compressPercent);
	}

	/**
	 * 发语音消息（VoiceRecorder.stopAndGetResult的结果）
	 */
	public static IMMessage sendVoiceMessage(Context context, String toUser, VoiceResult voiceResult,
			int msgType, IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		MqttPublish publish = buildPublish(appContext, newSeqId(), toUser, msgType,
				IMMessage.MESSAGE_CONTENT_VOICE, localContent(voiceResult.fileAbsolutePath, voiceResult.timeLen));
		// Same flow as images, with the clip length going into both the content JSON and the
		// uploader.
		upload(appContext, publish, voiceResult.fileAbsolutePath, 2, -1, voiceResult, callback, false);
		IMMessage message = parseMessage(appContext, publish);
		message.sentFlag = IMMessage.SENT_STATUS_INPROGRESS;
		return new VoiceMessage(message, "", voiceResult.fileAbsolutePath, voiceResult.timeLen);
	}

	/**
	 * 重发一条发送失败的消息（seqId不变），成功后删掉原来那条失败的记录
	 */
	public static IMMessage resendMessage(Context context, IMMessage message, IMCloudCallback callback) {
		Context appContext = context.getApplicationContext();
		// Reuses the old seqId, so the success ack's MessageStore.delete removes the earlier
		// failed row before the new one is saved.
		MqttPublish publish = buildPublish(appContext, message.seqId, message.toUser, message.msgType,
				message.contentType, message.content);
		// Makes sendPublish skip storing a second row for the same seqId.
		publish.isResent = true;
		if (message instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) message;
			upload(appContext, publish, image.localImageUrl, 0, image.compressPercent, null, callback, true);
		} else if (message instanceof VoiceMessage) {
			VoiceResult voiceResult = new VoiceResult();
			voiceResult.fileAbsolutePath = ((VoiceMessage) message).localVoicePath;
			voiceResult.timeLen = ((VoiceMessage) message).voiceTime;
			upload(appContext, publish, voiceResult.fileAbsolutePath, 2, -1, voiceResult, callback, true);
		} else {
			// The text path returns the new IMMessage built by sendPublish, whereas the media
			// branches return the argument with only its sentFlag changed.
			return sendPublish(appContext, publish, callback);
		}
		message.sentFlag = IMMessage.SENT_STATUS_INPROGRESS;
		return message;
	}

	/**
	 * Returns the current time in ms, or last+1 when the clock has not passed the last id, so ids
	 * strictly increase within the process. Two calls at time 1000 give 1000 and 1001; a later
	 * call at 1005 gives 1005.
	 */
	private static synchronized long newSeqId() {
		long now = System.currentTimeMillis();
		lastSeqId = now > lastSeqId ? now : lastSeqId + 1;
		return lastSeqId;
	}

	private static MqttPublish buildPublish(Context context, long seqId, String toUser, int msgType,
			int contentType, String content) {
		MqttPublish publish = new MqttPublish(toUser);
		publish.msgId = seqId;
		publish.appId = AppConfig.getAppId(context);
		publish.from = getLocalUseId(context);
		publish.to = toUser;
		publish.msgType = msgType;
		publish.contentType = contentType;
		// Stamped with the server-corrected clock from the last connack or ack.
		publish.time = getServerTime(context);
		publish.content = content;
		return publish;
	}

	/** 图片/语音发送中的内容，与MediaUploadCallback保存的一样 */
	private static String localContent(String localPath, int time) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("local", localPath);
			if (time >= 0) {
				jb.put("time", time);
			}
		} catch (Exception e) {
		}
		return jb.toString();
	}

	/**
	 * 文字消息走长连接：回执到之前按发送失败存库，收到成功回执后换成成功的那条
	 */
	private static IMMessage sendPublish(Context context, MqttPublish publish, IMCloudCallback callback) {
		// save serializes the message while it is still in failed state. The stored row therefore
		// stays failed until a success ack replaces it; only the returned object is switched to in
		// progress at the end.
		IMMessage message = parseMessage(context, publish);
		if (!publish.isResent) {
			MessageStore.save(context, message);
		}
		// Registered before queuing or sending, so sendQueMsgs and the ack handler can find it by
		// msgId.
		localSendMsgs.put(publish.msgId, publish);
		if (callback != null) {
			callBacks.put(publish.msgId, callback);
		}
		// The send timeout is scheduled for every publish, whether it is queued or sent now.
		new Handler(Looper.getMainLooper()).postDelayed(new TimeoutRunnable(context, publish.msgId),
				SEND_TIMEOUT);
		if (sending) {
			synchronized (queMsgs) {
				queMsgs.add(publish);
			}
		} else {
			TalkServiceHolder.send(context, publish);
		}
		message.sentFlag = IMMessage.SENT_STATUS_INPROGRESS;
		return message;
	}

	/** 图片/语音走HTTP上传，服务器收完后把消息发给toUser */
	private static void upload(Context context, MqttPublish publish, String localPath, int mode,
			int compressPercent, VoiceResult voiceResult, IMCloudCallback callback, boolean skipSave) {
		// Recipient and message type travel to the uploader as a JSON extra; put errors are
		// ignored.
		JSONObject extra = new JSONObject();
		try {
			extra.put("to_user", publish.to);
			extra.put("msg_type", publish.msgType);
		} catch (Exception e) {
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(localPath);
		// The upload is keyed by the publish's message id as a string; the voice length is 0 when
		// no VoiceResult is given.
		new PicUploader(context, String.valueOf(publish.getMessageId()), String.valueOf(publish.appId),
				publish.from, extra.toString()).upload(paths,
				new MediaUploadCallback(publish, context, mode, localPath, publish.to, publish.msgType,
						compressPercent, voiceResult, callback, skipSave),
				mode, compressPercent, voiceResult == null ? 0 : voiceResult.timeLen);
	}

	/**
	 * 服务排队期间的消息发出去
	 */
	static void sendQueMsgs(Context context) {
		// Copies and clears the queue under its lock, then sends outside it, so a publish queued
		// during these sends waits for the next call.
		List<MqttPublish> msgs;
		synchronized (queMsgs) {
			msgs = new ArrayList<MqttPublish>(queMsgs);
			queMsgs.clear();
		}
		for (MqttPublish publish : msgs) {
			// 已超时的不再发
			if (localSendMsgs.containsKey(publish.msgId)) {
				TalkServiceHolder.send(context, publish);
			}
		}
	}

	/**
	 * 服务发回的回执：MqttConnack是登录结果，MqttPubAck是发消息结果（returnCode非0为失败）
	 */
	static void handleCallBackMsg(Context context, MqttWireMessage msg) {
		// Every result callback is posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		if (msg instanceof MqttConnack) {
			MqttConnack connack = (MqttConnack) msg;
			// Taken and cleared before reporting, so the pending login timeout finds a different
			// value and stays silent.
			IMCloudCallback callback = loginCallback;
			loginCallback = null;
			if (connack.returnCode == 0) {
				// For example, serverTime 1,000,500 against a local clock of 1,000,000 gives 500,
				// which getServerTime then adds to new timestamps.
				serverTimeDiff = connack.serverTime - System.currentTimeMillis();
				handler.post(new SuccessCallbackRunnable(callback, getLocalUseId(context)));
			} else {
				handler.post(new FailureCallbackRunnable(callback, getLocalUseId(context), connack.returnCode));
			}
		} else if (msg instanceof MqttPubAck) {
			MqttPubAck ack = (MqttPubAck) msg;
			// Both the tracking entry and the callback are removed before the type check, so an
			// ack for an unknown id still discards any callback stored under it.
			MqttWireMessage sent = localSendMsgs.remove(ack.getMessageId());
			IMCloudCallback callback = getCallBacks(ack.getMessageId());
			if (!(sent instanceof MqttPublish)) {
				Logger.warn(logTag, "ack of an unknown message " + ack);
				return;
			}
			IMMessage message = parseMessage(context, (MqttPublish) sent);
			if (ack.returnCode == 0) {
				serverTimeDiff = ack.msgTime - System.currentTimeMillis();
				message.sentFlag = IMMessage.SENT_STATUS_SUCCEED;
				message.msgId = ack.msgAckid;
				message.utime = ack.msgTime;
				// Delete then save swaps the failed row for this seqId with the succeeded one. The
				// new row gets a higher row id and so ranks newest in getMessages.
				MessageStore.delete(context, message.seqId);
				MessageStore.save(context, message);
				handler.post(new SuccessCallbackRunnable(callback, message));
			} else {
				// 发送时已按失败存库
				handler.post(new FailureCallbackRunnable(callback, message, ack.returnCode));
			}
		} else {
			Logger.warn(logTag, "unknown callback msg " + msg);
		}
	}

	/**
	 * 取出并移除seqId这条消息的回调
	 */
	static IMCloudCallback getCallBacks(long seqId) {
		return callBacks.remove(seqId);
	}

	/**
	 * 自己发出的消息转为IMMessage；没有成功回执前按发送失败算
	 */
	static IMMessage parseMessage(Context context, MqttPublish publish) {
		return new IMMessage(IMMessage.SENT_STATUS_FAILED, publish.getMessageId(), -1, publish.from,
				publish.to, publish.content, publish.time, IMMessage.TYPE_SENT, publish.msgType,
				publish.contentType);
	}

	/**
	 * 当前登录的用户id，未登录时为null
	 */
	static String getLocalUseId(Context context) {
		// Returns null when no account is stored, for example after unLogin.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LOCAL_USER, null);
	}

	/**
	 * 按最近一次服务器回执校准的服务器时间（毫秒）
	 */
	static long getServerTime(Context context) {
		return System.currentTimeMillis() + serverTimeDiff;
	}
}
