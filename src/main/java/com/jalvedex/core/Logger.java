/*
 * Each level method builds the text and hands it to android.util.Log under TAG. The Throwable
 * variants pass the exception along, so its stack trace is logged too.
 */
package com.jalvedex.core;

import android.util.Log;

/**
 * The SDK's log, written to the platform log under one tag. Messages are format strings when
 * arguments are given.
 */
public final class Logger {
	public static final String TAG = "PapayaSDK";
	public static boolean DEBUG = false;
	public static boolean debugEnabled = false;
	public static boolean timingEnabled = false;

	private static String text(String msg, Object... args) {
		// With no arguments the message is used as is, so d("100%") logs "100%", while d("%d%%",
		// 5) is formatted and logs "5%".
		return args == null || args.length == 0 ? msg : String.format(msg, args);
	}

	public static void d(String msg, Object... args) {
		Log.d(TAG, text(msg, args));
	}

	public static void i(String msg, Object... args) {
		Log.i(TAG, text(msg, args));
	}

	public static void i(Throwable t, String msg, Object... args) {
		Log.i(TAG, text(msg, args), t);
	}

	public static void w(String msg, Object... args) {
		Log.w(TAG, text(msg, args));
	}

	public static void w(Throwable t, String msg, Object... args) {
		Log.w(TAG, text(msg, args), t);
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, text(msg, args));
	}

	public static void e(Throwable t, String msg, Object... args) {
		Log.e(TAG, text(msg, args), t);
	}
}
