/*
 * Thin static wrapper over android.util.Log: info, warn, error and debug map to their levels, log
 * writes at verbose, and logException writes at error level like error with a throwable.
 */
package com.tencent.android.talk.log;

import android.util.Log;

/**
 * 云通信SDK的日志输出，写到android.util.Log。
 */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg, Throwable e) {
		Log.i(tag, msg, e);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String tag, String msg, Throwable e) {
		Log.v(tag, msg, e);
	}

	public static void logException(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
