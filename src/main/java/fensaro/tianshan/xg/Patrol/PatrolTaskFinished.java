/*
 * Counts the rows in PatrolTaskFinished that carry the given task id. count(*) always yields
 * exactly one row, so a task with no rows gives 0.
 */
package fensaro.tianshan.xg.Patrol;

import android.content.Context;
import android.database.Cursor;

import fensaro.tianshan.xg.Data.DBHelper;

/**
 * 本机完成的巡检记录(PatrolTaskFinished表)
 */
public class PatrolTaskFinished {

	public static int GetPatrolTaskCompleteTimes(Context context, String taskId) {
		DBHelper dbHelper = new DBHelper(context);
		try {
			Cursor cursor = dbHelper.exeSql("PatrolTaskFinished", new String[] { "count(*)" }, "TaskId = ?",
					new String[] { taskId }, null, null, null);
			cursor.moveToFirst();
			int times = cursor.getInt(0);
			dbHelper.closeCursor(cursor);
			return times;
		} finally {
			dbHelper.close();
		}
	}
}
