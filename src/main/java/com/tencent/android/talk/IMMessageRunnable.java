/*
 * Carries a receiver, context and message so IMCloudBaseReceiver can deliver onIMMessage on its
 * executor thread. The message may be null when parsing failed.
 */
package com.tencent.android.talk;

import android.content.Context;

class IMMessageRunnable implements Runnable {

	final IMCloudBaseReceiver receiver;

	final Context context;

	final IMMessage message;

	IMMessageRunnable(IMCloudBaseReceiver receiver, Context context,
			IMMessage message) {
		this.receiver = receiver;
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		receiver.onIMMessage(context, message);
	}

}
