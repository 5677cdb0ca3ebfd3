package com.tencent.teg.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Common tool class, handles task in main thread
 *
 */
public enum MainThread {
	INSTANCE;

	/**
	 * Both fields are set at class load, so this class can be used from any thread after that.
	 */
	private static Thread mainThread = Looper.getMainLooper().getThread();
	private static Handler mainHandler = new Handler(Looper
			.getMainLooper());

	/**
	 * Runs the task directly when on the main thread, otherwise posts it
	 * to the main thread's message queue
	 *
	 * @param runnable
	 */
	public static void post(Runnable runnable) {
		if (isMainThread()) {
			// Runs synchronously when already on the main thread, so ordering differs from post.
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public static boolean isMainThread() {
		return mainThread == Thread.currentThread();
	}
}
