/*
 * Reports a send timeout for one sequence id. It removes the pending wire message from
 * IMCloudManager.localSendMsgs and rebuilds an IMMessage from it when it is a publish. It then
 * calls the registered callback's onFail with extra 1 and the text timeout.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

class TimeoutRunnable implements Runnable {
	Context context;
	long seqId;

	IMMessage message = null;

	public TimeoutRunnable(Context context, Long seqId) {
		this.context = context;
		this.seqId = seqId;
	}

	@Override
	public void run() {
		// If the entry is already gone, msg is null, message stays null and the callback still
		// receives onFail.
		MqttWireMessage msg = (MqttWireMessage) IMCloudManager.localSendMsgs.remove(Long.valueOf(seqId));
		IMCloudCallback callBack = IMCloudManager.getCallBacks(seqId);
		if (msg instanceof MqttPublish) {
			message = IMCloudManager.parseMessage(context,
					(MqttPublish) msg);
		}
		Logger.debug(IMCloudManager.logTag, "timeout" + msg);
		if (callBack != null) {
			callBack.onFail(message, 1, "timeout");
		} else {
			Logger.debug(IMCloudManager.logTag, "TimeoutRunnable null callback");
		}
	}
}
