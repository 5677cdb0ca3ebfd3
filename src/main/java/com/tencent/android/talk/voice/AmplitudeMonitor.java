/*
 * Background thread that samples its VoiceRecorder's peak amplitude every 100 ms while that
 * recorder is recording and has a handler. Each sample is scaled to the range 0..scale and posted
 * to the handler as a message's what field.
 */
package com.tencent.android.talk.voice;

import android.os.Message;
import android.os.SystemClock;

import com.tencent.android.talk.log.Logger;

class AmplitudeMonitor extends Thread {
	final int scale;
	final VoiceRecorder owner;

	AmplitudeMonitor(VoiceRecorder owner, int scale) {
		this.owner = owner;
		this.scale = scale;
	}

	@Override
	public void run() {
		try {
			while (owner.recording && owner.handler != null) {
				final Message msg = owner.handler.obtainMessage();
				final int baseScale = 32768;
				// getMaxAmplitude peaks at 32767, so with scale 7 a reading of 16384 gives
				// 16384*7/32768 = 3.
				msg.what = owner.recorder.getMaxAmplitude() * scale / baseScale;
				owner.handler.sendMessage(msg);
				SystemClock.sleep(100); // 获取振幅分度带周期为100ms
			}
		} catch (final Exception e) {
			// A recorder that fails or becomes null during the loop ends the thread with this log
			// entry.
			Logger.error(VoiceRecorder.TAG, e.toString());
		}
	}
}
