/*
 * Records microphone audio to an AMR file in a voice folder under external storage, or under the
 * app's private files folder when external storage is absent. startRecording checks the
 * RECORD_AUDIO permission, configures a fresh MediaRecorder and names the file from a prefix and
 * the current time. It also starts an AmplitudeMonitor, which posts levels to the handler while
 * the shared recording flag is true. stopAndGetResult ends the recording and reports its length
 * and path; stopRecording ends it and deletes the file. getInstance keeps one shared object, so
 * the handler and context of the first call win.
 */
package com.tencent.android.talk.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.tencent.android.talk.VoiceResult;
import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.util.PermissionChecker;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {
	static final String TAG = VoiceRecorder.class.getSimpleName();
	private static VoiceRecorder instance = null;
	MediaRecorder recorder = null;
	/**
	 * Read by AmplitudeMonitor's loop on another thread; setting it false ends the sampling.
	 */
	boolean recording = false;
	private File outputFile;
	private String outputPath = null;
	private String fileName = null;
	private File voiceDir = null;
	private File baseDir = null;
	private String dataPath;
	private long startTime;
	Handler handler;
	private Context context;

	public VoiceRecorder(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		// Without a context voiceDir stays null, and startRecording then returns null.
		initDirectories();
	}
	/**
	 * 获取实例 单例
	 * @return 返回实例
	 */
	public static VoiceRecorder getInstance(Handler handler, Context context) {
		// Later calls ignore their arguments and return the first instance.
		if (instance == null) {
			instance = new VoiceRecorder(handler, context);
		}
		return instance;
	}

	/**
	 * Returns the absolute path being recorded to, or null when the RECORD_AUDIO permission is
	 * missing, the check throws, no voice directory is set (null context) or prepare() fails.
	 * A null context skips the permission check.
	 */
	public String startRecording(String prefix, int scale) {
		// Cleared first so a failed start leaves no path from an earlier recording.
		outputFile = null;
		try {
			if (context != null) {
				if (!PermissionChecker.hasPermission(context, android.Manifest.permission.RECORD_AUDIO)) {
					return null;
				}
			}
		} catch (final Exception e) {
			return null;
		}
		if (voiceDir == null) {
			return null;
		}
		try {
			// Releases a recorder left by an earlier start that was never stopped.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			recorder = new MediaRecorder();
			if (recorder == null) {
				Logger.error(TAG, "new recorder failed");
				return null;
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR narrow-band works with mono 8000 Hz audio, which is what the next settings
			// select.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);// MONO
			recorder.setAudioSamplingRate(8000);
			if (Build.VERSION.SDK_INT > 10) {
				recorder.setAudioEncodingBitRate(64);
			} else {
				recorder.setAudioEncodingBitRate(64);
			}
			// fileName must be set before getFilePath, which joins it onto voiceDir.
			fileName = buildFileName(prefix);
			outputPath = getFilePath();
			outputFile = new File(outputPath);
			if (outputFile != null) {
				recorder.setOutputFile(outputFile.getAbsolutePath());
			}
			// MediaRecorder needs prepare after all setters and before start.
			recorder.prepare();
			// Set before the monitor thread starts, since its loop exits at once when the flag is
			// false.
			recording = true;
			recorder.start();
		} catch (final IOException e) {
			// Only an IOException is handled here; the recorder is released so the next start
			// begins fresh.
			Logger.error(TAG, "prepare() failed");
			recording = false;
			recorder.release();
			recorder = null;
			return null;
		}
		new AmplitudeMonitor(this, scale).start();
		// stopAndGetResult measures the duration from this time, which is taken after start and
		// after the monitor is launched.
		startTime = new Date().getTime();
		if (outputFile != null) {
			Log.d(TAG, "start voice recording to file:" + outputFile.getAbsolutePath());
		}
		return outputFile == null ? null : outputFile.getAbsolutePath();
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				// If stop throws, the catches below skip release, the null reset and the delete,
				// but recording is still cleared.
				recorder.stop();
				recorder.release();
				recorder = null;
				// This path discards the recording: after a successful stop the file is deleted.
				if (outputFile != null && outputFile.exists() && !outputFile.isDirectory()) {
					outputFile.delete();
				}
			} catch (final IllegalStateException e) {
				Logger.error(TAG, "IllegalStateException");
			} catch (final RuntimeException e) {
				Logger.error(TAG, "RuntimeException");
			}
			recording = false;
		}
	}

	/**
	 * Returns null when there is no recorder. Otherwise timeLen is -1 for a missing or empty file,
	 * else the whole seconds since start, e.g. 4999 ms gives 4. An exception from stop reaches the
	 * caller.
	 */
	public VoiceResult stopAndGetResult() {
		VoiceResult result = null;
		if (recorder != null) {
			result = new VoiceResult();
			// Cleared before stopping so the monitor thread leaves its loop.
			recording = false;
			recorder.stop();
			recorder.release();
			recorder = null;
			if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
				if (outputFile.length() == 0) {
					outputFile.delete();
					result.timeLen = -1;
				} else {
					final long time = new Date().getTime();
					final int delta = (int) (time - startTime);
					result.timeLen = delta / 1000;
					// Rebuilt from voiceDir and fileName, so it equals the path startRecording
					// returned for this recording.
					result.fileAbsolutePath = getFilePath();
				}
			} else {
				result.timeLen = -1;
			}
		}
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (recorder != null) {
			recorder.release();
		}
	}

	/**
	 * Requires voiceDir, which is set only when a context was given.
	 */
	public String getFilePath() {
		return voiceDir.toString() + "/" + fileName;
	}

	private void initDirectories() {
		if (context != null) {
			dataPath = "/Android/data/" + context.getPackageName() + "/";
			voiceDir = getVoiceDir(context);
			if (!voiceDir.exists()) {
				voiceDir.mkdirs();
			}
		}
	}

	private String buildFileName(String prefix) {
		final Time time = new Time();
		time.setToNow();
		// The first 15 characters of Time.toString are the compact local date and time (8 digits,
		// T, 6 digits), so names differ per second for a given prefix.
		return prefix + time.toString().substring(0, 15) + ".amr";
	}

	private File getStorageRoot(Context context) {
		// Only the internal files folder is kept in baseDir; external storage is checked again on
		// each call.
		if (baseDir == null) {
			File externalCacheDir = Environment.getExternalStorageDirectory();
			if (externalCacheDir.exists()) {
				return externalCacheDir;
			} else {
				baseDir = context.getFilesDir();
			}
		}
		return baseDir;
	}

	private File getVoiceDir(Context context) {
		String voice = dataPath + "/voice/";
		// dataPath already ends in a slash, and File collapses the doubled separator, giving
		// <root>/Android/data/<package>/voice.
		return new File(getStorageRoot(context), voice);
	}
}
