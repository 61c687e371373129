/*
 * Process-wide static state for the logged-in user. LoginActivity fills UserId and UserName on
 * success. Reset returns all four fields to their initial values.
 */
package fensaro.tianshan.xg;

import android.content.Context;

/**
 * 当前登录用户和巡检状态
 */
public class Property {
	public static String UserId;
	public static String UserName;
	public static String BeginWatchResult = "";
	public static int EndWatchResult;

	public static void Reset(Context context) {
		UserId = null;
		UserName = null;
		BeginWatchResult = "";
		EndWatchResult = 0;
	}
}
