/*
 * Keeps one partial wake lock per tag in a static map guarded by the class lock. The locks are not
 * reference counted, so several acquires need only one release, and the map keeps each lock for
 * reuse after it is released.
 */
package com.tencent.teg.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial wake locks by tag; acquiring a tag again keeps the one lock, release frees it.
 */
public final class WakeLockUtil {
	private static final Map<String, PowerManager.WakeLock> locks = new HashMap<String, PowerManager.WakeLock>();

	private WakeLockUtil() {
	}

	public static synchronized void acquire(Context context, String tag) {
		// Without a context nothing is acquired, and a later release of that tag does nothing.
		if (context == null) {
			return;
		}
		try {
			PowerManager.WakeLock lock = locks.get(tag);
			if (lock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
				lock.setReferenceCounted(false);
				locks.put(tag, lock);
			}
			// No timeout is given, so the CPU stays awake until release(tag).
			lock.acquire();
		} catch (Throwable th) {
			// Failures such as a missing WAKE_LOCK permission are logged rather than thrown.
			Logger.error(th, "acquire wakelock %s error", tag);
		}
	}

	public static synchronized void release(String tag) {
		PowerManager.WakeLock lock = locks.get(tag);
		try {
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		} catch (Throwable th) {
			Logger.error(th, "release wakelock %s error", tag);
		}
	}
}
