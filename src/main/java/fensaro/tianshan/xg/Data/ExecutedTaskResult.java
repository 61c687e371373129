/*
 * Model of one emergency task, both as the server returns it and as stored in the Emergencytask
 * table. Insert writes a batch of tasks, turning dates back into WCF strings and the resource
 * array into JSON. It skips any task whose TaskId is already stored, so that row's read flag
 * survives. UpdateFlag marks a stored row by its local Id. Each method opens and closes its own
 * DBHelper.
 */
package fensaro.tianshan.xg.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已执行的紧急任务, 本地保存在Emergencytask表
 */
public class ExecutedTaskResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Local row Id that UpdateFlag matches on. Insert does not write it; the table assigns it.
	 */
	public long id;
	public int flag; // 0未读 1已读
	public Date CreateTime;
	public Date ModifyTime;
	public Date TaskCreateTime;
	public Date TaskEndTime;
	public String Creator;
	public String Modifier;
	public String TaskContent;
	public String TaskFeedback;
	public String TaskId;
	public String TaskInvoker;
	public String TaskStatus;
	public String UserId;
	public String RecordId;
	public String TaskInvokerName;
	public String[] Resources;

	/**
	 * 保存本地还没有的任务(按TaskId), 已有的任务保留原来的Flag
	 */
	public static void Insert(Context context, ArrayList<ExecutedTaskResult> list) {
		// A null list does nothing. An empty list opens and closes the database without writing
		// anything.
		if (list == null)
			return;
		Gson gson = new Gson();
		DBHelper dbHelper = new DBHelper(context);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (ExecutedTaskResult item : list) {
				ContentValues values = new ContentValues();
				values.put("TaskId", item.TaskId);
				values.put("CreateTime", toCSharpDate(item.CreateTime));
				values.put("Creator", item.Creator);
				values.put("Modifier", item.Modifier);
				values.put("ModifyTime", toCSharpDate(item.ModifyTime));
				values.put("TaskContent", item.TaskContent);
				values.put("TaskCreateTime", toCSharpDate(item.TaskCreateTime));
				values.put("TaskEndTime", toCSharpDate(item.TaskEndTime));
				values.put("TaskFeedback", item.TaskFeedback);
				values.put("TaskInvoker", item.TaskInvoker);
				values.put("TaskStatus", item.TaskStatus);
				values.put("UserId", item.UserId);
				values.put("RecordId", item.RecordId);
				values.put("TaskInvokerName", item.TaskInvokerName);
				// Stored as a JSON array string. A null array is written as the text null.
				values.put("Resources", gson.toJson(item.Resources));
				// CONFLICT_IGNORE on the unique TaskId skips duplicates without an error, leaving
				// the existing row and its Flag untouched. Each insert runs as its own statement.
				db.insertWithOnConflict("Emergencytask", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} finally {
			dbHelper.close();
		}
	}

	public static void UpdateFlag(Context context, ExecutedTaskResult item) {
		ContentValues values = new ContentValues();
		values.put("Flag", item.flag);
		DBHelper dbHelper = new DBHelper(context);
		try {
			dbHelper.getWritableDatabase().update("Emergencytask", values, "Id = ?",
					new String[] { String.valueOf(item.id) });
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Writes the form DateDeserializer reads, without an offset. For example, a Date at
	 * 1700000000000 ms becomes /Date(1700000000000)/, which the CommonUtils pattern accepts
	 * because the offset is optional.
	 */
	private static String toCSharpDate(Date date) {
		return date == null ? null : "/Date(" + date.getTime() + ")/";
	}
}
