/*
 * Sends queued messages through IMCloudManager.sendQueMsgs and only afterwards clears the shared
 * sending flag.
 */
package com.tencent.android.talk;

import android.content.Context;

final class SendQueuedMessagesRunnable implements Runnable {
	final Context context;
	SendQueuedMessagesRunnable(Context context){
		super();
		this.context = context;
	}
	public void run(){
		IMCloudManager.sendQueMsgs(context);
		IMCloudManager.sending = false;
	}
}
