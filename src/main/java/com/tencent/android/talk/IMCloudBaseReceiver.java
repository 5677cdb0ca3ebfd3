/*
 * Base broadcast receiver that turns an incoming IM push intent into a text, image or voice
 * message, stores it through MessageStore, and hands it to the subclass's onIMMessage. Intents are
 * dropped when context or intent is null or PermissionChecker reports a status above zero. Image
 * and voice content arrive as JSON in the content extra and are unpacked into URLs and a duration
 * before saving. Delivery to the subclass runs on one shared single-thread executor, not on the
 * broadcast thread.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.core.PermissionChecker;
import com.tencent.android.talk.log.Logger;
import com.tencent.teg.util.StringUtil;
import com.tencent.teg.util.ConstantUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMCloudBaseReceiver extends BroadcastReceiver {

	private static final String logTag = IMCloudBaseReceiver.class
			.getSimpleName();
	public static final int SUCCESS = 0;
	/**
	 * Static and single-threaded, so onIMMessage calls from every instance run one at a time, in
	 * the order broadcasts were handled.
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	// 消息回调
	public abstract void onIMMessage(Context context, IMMessage message);

	public final void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		if(PermissionChecker.getStatus(context) > 0)
			return;
		
		String intentAction = intent.getAction();
		if ("com.tencent.android.talk.action.IM_PUSH_MESSAGE".equals(intentAction)) {
			// Missing id and time extras default to -1 and are stored as such.
			long seq = intent.getLongExtra("seq_id", -1);
			long msg = intent.getLongExtra("msg_id", -1);
			String fromUser = intent.getStringExtra("from_user");
			String toUser = intent.getStringExtra("to_user");
			String content = intent.getStringExtra("content");
			long utime = intent.getLongExtra("utime", -1);
			int messageType = intent.getIntExtra("msg_type", 0);
			// An intent without content_type is handled as plain text.
			int contentType = intent.getIntExtra("content_type",
					IMMessage.MESSAGE_CONTENT_TEXT);

			IMMessage message = null;
			if (contentType == IMMessage.MESSAGE_CONTENT_TEXT) {
				message = new IMMessage(IMMessage.SENT_STATUS_SUCCEED, seq, msg,
						fromUser, toUser, content, utime,
						IMMessage.TYPE_RECEIVED, messageType);
				MessageStore.save(context, message);
			} else if (contentType == IMMessage.MESSAGE_CONTENT_IMAGE) {
				try {
					JSONObject contentObj = new JSONObject(content);
					String small = contentObj.optString("small");
					// Each size entry is itself a JSON string holding a url. An empty entry skips
					// the nested parse and stays empty.
					String smallUrl = small;
					if (!StringUtil.isEmpty(small)) {
						smallUrl = new JSONObject(small).optString("url");
					}
					String raw = contentObj.optString("raw");
					String rawUrl = raw;
					if (!StringUtil.isEmpty(raw)) {
						rawUrl = new JSONObject(raw).optString("url");
					}
					String big = contentObj.optString("big");
					String bigUrl = big;
					if (!StringUtil.isEmpty(big)) {
						bigUrl = new JSONObject(big).optString("url");
					}

					// The download base is prefixed even to an empty path, so a missing size
					// yields just the base URL.
					smallUrl = ConstantUtil.INSTANTCE.getDownPicUrl() + smallUrl;
					rawUrl = ConstantUtil.INSTANTCE.getDownPicUrl() + rawUrl;
					bigUrl = ConstantUtil.INSTANTCE.getDownPicUrl() + bigUrl;
					message = new ImageMessage(IMMessage.SENT_STATUS_SUCCEED,
							seq, msg, fromUser, toUser, content, utime,
							IMMessage.TYPE_RECEIVED, messageType, contentType,
							smallUrl, rawUrl, bigUrl, null, -1);
					MessageStore.save(context, message);

				} catch (JSONException e1) {
					// On malformed image JSON nothing is saved, message stays null, and the null
					// is still passed to onIMMessage below.
					Logger.info(logTag, "", e1);
				}
			} else if (contentType == IMMessage.MESSAGE_CONTENT_VOICE) {
				try {
					String url = "";
					JSONObject jsonContent = new JSONObject(content);
					// Voice content nests one level deep: field a holds a JSON string with len and
					// url. The stored content is then rebuilt as an object with url and time.
					String c = jsonContent.optString("a");
					jsonContent = new JSONObject(c);

					int time = jsonContent.optInt("len");
					url = jsonContent.optString("url");

					jsonContent = new JSONObject();
					jsonContent.put("url", url);
					jsonContent.put("time", time);

					message = new VoiceMessage(IMMessage.SENT_STATUS_SUCCEED,
							seq, msg, fromUser, toUser,
							jsonContent.toString(), utime,
							IMMessage.TYPE_RECEIVED, messageType, url, "", time);

					MessageStore.save(context, message);

				} catch (JSONException e1) {
					Logger.info(logTag, "", e1);
				}
			}

			// A content type other than text, image or voice also leaves message null here.
			Logger.info(logTag, "received msg = " + message);

			// 将消息回调异步发回
			executor.execute(new IMMessageRunnable(this, context, message));
		} else {
			Logger.warn("XGPushMessage", "未知的action:" + intentAction);
		}
	}
}
