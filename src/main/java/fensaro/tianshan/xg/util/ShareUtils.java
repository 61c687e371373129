/*
 * Reads and writes long values in the app's private preference file named by
 * Constants.SHARE_PREFERENCE_KEY. putLong commits synchronously before returning.
 */
package fensaro.tianshan.xg.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class ShareUtils {

	public static long getLong(Context context, String key, long defValue) {
		return context.getSharedPreferences(Constants.SHARE_PREFERENCE_KEY, Context.MODE_PRIVATE).getLong(key,
				defValue);
	}

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(Constants.SHARE_PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putLong(key, value)
				.commit();
	}
}
