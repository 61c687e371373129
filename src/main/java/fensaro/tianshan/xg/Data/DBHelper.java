/*
 * Opens the app's single SQLite file and creates four tables on first use. Helpers in other
 * classes each open it, read or write, and then close it. exeSql returns a live cursor, and the
 * caller must close it before closing the helper.
 */
package fensaro.tianshan.xg.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 离线数据、紧急任务、轨迹点、本机完成的巡检
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "xg.db";
	/**
	 * onUpgrade does nothing, so raising this version would leave the existing tables exactly as
	 * they are.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per user, keyed by the user id. PatrolTaskProcess holds that user's cached task
		// list as JSON text.
		db.execSQL("create table OffLineData (Id text primary key, EmergencytaskCompleted text, PatrolTaskProcess text)");
		// TaskId is unique, so ExecutedTaskResult.Insert skips a task that is already stored. Flag
		// starts at 0, which means unread.
		db.execSQL("create table Emergencytask (Id integer primary key autoincrement, TaskId text unique, "
				+ "CreateTime text, Creator text, Modifier text, ModifyTime text, TaskContent text, "
				+ "TaskCreateTime text, TaskEndTime text, TaskFeedback text, TaskInvoker text, TaskStatus text, "
				+ "UserId text, RecordId text, TaskInvokerName text, Resources text, Flag integer default 0)");
		db.execSQL("create table WatchTrack (Id integer primary key autoincrement, UserId text, Longitude text, "
				+ "Latitude text, Dt text)");
		db.execSQL("create table PatrolTaskFinished (Id integer primary key autoincrement, TaskId text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Thin wrapper over SQLiteDatabase.query. The returned cursor stays open until closeCursor is
	 * called.
	 */
	public Cursor exeSql(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void closeCursor(Cursor cursor) {
		cursor.close();
	}
}
