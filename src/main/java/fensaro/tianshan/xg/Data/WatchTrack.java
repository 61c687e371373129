/*
 * Holds one location point and appends it as a new row in the WatchTrack table. Each call opens
 * and closes its own helper, and duplicates are not checked.
 */
package fensaro.tianshan.xg.Data;

import android.content.ContentValues;
import android.content.Context;

/**
 * 未能上传的轨迹点, 保存在本地
 */
public class WatchTrack {
	public String userId;
	public String longitude;
	public String latitude;
	public String dt;

	public static void AddWatchTrack(Context context, WatchTrack track) {
		ContentValues values = new ContentValues();
		values.put("UserId", track.userId);
		values.put("Longitude", track.longitude);
		values.put("Latitude", track.latitude);
		values.put("Dt", track.dt);
		DBHelper dbHelper = new DBHelper(context);
		try {
			dbHelper.getWritableDatabase().insert("WatchTrack", null, values);
		} finally {
			dbHelper.close();
		}
	}
}
