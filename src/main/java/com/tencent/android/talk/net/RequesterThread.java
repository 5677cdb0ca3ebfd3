/*
 * Worker looper thread that runs one upload at a time. A message with what 1000 carries a
 * RequestConfig, which goes with the manager's ProxyHttpClient (created on first use) to
 * UploadManager.execute on this thread. The busy flag stays set for the whole call, so the
 * dispatcher skips this thread.
 */
package com.tencent.android.talk.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.apache.http.client.methods.HttpUriRequest;

class RequesterThread extends HandlerThread implements Handler.Callback {
	final UploadManager owner;
	public boolean busy = false;
	private Handler handler = null;
	private RequestConfig task = null;
	private HttpUriRequest request = null;

	public RequesterThread(UploadManager manager, String name) {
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

	/**
	 * Call only after start(), because the handler is built on this thread's looper.
	 */
	public void initHandler() {
		handler = new Handler(this.getLooper(), this);
	}

	public boolean isBusy() {
		return busy;
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == 1000) {
			busy = true;
			task = (RequestConfig) msg.obj;
			if (owner.helper == null) {
				owner.helper = new ProxyHttpClient(owner.context);
			}

			owner.execute(request, owner.helper, task);
			busy = false;
		}
		return true;
	}
}
