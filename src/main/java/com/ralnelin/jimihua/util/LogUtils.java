/*
 * Wraps android.util.Log at info and error level, using a fixed tag for the one-argument form.
 */
package com.ralnelin.jimihua.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
	private static final String TAG = "jimihua";

	/**
	 * 输出info日志
	 */
	public static void info(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * 输出info日志
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * 输出error日志
	 */
	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
