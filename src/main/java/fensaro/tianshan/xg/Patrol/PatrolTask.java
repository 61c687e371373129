/*
 * Gson model of the patrol task list, plus three static helpers. checkPatrolTaskMsg fetches the
 * list from the server and counts tasks with fewer watches done than required.
 * SavePatrolTaskProcess and getPatrolTaskProcess store and load the list as JSON in the current
 * user's OffLineData row, keyed by Property.UserId. Saving only takes effect once that row exists.
 */
package fensaro.tianshan.xg.Patrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Net.WCFServiceMananger;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.util.CommonFunc;

import java.util.ArrayList;

/**
 * 巡检任务列表接口的返回
 */
public class PatrolTask {
	public ArrayList<EventResult> GetWatchTaskListResult;

	/**
	 * Both counts arrive as strings and are parsed only where they are compared.
	 */
	public static class EventResult {
		public String ID;
		public String Name;
		public String WatchTimes; // 需要巡检次数
		public String WatchedTimes; // 已巡检次数
	}

	/**
	 * 未完成的巡检任务数量, 获取失败返回-1; 需在子线程调用
	 */
	public static int checkPatrolTaskMsg(Context context) {
		String json = new WCFServiceMananger(context)
				.OpenConnect(CommonFunc.GetServer(context) + Constant_URL.TASK_LIST + Property.UserId);
		try {
			PatrolTask task = new Gson().fromJson(json, PatrolTask.class);
			if (task == null || task.GetWatchTaskListResult == null)
				return -1;
			int num = 0;
			for (EventResult item : task.GetWatchTaskListResult) {
				// Compares as numbers, not text. For example, WatchedTimes 2 against WatchTimes 10
				// counts as unfinished, although "2" sorts after "10" as text.
				if (Integer.valueOf(item.WatchedTimes) < Integer.valueOf(item.WatchTimes))
					num++;
			}
			return num;
		} catch (JsonParseException e) {
			return -1;
		}
	}

	/**
	 * 缓存当前用户的任务列表(OffLineData.PatrolTaskProcess)
	 */
	public static void SavePatrolTaskProcess(ArrayList<EventResult> list, Context context) {
		ContentValues values = new ContentValues();
		// A null list is stored as the text null, which getPatrolTaskProcess reads back as an
		// empty list.
		values.put("PatrolTaskProcess", new Gson().toJson(list));
		DBHelper dbHelper = new DBHelper(context);
		try {
			// Updates only. If initOffLineData has not created this user's row, nothing is
			// written.
			dbHelper.getWritableDatabase().update("OffLineData", values, "Id = ?",
					new String[] { String.valueOf(Property.UserId) });
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 读取缓存的任务列表, 没有时返回空列表
	 */
	public static ArrayList<EventResult> getPatrolTaskProcess(Context context) {
		String json = null;
		DBHelper dbHelper = new DBHelper(context);
		try {
			Cursor cursor = dbHelper.exeSql("OffLineData", new String[] { "PatrolTaskProcess" }, "Id = ?",
					new String[] { String.valueOf(Property.UserId) }, null, null, null);
			// With no row for the user, json stays null.
			if (cursor.moveToFirst())
				json = cursor.getString(0);
			dbHelper.closeCursor(cursor);
		} finally {
			dbHelper.close();
		}
		// Gson returns null for a null or empty string, and the next line turns that into an empty
		// list.
		ArrayList<EventResult> list = new Gson().fromJson(json, new TypeToken<ArrayList<EventResult>>() {
		}.getType());
		return list == null ? new ArrayList<EventResult>() : list;
	}
}
