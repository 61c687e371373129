/*
 * Lists the current user's emergency tasks whose Flag is 0. Pages come from the server into the
 * local Emergencytask table, and the list shows what that table holds. When online, getData
 * enqueues a Volley request; the response is inserted into the database and LoadEmergencyTask then
 * rebuilds the list from the table, while with no network the table is read directly. Every
 * outcome reaches the UI through myhandle, which closes the progress dialog, ends any pull
 * refresh, shows the rows and saves them as JSON into OffLineData. Tapping a row sets its flag to
 * 1 and reloads, so the row drops out of the list.
 */
package fensaro.tianshan.xg.EmergencyTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.Data.DateDeserializer;
import fensaro.tianshan.xg.Data.ExecutedTaskResult;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Net.NetConnectCheck;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.CommonUtils;
import fensaro.tianshan.xg.util.PullRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class EmergencyTaskCompletedActivity extends ActivityEx {

	private PullRefreshListView mListView;
	private EmergencyTaskCompletedAdapter mAdapter;
	private Context mContext;
	/**
	 * Set by the pull-to-refresh listener so that the next handler message of any kind ends the
	 * refresh animation; the handler clears it again.
	 */
	private boolean isPullRefresh = false;
	/**
	 * 1-based page requested from the server with 10 rows per page; pull refresh resets it to 1,
	 * load more advances it, and onResume reuses it unchanged.
	 */
	private long mPageIndex = 1;
	/**
	 * Rows currently shown; null until the first successful load, after which the handler refills
	 * this same list in place.
	 */
	private ArrayList<ExecutedTaskResult> mlist;
	/**
	 * Opened in onResume and closed in onPause; LoadEmergencyTask reads through this instance, so
	 * it relies on the activity being resumed.
	 */
	public DBHelper dbHelper = null;

	/**
	 * Codes for myhandle, posted from Volley callbacks, worker threads or getData so that toasts
	 * and list updates run on the main thread, where the handler was created.
	 */
	private final int MSG_GETDATA_FAIL = 0;
	private final int MSG_GETDATA_SUCCEED = 1;
	private final int MSG_NO_NETWORK = 2;
	private final int MSG_READ_EMERGENCY_TASK = 3;
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so each path that showed the progress dialog ends up closing
			// it here.
			closeProgressDialog();
			if (isPullRefresh) {
				mListView.onRefreshComplete();
				isPullRefresh = false;
			}
			switch (msg.what) {
			case MSG_GETDATA_FAIL:
				showToast(errMsg);
				// A failed fetch empties the list view but leaves mlist as it was.
				mAdapter.setData(null);
				mAdapter.notifyDataSetChanged();
				break;

			case MSG_GETDATA_SUCCEED:
				if (mlist == null)
					mlist = new ArrayList<ExecutedTaskResult>();
				// The list is replaced, not appended; because LoadEmergencyTask returns every
				// unread row in the table, pages fetched by load more accumulate through the
				// database rather than here.
				mlist.clear();
				mlist.addAll((ArrayList<ExecutedTaskResult>) msg.obj);
				mAdapter.setData(mlist);
				mAdapter.notifyDataSetChanged();
				// The boolean result of the save is ignored.
				SaveEmergencyTaskCompleted(mlist);
				break;

			case MSG_NO_NETWORK:
				showToast(errMsg);
				// Offline, the list is rebuilt from rows already stored locally; here the query
				// runs on the main thread.
				LoadEmergencyTask();
				break;

			case MSG_READ_EMERGENCY_TASK:
				// Arrives after a successful fetch has inserted its rows, so the reload includes
				// them; this also runs on the main thread.
				LoadEmergencyTask();
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_task);
		mContext = this;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		dbHelper = new DBHelper(mContext);
		// Fetches whatever page mPageIndex holds, so returning to the screen after load more
		// requests that page again rather than page 1.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		dbHelper.close();
	}

	private void initView() {

		mListView = (PullRefreshListView) findViewById(R.id.list);
		mAdapter = new EmergencyTaskCompletedAdapter(this, null);
		mAdapter.setIEmergencyTask(new IemergencyTask() {

			@Override
			public void ItemClicked(int index) {
				// After any successful load, mlist is the adapter's data, so its size bounds the
				// index.
				if (mlist != null && index < mlist.size()) {
					// Marking the row 1 and writing the flag through UpdateFlag makes the Flag =
					// '0' query in LoadEmergencyTask skip it on the reload below.
					mAdapter.getItem(index).flag = 1;
					ExecutedTaskResult.UpdateFlag(mContext, mAdapter
							.getItem(index));
					ReadEmergencyTask();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh only rereads the local table and does not contact the server;
				// resetting the page to 1 makes the next load more ask for page 2.
				isPullRefresh = true;
				mPageIndex = 1;
				ReadEmergencyTask();
			}
		});

		mListView.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Before any successful load the first page is requested, otherwise the next one;
				// e.g. after pages 1 and 2 this asks for page 3.
				if (mlist == null)
					mPageIndex = 1;
				else
					mPageIndex += 1;
				getData();
			}
		});
	}

	private void getData() {
		showProgressDialog(R.string.GettingData);

		// The thread only enqueues the request; Volley runs the HTTP call on its own threads and
		// delivers the listeners on the main thread.
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				@Override
				public void run() {
					GetCompleted();
				}
			}.start();

		} else {
			errMsg = getString(R.string.no_network);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}

	private void GetCompleted() {
		// GET URL from the configured server, the EXECUTETASK path, Property.UserId and the paging
		// values; e.g. page 2 ends in "&pageIndex=2&pageSize=10".
		String uri = CommonFunc.GetServer(mContext) + Constant_URL.EXECUTETASK
				+ Property.UserId + "&pageIndex=" + mPageIndex
				+ "&pageSize=10";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						GsonBuilder gsonb = new GsonBuilder();
						// Dates in the response go through DateDeserializer; all other fields use
						// Gson's defaults.
						gsonb.registerTypeAdapter(Date.class,
								new DateDeserializer());
						Gson gson = gsonb.create();
						ExecutedTask mDetail = gson.fromJson(
								response.toString(), ExecutedTask.class);
						// The page is written to the local database before the reload is
						// requested, so LoadEmergencyTask sees its rows.
						ExecutedTaskResult.Insert(mContext,
								mDetail.GetExecutedTaskByUserIdResult);

						myhandle.sendEmptyMessage(MSG_READ_EMERGENCY_TASK);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// The toast shows a generic get-data message rather than Volley's error
						// text.
						errMsg = getString(R.string.exp_getdata);
						myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				});
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Reads back the JSON that SaveEmergencyTaskCompleted stores, taking the first OffLineData row
	 * returned without filtering by user; with no rows or a failed query, json stays null and Gson
	 * returns null, so callers must handle a null list.
	 */
	private ArrayList<ExecutedTaskResult> getEmergencyTaskCompleted() {
		String json = null;
		DBHelper dbHelper = new DBHelper(this);
		String[] columns = { "EmergencytaskCompleted" };
		try {
			Cursor cursor = dbHelper.exeSql("OffLineData", columns, null, null,
					null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				json = cursor.getString(cursor
						.getColumnIndex("EmergencytaskCompleted"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}

		Gson gson = new Gson();
		ArrayList<ExecutedTaskResult> mlists = gson.fromJson(json,
				new TypeToken<ArrayList<ExecutedTaskResult>>() {
				}.getType());
		return mlists;
	}

	/**
	 * Writes the list as Gson JSON into EmergencytaskCompleted of the OffLineData row whose Id is
	 * Property.UserId. Returns true whenever execSQL does not throw, including when no row matches
	 * and nothing is updated.
	 */
	public boolean SaveEmergencyTaskCompleted(
			ArrayList<ExecutedTaskResult> list) {
		boolean res = false;
		Gson gson = new Gson();
		String mlist = gson.toJson(list);
		DBHelper dbHelper = new DBHelper(this);
		try {
			// single quotes are doubled so the values stay inside the SQL literals
			String sql = "update OffLineData set "
					+ "EmergencytaskCompleted" + " = '"
					+ mlist.replace("'", "''") + "' where Id = '"
					+ String.valueOf(Property.UserId).replace("'", "''")
					+ "';";
			dbHelper.execSQL(sql);
			res = true;
		} catch (Exception ex) {
			res = false;
		} finally {
			dbHelper.close();
		}
		return res;
	}

	/**
	 * Background version of LoadEmergencyTask for the click and pull-refresh paths; its progress
	 * dialog closes when the resulting MSG_GETDATA_SUCCEED arrives.
	 */
	public void ReadEmergencyTask() {
		showProgressDialog(R.string.GettingData);
		new Thread() {
			@Override
			public void run() {
				LoadEmergencyTask();
			}
		}.start();
	}

	/**
	 * Builds one ExecutedTaskResult per Emergencytask row with Flag '0', newest CreateTime first,
	 * and posts the list as MSG_GETDATA_SUCCEED. A query or column error ends the loop, is logged,
	 * and the rows read before it are still posted, possibly none.
	 */
	private void LoadEmergencyTask() {
		ArrayList<ExecutedTaskResult> tasklist = new ArrayList<ExecutedTaskResult>();
		Cursor cursor = null;
		String sql = "select * from Emergencytask where Flag = '0' order by CreateTime desc";
		try {
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ExecutedTaskResult result = new ExecutedTaskResult();
				Gson gson = new Gson();
				String resourcesJson = cursor.getString(cursor
						.getColumnIndex("Resources"));
				// Resources is stored as a JSON string array and decoded back to String[].
				String[] resource = gson
						.fromJson(resourcesJson, String[].class);
				result.id = cursor.getLong(cursor.getColumnIndex("Id"));
				result.CreateTime = CommonUtils.GetCSharpDate(cursor
						.getString(cursor.getColumnIndex("CreateTime")));
				result.Creator = cursor.getString(cursor
						.getColumnIndex("Creator"));
				result.Modifier = cursor.getString(cursor
						.getColumnIndex("Modifier"));
				result.ModifyTime = CommonUtils.GetCSharpDate(cursor
						.getString(cursor.getColumnIndex("ModifyTime")));
				result.TaskContent = cursor.getString(cursor
						.getColumnIndex("TaskContent"));
				result.TaskCreateTime = CommonUtils.GetCSharpDate(cursor
						.getString(cursor.getColumnIndex("TaskCreateTime")));
				result.TaskEndTime = CommonUtils.GetCSharpDate(cursor
						.getString(cursor.getColumnIndex("TaskEndTime")));
				result.TaskFeedback = cursor.getString(cursor
						.getColumnIndex("TaskFeedback"));
				result.TaskId = cursor.getString(cursor
						.getColumnIndex("TaskId"));
				result.TaskInvoker = cursor.getString(cursor
						.getColumnIndex("TaskInvoker"));
				result.TaskStatus = cursor.getString(cursor
						.getColumnIndex("TaskStatus"));
				result.UserId = cursor.getString(cursor
						.getColumnIndex("UserId"));
				result.RecordId = cursor.getString(cursor
						.getColumnIndex("RecordId"));
				result.TaskInvokerName = cursor.getString(cursor
						.getColumnIndex("TaskInvokerName"));
				result.Resources = resource;
				result.flag = cursor.getInt(cursor.getColumnIndex("Flag"));
				tasklist.add(result);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				dbHelper.closeCursor(cursor);
			}
		}
		ArrayList<ExecutedTaskResult> listcompleted = new ArrayList<ExecutedTaskResult>();
		// Keeps only rows whose read flag is 0, the same condition the query applies.
		for (ExecutedTaskResult result : tasklist) {
			if (result.flag == 0) {
				listcompleted.add(result);
			}
		}
		// Posting the result keeps the adapter update on the main thread even when this method
		// runs on a worker thread.
		Message msg = new Message();
		msg.what = MSG_GETDATA_SUCCEED;
		msg.obj = listcompleted;
		myhandle.sendMessage(msg);
	}

}
