/*
 * Forwards each message to android.util.Log at the level the method name gives; String.valueOf
 * turns a null message into the text "null", and the overloads that take a throwable pass it
 * through.
 */
package com.obbedor.app.core.common;

import android.util.Log;

/**
 * 日志工具类: a thin wrapper around android.util.Log.
 */
public class LogUtil {

	/** Tag for the messages logged without one. */
	private static final String TAG = "JoyinWise";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Only this overload has no tag parameter, so it logs under the shared default tag.
	 */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
