/*
 * Upload listener that records the outcome of sending an image or voice message. On success it
 * decodes the Base64 server reply into an MQTT wire message and takes the server time from a
 * PubAck when present. It then removes the stored copy of a resent publish, saves a succeeded
 * message and calls onSuccess. On error it builds a failed message from the same inputs, saves it
 * unless skipSave is set, and calls onFail with the error code. Voice entries take their file path
 * and length from voiceResult.
 */
package com.tencent.android.talk;

import android.content.Context;
import android.util.Base64;

import com.tencent.android.talk.core.MessageStore;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.net.UploadListener;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import org.json.JSONObject;

final class MediaUploadCallback implements UploadListener {

	final Context context;

	final IMCloudCallback callback;

	final MqttPublish publish;

	/**
	 * Compared with the literal 0 for images and with MESSAGE_CONTENT_VOICE (2) for voice. Any
	 * other value builds no message.
	 */
	final int messageType;

	final String localPath;

	final String toUser;

	final int msgType;

	final int compressPercent;

	final VoiceResult voiceResult;
	/**
	 * When true, onError reports the failure without saving it. onResult ignores this flag.
	 */
	final boolean skipSave;
	MediaUploadCallback(MqttPublish publish, Context context, int messageType,
			String localPath, String toUser, int msgType,
			int compressPercent, VoiceResult voiceResult, IMCloudCallback callback,
			boolean skipSave) {
		super();
		this.publish = publish;
		this.context = context;
		this.messageType = messageType;
		this.localPath = localPath;
		this.toUser = toUser;
		this.msgType = msgType;
		this.compressPercent = compressPercent;
		this.voiceResult = voiceResult;
		this.callback = callback;
		this.skipSave = skipSave;
	}

	@Override
	public void onProgress(int percent) {

	}

	@Override
	public void onResult(String extra) {
		Logger.info(IMCloudManager.logTag, "onSuccess  with extra = " + extra);
		// Local clock time, used as utime unless the reply turns out to be a PubAck.
		Long serverTime = System.currentTimeMillis();
		IMMessage message = null;
		try {
			byte[] msg = Base64.decode(extra, 0);

			MqttWireMessage wireMessage = MqttWireMessage
					.createWireMessage(msg);
			// Only a resent publish with a real id (not -1 or 0) deletes its earlier stored entry.
			// That entry is deleted before the new succeeded copy is saved.
			if (publish.isResent && publish.getMessageId() != -1
					&& publish.getMessageId() != 0) {
				MessageStore.delete(context, publish.getMessageId());
			}
			if (wireMessage instanceof MqttPubAck) {
				MqttPubAck msgAck = (MqttPubAck) wireMessage;
				serverTime = msgAck.msgTime;
				Logger.info(IMCloudManager.logTag, "Uplaod image success with server time = "
						+ serverTime);
			}


			if (messageType == 0) {
				JSONObject jb = new JSONObject();
				jb.put("local", localPath);

				// Succeeded sends store -1 for both seqId and msgId, with empty remote URLs and
				// the local path kept in content.
				ImageMessage image = new ImageMessage(
						IMMessage.SENT_STATUS_SUCCEED, -1, -1,
						IMCloudManager.getLocalUseId(context), toUser, jb.toString(),
						serverTime, IMMessage.TYPE_SENT, msgType,
						IMMessage.MESSAGE_CONTENT_IMAGE, "", "", "", localPath,compressPercent);
				MessageStore.save(context, message = image);
			} else if (messageType == IMMessage.MESSAGE_CONTENT_VOICE) {

				JSONObject jb = new JSONObject();
				jb.put("local", voiceResult.fileAbsolutePath);
				jb.put("time", voiceResult.timeLen);

				VoiceMessage msg1 = new VoiceMessage(
						IMMessage.SENT_STATUS_SUCCEED, -1, -1,
						IMCloudManager.getLocalUseId(context), toUser, jb.toString(),
						serverTime, IMMessage.TYPE_SENT, msgType, "",
						voiceResult.fileAbsolutePath, voiceResult.timeLen);
				MessageStore.save(context, message = msg1);
			}
		} catch (Exception e) {
			Logger.info(IMCloudManager.logTag, "handle upload image error", e);
		}

		// 回调通知应用
		if (callback != null) {
			callback.onSuccess(message, 0);
		}

	}

	@Override
	public void onError(int errorcode) {

		// No server reply exists on failure, so the time comes from IMCloudManager instead.
		long serverTime = IMCloudManager.getServerTime(context);

		IMMessage message = null;

		try {
			if (messageType == 0) {
				// 失败，将制定compressPercent的图片存入库中
				JSONObject jb = new JSONObject();
				jb.put("local", localPath);
				jb.put("compressPercent", compressPercent);

				// Failed entries keep the publish message id as seqId, unlike succeeded ones,
				// which use -1. Content also records compressPercent.
				message = new ImageMessage(IMMessage.SENT_STATUS_FAILED,
						publish.getMessageId(), -1, IMCloudManager.getLocalUseId(context),
						toUser, jb.toString(), serverTime, IMMessage.TYPE_SENT,
						msgType, IMMessage.MESSAGE_CONTENT_IMAGE, "", "", "",
						localPath,compressPercent);
				if(!skipSave)
				MessageStore.save(context, message);
			} else if (messageType == IMMessage.MESSAGE_CONTENT_VOICE) {

				JSONObject jb = new JSONObject();
				jb.put("local", voiceResult.fileAbsolutePath);
				jb.put("time", voiceResult.timeLen);

				message = new VoiceMessage(IMMessage.SENT_STATUS_FAILED,
						publish.getMessageId(), -1, IMCloudManager.getLocalUseId(context),
						toUser, jb.toString(), serverTime, IMMessage.TYPE_SENT,
						msgType, "", voiceResult.fileAbsolutePath,
						voiceResult.timeLen);
				if(!skipSave)
				MessageStore.save(context, message);
			}

		} catch (Exception e) {
			Logger.info(IMCloudManager.logTag, "handle upload image error", e);
		}

		if (callback != null) {
			// The upload error code is passed through as extra. The message is null if building it
			// threw or messageType matched neither branch.
			callback.onFail(message, errorcode, "");
		}
	}
}
