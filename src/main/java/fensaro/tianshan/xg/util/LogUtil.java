/*
 * Sends debug, info and error messages to Android's log, all under the one tag "xg".
 */
package fensaro.tianshan.xg.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "xg";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
