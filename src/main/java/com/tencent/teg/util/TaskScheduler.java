package com.tencent.teg.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs TaskRecords that arrive as messages on its looper; a task whose time limit has passed
 * before it starts is dropped, and a task that throws is run again while retries are left.
 */
public final class TaskScheduler {
	final Handler handler;

	public TaskScheduler(Looper looper) {
		this.handler = new Handler(looper, new MessageCallback(this));
	}

	void handleTaskMessage(Message msg) {
		// Messages whose obj is not a TaskRecord are ignored.
		if (!(msg.obj instanceof TaskRecord)) {
			return;
		}
		TaskRecord record = (TaskRecord) msg.obj;
		record.startTime = SystemClock.elapsedRealtime();
		// A timeout of 0 or less means no limit; createdTime stays the same on retry, so a retried
		// task can also be dropped.
		if (record.timeout > 0 && record.startTime - record.createdTime > record.timeout) {
			Logger.warn("task timeout, dropped");
			return;
		}
		try {
			record.task.run();
		} catch (Throwable th) {
			Logger.error(th, "task error, retry left %d", record.retryCount);
			// A task runs at most 1 + retryCount times; the retry goes to the back of the looper's
			// queue.
			if (record.retryCount > 0) {
				record.retryCount--;
				handler.sendMessage(Message.obtain(handler, msg.what, record));
			}
		} finally {
			// Set on success and failure alike, but not for a task dropped by its time limit.
			record.endTime = SystemClock.elapsedRealtime();
		}
	}
}
