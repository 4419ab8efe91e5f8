/*
 * Stand-in for the host browser's common library: its log helper, here over android.util.Log.
 */
package com.tencent.common.utils;

import android.util.Log;

public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** Logs the message followed by the value, e.g. "open result:" and 3 give "open result:3". */
	public static void d(String tag, String msg, int value) {
		Log.d(tag, msg + value);
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, t == null ? "null" : t.toString(), t);
	}
}
