/*
 * Handles the media mount and eject broadcasts CacheDirHelper subscribes to, re-reading external
 * storage state on each so its cached flag follows card changes.
 */
package com.tencent.teg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver {
	final MediaReceiverHolder holder;

	MediaStateReceiver(final MediaReceiverHolder holder) {
		super();
		this.holder = holder;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		CacheDirHelper.refreshStorageState();
	}
}
