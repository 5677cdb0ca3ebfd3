/*
 * Background looper thread that hands each message with what 1000 to the first of the three
 * requester threads not marked busy, copying it onto that requester's handler. When all three are
 * busy, it re-posts a copy to the manager's dispatch handler one second later and checks again.
 */
package com.tencent.android.talk.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

class DispatcherThread extends HandlerThread implements Handler.Callback {
	final UploadManager owner;

	public DispatcherThread(UploadManager manager, String name) {
		super(name);
		owner = manager;
	}

	public boolean quit() {
		Looper looper = this.getLooper();
		if (looper != null) {
			looper.quit();
			return true;
		}
		return false;
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 1000) {
			// 1. find a idle requester.
			int index = -1;
			for (int i = 0; i < 3; ++i) {
				if (owner.requesters[i].isBusy()) {
					continue;
				}

				index = i;
				// The flag is set here, on the dispatcher thread, so the next dispatched message
				// skips this requester even before its own handler starts the work.
				owner.requesters[i].busy = true;
				Message m = owner.requesters[i].getHandler().obtainMessage();
				m.copyFrom(msg);
				owner.requesters[i].getHandler().sendMessage(m);
				break;
			}
			// 2. if no idle requester, delay 1s to check
			if (index == -1) {
				Message m = owner.dispatchHandler.obtainMessage();
				m.copyFrom(msg);
				owner.dispatchHandler.sendMessageDelayed(m, 1000);
			}
		}
		return true;
	}
}
