/*
 * Clears the shared IMCloudManager.sending flag when run, and does nothing else.
 */
package com.tencent.android.talk;

class ResetSendingFlagRunnable implements Runnable {
	@Override
	public void run() {
		IMCloudManager.sending = false;
	}
}
