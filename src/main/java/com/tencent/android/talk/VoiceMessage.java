/*
 * Voice variant of IMMessage that adds a duration, a remote path and a local path. contentType is
 * fixed to the voice value. toString appends the remote path and duration, but not the local path.
 */
package com.tencent.android.talk;

public class VoiceMessage extends IMMessage {

	private static final long serialVersionUID = 7410285382332024079L;
	//语音时长
	public int voiceTime;
	//远程路径
	public String remoteVoicePath;
	//本地路径
	public String localVoicePath;

	public VoiceMessage(int sentFlag, long seqId, long msgId, String fromUser,
			String toUser, String content, long utime, int type, int msgType,
			String remoteVoicePath,String localVoicePath,int voiceTime) {
		// 2 equals MESSAGE_CONTENT_VOICE, so the copy constructor drops whatever contentType the
		// source IMMessage had.
		super(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type,
				msgType, 2);

		this.remoteVoicePath = remoteVoicePath;
		this.voiceTime = voiceTime;
		this.localVoicePath = localVoicePath;
	}

	public VoiceMessage(IMMessage im, String remoteVoicePath, String localVoicePath,int voiceTime) {
		this(im.sentFlag, im.seqId, im.msgId, im.fromUser, im.toUser,
				im.content, im.utime, im.type, im.msgType, remoteVoicePath,localVoicePath,voiceTime);
		// localTime is copied separately since the delegated constructor does not set it.
		this.localTime = im.localTime;
	}

	@Override
	public String toString() {
		return super.toString()+"\n [voicePath=" + remoteVoicePath + ", voiceTime="
				+ voiceTime + "]";
	}

}
