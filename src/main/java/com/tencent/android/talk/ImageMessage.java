/*
 * Image variant of IMMessage that adds small, raw and big image URLs, a local image path and a
 * compress percentage. The copy constructors lift an existing IMMessage into an image message and
 * keep its localTime. toString appends the image fields to the base JSON text.
 */
package com.tencent.android.talk;

public class ImageMessage extends IMMessage {

	private static final long serialVersionUID = 302010447523070560L;
	//图片发送时会产生的，用于发送成功后处理。
	public String localImageUrl;
	public String smallImageUrl;
	public String rawImageUrl;
	public String bigImageUrl;

	/**
	 * -1 means no compression value. Received images and the copy constructor without a percent
	 * both pass -1.
	 */
	public int compressPercent=-1;

	public ImageMessage(int sentFlag, long seqId, long msgId, String fromUser,
			String toUser, String content, long utime, int type, int msgType,
			int contentType, String smallImageUrl, String rawImageUrl,
			String bigImageUrl, String localImageUrl, int compressPercent) {
		super(sentFlag, seqId, msgId, fromUser, toUser, content, utime, type,
				msgType, contentType);
		this.smallImageUrl = smallImageUrl;
		this.rawImageUrl = rawImageUrl;
		this.bigImageUrl = bigImageUrl;
		this.localImageUrl = localImageUrl;
		this.compressPercent = compressPercent;
	}

	public ImageMessage(IMMessage im, String smallImageUrl, String rawImageUrl,
			String bigImageUrl, String localImageUrl,int compressPercent) {
		this(im.sentFlag, im.seqId, im.msgId, im.fromUser, im.toUser,
				im.content, im.utime, im.type, im.msgType, im.contentType,
				smallImageUrl, rawImageUrl, bigImageUrl, localImageUrl,compressPercent);
		// localTime is copied after delegation because the field constructor chain never sets it.
		this.localTime = im.localTime;
	}
	public ImageMessage(IMMessage im, String smallImageUrl, String rawImageUrl,
			String bigImageUrl, String localImageUrl) {
		this(im.sentFlag, im.seqId, im.msgId, im.fromUser, im.toUser,
				im.content, im.utime, im.type, im.msgType, im.contentType,
				smallImageUrl, rawImageUrl, bigImageUrl, localImageUrl,-1);
		this.localTime = im.localTime;
	}

	@Override
	public String toString() {
		// The result is not pure JSON: the base JSON is followed by a newline and a bracketed
		// field list. If the base returns null, the text starts with null.
		return super.toString()+
				"\n [smallImageUrl=" + smallImageUrl + ", rawImageUrl=" + rawImageUrl
				+ ", bigImageUrl=" + bigImageUrl + ", localImageUrl="
				+ localImageUrl + "]";
	}

}
