/*
 * Forwards each Handler message to its TaskScheduler.
 */
package com.tencent.teg.util;

import android.os.Handler;
import android.os.Message;

final class MessageCallback implements Handler.Callback {
	final TaskScheduler owner;

	MessageCallback(final TaskScheduler owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		owner.handleTaskMessage(msg);
		// Returning true stops the Handler's own handleMessage from running.
		return true;
	}
}
