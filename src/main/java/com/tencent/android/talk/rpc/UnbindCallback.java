/*
 * Callback that, when the remote side calls onDone, unbinds the stored ServiceConnection from the
 * TalkServiceHolder context and drops it; setConnection must be called first, and nothing happens
 * without a context.
 */
package com.tencent.android.talk.rpc;

import android.content.ServiceConnection;

import com.tencent.android.talk.service.TalkServiceHolder;

public class UnbindCallback extends TaskCallbackStub {

	private ServiceConnection connection;

	public void setConnection(ServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onDone() {
		try {
			if (TalkServiceHolder.getContext() != null) {
				TalkServiceHolder.getContext().unbindService(connection);
				connection = null;
			}
		} catch (Throwable e) {
			com.tencent.android.talk.log.Logger.error("XGService", "unBind", e);
		}
	}
}
