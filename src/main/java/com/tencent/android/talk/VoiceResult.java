/*
 * Plain holder for a recorded voice file's absolute path and length, read by MediaUploadCallback.
 */
package com.tencent.android.talk;

public class VoiceResult {

	// 本地文件全路径
	public String fileAbsolutePath;

	// 录音时长
	public int timeLen;

}
