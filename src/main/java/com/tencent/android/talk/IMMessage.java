/*
 * Serializable message record shared by received and sent messages. It has public fields for ids,
 * users, content, server and local times, direction, send status, message type and content type.
 * The constructors chain from the shortest form, which defaults to a normal text message, into one
 * that assigns every field except localTime. toString returns the fields as a JSON object string.
 */
package com.tencent.android.talk;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息体基类.
 * 
 * 
 */
public class IMMessage implements Serializable{

	private static final long serialVersionUID = 8161317687030684208L;

	/**
	 * Values for type, the direction: messages built by the push receiver use received, and those
	 * built after an upload use sent.
	 */
	public static final int TYPE_RECEIVED = 0;
	public static final int TYPE_SENT = 1;
	
	public static final int MESSAGE_TYPE_NORMAL = 0;//非群成员

	public static final int MESSAGE_TYPE_GROUP = 1;//群成员
	
	public long localTime;
	public long seqId;
	public long msgId;
	public String fromUser;
	public String toUser;
	public String content;
	public int type;
	public int sentFlag;
	public int msgType;
	
	/**
	 * Values for contentType. VoiceMessage always passes 2, the voice value.
	 */
	public static final int MESSAGE_CONTENT_TEXT = 0;

	public static final int MESSAGE_CONTENT_IMAGE = 1;
	public static final int MESSAGE_CONTENT_VOICE = 2;
	public int contentType;
	//服务器时间
	public long utime;

	//未知
	public static final int SENT_STATUS_UNKOWN = 2;
	//发送成功
	public static final int SENT_STATUS_SUCCEED = 0;
	//发送失败
	public static final int SENT_STATUS_FAILED = 1;
	//发送进行中
	public static final int SENT_STATUS_INPROGRESS = 3;
	//可以重发的消息
	public static final int SENT_STATUS_RESEND = 4;

	/**
	 * Leaves all fields at Java defaults, so type, sentFlag, msgType and contentType are all 0.
	 */
	public IMMessage() {
	}

	/**
	 * Defaults msgType to MESSAGE_TYPE_NORMAL and, through the next constructor, contentType to
	 * MESSAGE_CONTENT_TEXT.
	 */
	public IMMessage(int sentFlag, long seqId, long msgId, String fromUser,
			String toUser, String content, long utime, int type) {
		this(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type,
				MESSAGE_TYPE_NORMAL);
	}

	public IMMessage(int sentFlag, long seqId, long msgId, String fromUser,
			String toUser, String content, long utime, int type, int msgType) {
		this(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type,
				msgType, MESSAGE_CONTENT_TEXT);
	}

	public IMMessage(int sentFlag, long seqId, long msgId, String fromUser,
			String toUser, String content, long utime, int type, int msgType,
			int contentType) {
		// localTime is not set here and stays 0 unless a caller or a copying subclass constructor
		// assigns it.
		super();
		this.seqId = seqId;
		this.msgId = msgId;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.content = content;
		this.utime = utime;
		this.type = type;
		this.sentFlag = sentFlag;
		this.msgType = msgType;
		this.contentType = contentType;
	}

	/**
	 * Writes every field, localTime included, under its own field name. Returns null if building
	 * the JSON throws, which also makes toString return null.
	 */
	public String toJSONString() {

		String s = null;
		try {
			JSONObject jb = new JSONObject();
			jb.put("seqId", seqId);
			jb.put("msgId", msgId);
			jb.put("fromUser", fromUser);
			jb.put("toUser", toUser);
			jb.put("content", content);
			jb.put("utime", utime);
			jb.put("localTime", localTime);
			jb.put("sentFlag", sentFlag);
			jb.put("type", type);
			jb.put("msgType", msgType);
			jb.put("contentType", contentType);
			s = jb.toString();
		} catch (Exception e) {
		}

		return s;
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
