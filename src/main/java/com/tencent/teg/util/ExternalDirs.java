package com.tencent.teg.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Work around ContextCompat for external files dir, adapted to SDK
 * versions prior to API level 8.
 *
 */
class ExternalDirs {
	private static final File baseDir = new File(new File(
			Environment.getExternalStorageDirectory(), "Android"), "data");

	/**
	 * Gets external cache root folder.
	 * <p/>
	 * SD card: Android/data/包名/cache
	 *
	 * @param context
	 * @return File, or null if it cannot be created
	 */
	public static File getExternalCacheDir(final Context context) {
		// Below API 8 the Android/data/<package> layout is built by hand.
		if (Build.VERSION.SDK_INT >= 8) {
			return context.getExternalCacheDir();
		}

		synchronized (ExternalDirs.class) {
			final  String packageName = new StringBuilder().append(
					context.getPackageName()).toString();

			File dataDir = new File(baseDir, packageName);
			File externalCacheDir = new File(dataDir, "cache");
			if (!externalCacheDir.exists()) {
				try {
					// Drops a .nomedia marker into Android/data; a failure is only logged and does
					// not stop the directory being made.
					new File(baseDir, ".nomedia").createNewFile();
				} catch (IOException e) {
					Logger.error(e, "external new file ioexception");
				}
				if (!externalCacheDir.mkdirs()) {
					Logger.warn("Unable to create external cache directory");
					// A null result means the directory could not be created; callers treat it as
					// no storage.
					return null;
				}
			}

			return externalCacheDir;
		}
	}

	/**
	 * Gets external media root folder
	 * <p/>
	 * SD card: Android/data/包名/files/
	 *
	 * @param context
	 * @param type
	 * @return
	 */
	public static File getExternalFilesDir(final Context context,
			final String type) {
		if (Build.VERSION.SDK_INT >= 8) {
			return context.getExternalFilesDir(type);
		}

		synchronized (ExternalDirs.class) {
			final String packageName = new StringBuilder().append(
					context.getPackageName()).toString();

			File dataDir = new File(baseDir, packageName);
			File externalDataDir = new File(dataDir, "files");
			if (!externalDataDir.exists()) {
				try {
					new File(baseDir, ".nomedia").createNewFile();
				} catch (IOException ignore) {
				}
				if (!externalDataDir.mkdirs()) {
					Logger.warn("Unable to create external files directory");
					return null;
				}
			}
			// A null type gives files/ itself; any other type gives a subfolder of it, created if
			// missing.
			if (type == null) {
				return externalDataDir;
			} else {
				File path = new File(externalDataDir, type);
				if (!path.exists()) {
					if (!path.mkdirs()) {
						Logger.warn(
								"Unable to create external media directory %s",
								path.toString());
						return null;
					}
				}
				return path;
			}
		}

	}
}
