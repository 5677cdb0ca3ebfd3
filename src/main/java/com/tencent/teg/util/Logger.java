/*
 * Thin wrapper over android.util.Log with one fixed tag. The varargs overloads format only when
 * arguments are given, and the Throwable overloads pass the stack trace on to Log.
 */
package com.tencent.teg.util;

import android.util.Log;

/**
 * Log of the TCP stack under one tag. Messages are String.format patterns when arguments follow.
 */
public final class Logger {
	private static final String TAG = "teg";

	private Logger() {
	}

	private static String format(String fmt, Object... args) {
		// With no arguments the text is logged as is, so a '%' in it needs no escaping.
		if (args == null || args.length == 0) {
			return fmt;
		}
		// A pattern that does not fit its arguments logs the raw pattern instead of throwing into
		// the caller.
		try {
			return String.format(fmt, args);
		} catch (Throwable th) {
			return fmt;
		}
	}

	public static void debug(String fmt, Object... args) {
		Log.d(TAG, format(fmt, args));
	}

	public static void info(String fmt, Object... args) {
		Log.i(TAG, format(fmt, args));
	}

	public static void warn(String fmt, Object... args) {
		Log.w(TAG, format(fmt, args));
	}

	/**
	 * A call with exactly a message and a Throwable resolves here instead of to the varargs form,
	 * so the message is not formatted.
	 */
	public static void warn(String msg, Throwable th) {
		Log.w(TAG, msg, th);
	}

	public static void error(String fmt, Object... args) {
		Log.e(TAG, format(fmt, args));
	}

	public static void error(String msg, Throwable th) {
		Log.e(TAG, msg, th);
	}

	public static void error(Throwable th, String fmt, Object... args) {
		Log.e(TAG, format(fmt, args), th);
	}
}
