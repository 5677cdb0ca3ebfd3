/*
 * Lazily builds the one media-state receiver that CacheDirHelper registers, handing itself to it.
 */
package com.tencent.teg.util;

import android.content.BroadcastReceiver;

final class MediaReceiverHolder extends LazyValue<BroadcastReceiver, Void> {
	@Override
	protected final BroadcastReceiver create(final Void param) {
		return new MediaStateReceiver(this);
	}
}
