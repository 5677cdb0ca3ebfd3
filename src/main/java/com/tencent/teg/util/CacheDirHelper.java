package com.tencent.teg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

/**
 * Acts as file system management, especially file system cache directory management
 * <p>1. Manages internal (root folder /data) / external disk
 *
 * <p>2. Provides internal / external cache root folder, and returns the absolute path of the input sub folder
 *
 *
 */
public enum CacheDirHelper {
	INSTANCE;

	/**
	 * Once set it is never cleared, which keeps the receiver from being registered twice.
	 */
	private static volatile boolean receiverRegistered = false;

	/**
	 * media state listener holder
	 */
	private static final LazyValue<BroadcastReceiver, Void> mediaReceiverHolder = new MediaReceiverHolder();

	// 0 mounted, 1 mounted read-only, 2 otherwise, -1 not yet cached
	private static int storageState = -1;

	private static final Object dirLock = new Object();

	static void refreshStorageState() {
		storageState = queryStorageState();
	}

	private static int queryStorageState() {
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state) ? 0
				: Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 2;
	}

	/**
	 * The root folder in SD cache
	 *
	 * @param context
	 *            Context
	 * @param subDirName
	 *            The folder name (no need to pre-creates, auto created)
	 * @param needMayDel
	 *            Whether clear cache is necessary
	 * @return String
	 */
	public static String getExternalSubDir(final Context context,
			final String subDirName, final boolean needMayDel) {
		String subDir = null;
		String externalBaseDir = null;

		// A stale cached state can send this to null until the receiver refreshes it.
		if (!isExternalAvailable(context)) {
			return null;
		}

		File baseDir = null;
		// The first branch uses the system cache dir; the second uses files/cache, which the
		// system does not clear.
		if (!needMayDel) {
			//OS manage, get cache folder
			baseDir = ExternalDirs.getExternalCacheDir(context);
		} else {
			baseDir = ExternalDirs.getExternalFilesDir(context, "cache");
		}

		if (baseDir == null) {
			return null;
		}

		externalBaseDir = baseDir.getAbsolutePath();

		if (externalBaseDir != null) {
			if (isBlank(subDirName)) {
				return externalBaseDir;
			}

			File dir = new File(externalBaseDir + File.separator + subDirName);
			// Fast path without the lock when the directory is already there.
			if (dir.exists() && dir.isDirectory()) {
				return dir.getAbsolutePath();
			}

			synchronized (dirLock) {
				// A plain file at the target path is deleted so that a directory can be created in
				// its place.
				if (!dir.isDirectory()) {
					// May a collision of dir and file
					dir.delete();
					dir.mkdirs();
				} else if (!dir.exists()) {
					// In case of another thread delete it
					dir.mkdirs();
				}
			}// END synchronized

			// dir is never null here, so the absolute path is always returned, even when mkdirs
			// failed.
			if (dir != null) {
				subDir = dir.getAbsolutePath();
			}
		}
		return subDir;
	}

	/**
	 * Whether SD card is available
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isExternalAvailable(final Context context) {
		// The cached state is trusted only after the receiver is registered, because only the
		// receiver keeps it current.
		if (storageState != -1) {
			// prefer cache
			return storageState == 0;
		}

		int state = queryStorageState();
		if (registerMediaReceiver(context)) {
			// Without a registered receiver the state is not cached, and each call queries it
			// again.
			storageState = state;
		}

		return state == 0;
	}

	/**
	 * A plain prefix test on the data directory path; null gives false.
	 */
	public static boolean isInDataDirectory(final String path) {
		String dataDir = Environment.getDataDirectory().getAbsolutePath();
		return path != null && path.startsWith(dataDir);
	}

	/**
	 * Gets sub directory path in the cache root folder
	 *
	 * @param context
	 *            Context
	 * @param subDirName
	 *            The path of cache. If the directory does not exist, then
	 *            automatically created
	 * @param needMayDel
	 *            Whether clearing cache after uninstalling is necessary
	 * @return String
	 */
	public static String getInternalSubDir(final Context context,
			final String subDirName, final boolean needMayDel) {

		String internalBaseDir = null;

		// Here a null context throws, unlike the external path, which returns null.
		if (!needMayDel) {
			// OS manager, use cache folder
			internalBaseDir = context.getCacheDir().getAbsolutePath();
		} else {
			// Use files dir, not managed by the OS
			internalBaseDir = context.getFilesDir().getAbsolutePath()
					+ File.separator + "cache";
		}

		if (isBlank(subDirName)) {
			return internalBaseDir;
		}

		File dir = new File(internalBaseDir + File.separator + subDirName);
		if (dir.exists() && dir.isDirectory()) {
			return dir.getAbsolutePath();
		}

		synchronized (dirLock) {
			if (!dir.isDirectory()) {
				// May a collision of dir and file
				dir.delete();
				dir.mkdirs();
			} else if (!dir.exists()) {
				// In case of another thread delete it
				dir.mkdirs();
			}
		}// END synchronized

		return dir.getAbsolutePath();
	}

	private static boolean registerMediaReceiver(final Context context) {
		if (receiverRegistered) {
			return true;
		}

		boolean success = false;
		if (context != null && context.getApplicationContext() != null) {
			// Locks on the holder so two threads cannot both register the receiver.
			synchronized (mediaReceiverHolder) {
				if (receiverRegistered) {
					success = true;
				} else {
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
					filter.addAction(Intent.ACTION_MEDIA_EJECT);
					filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
					filter.addAction(Intent.ACTION_MEDIA_REMOVED);
					filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
					// Media broadcasts carry a file: URI and are not delivered without this
					// scheme.
					filter.addDataScheme("file");
					// The application context is used so the registration outlives the caller's
					// activity or service.
					context.getApplicationContext().registerReceiver(
							mediaReceiverHolder.get(null), filter);
					receiverRegistered = true;
					success = true;
				}
			}
		}
		return success;
	}

	private static boolean isBlank(final String str) {
		return str == null || str.length() == 0;
	}

}
