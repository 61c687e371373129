/*
 * Reads one int or string field from a JSON text. The whole text is parsed on each call, and a
 * parse error or a missing key gives -1 or "" instead of an exception.
 */
package fensaro.tianshan.xg.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从json字符串中取值
 */
public class JsonUtil {

	/**
	 * 取不到时返回-1
	 */
	public static int GetJsonInt(String json, String key) {
		try {
			return new JSONObject(json).getInt(key);
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * 取不到时返回""
	 */
	public static String GetJsonString(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		} catch (JSONException e) {
			return "";
		}
	}
}
