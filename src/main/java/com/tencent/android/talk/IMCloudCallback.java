package com.tencent.android.talk;

/**
 * 发送消息回调.
 * 
 */
public interface IMCloudCallback {

	/**
	 * 消息发送成功回调
	 * 
	 * @param msg 发送的消息，消息类型对应 {@link IMMessage}
	 */
	public void onSuccess(Object msg, int extra);

	/**
	 * 消息发送失败回调
	 * 
	 * @param msg 消息类型对应 {@link IMMessage}，有可能为null
	 * @param errorMsg
	 *            错误描述
	 */
	public void onFail(Object msg, int extra, String errorMsg);

}
