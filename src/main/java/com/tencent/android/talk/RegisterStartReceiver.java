/*
 * One-shot receiver for a service-start broadcast. It clears IMCloudManager.sending, unregisters
 * the manager's startReceiver through ReceiverRegistry, and sends queued messages with
 * sendQueMsgs. It then unregisters itself via PermissionChecker using the context given at
 * construction.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.core.PermissionChecker;
import com.tencent.android.talk.core.ReceiverRegistry;
import com.tencent.android.talk.log.Logger;

class RegisterStartReceiver extends BroadcastReceiver {
	Context appContext;

	public RegisterStartReceiver(Context context) {
		this.appContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String pkg = intent.getStringExtra("pkg");

			Logger.info(IMCloudManager.logTag, "Service start from app :" + pkg + " , sdk version:");


			IMCloudManager.sending = false;
			ReceiverRegistry.getInstance().unregister(
					IMCloudManager.startReceiver);
			IMCloudManager.sendQueMsgs(context);

			// Uses appContext, not the broadcast's context, presumably because that is where this
			// receiver was registered.
			PermissionChecker.unregisterReceiver(appContext, this);

		} catch (Exception e) {
			Logger.error("", "RegisterStartReceiver error", e);
		}
	}
}
