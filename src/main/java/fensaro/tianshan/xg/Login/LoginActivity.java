/*
 * Login screen. It sends the user name and password as URL-encoded query parameters in a Volley
 * GET, reads the integer code from the JSON reply, and posts the outcome to a Handler as a message
 * id. On success it stores the user id and name in Property and makes sure the user's OffLineData
 * row exists. It then schedules the repeating track-upload broadcast, opens Homepage and finishes.
 * On failure the progress dialog closes and a toast explains why; errMsg is set before the failure
 * message is posted.
 */
package fensaro.tianshan.xg.Login;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.Homepage;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.Constants;
import fensaro.tianshan.xg.util.JsonUtil;
import fensaro.tianshan.xg.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends ActivityEx {

	private EditText mUserName;
	private EditText mPassword;

	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome first closes the progress dialog that Login opened.
			closeProgressDialog();
			switch (msg.what) {
			case Constants.LOGIN_SUCCESS:
				// Must run before anything updates OffLineData by user id, because an update on a
				// missing row changes nothing.
				initOffLineData();
				// Uses the application context because the alarm and its request outlive this
				// activity, which finishes right after.
				startTrackAlarm(getApplicationContext());
				startActivity(new Intent(LoginActivity.this, Homepage.class));
				finish();
				break;
			case Constants.USERNAME_FALSE:
				showToast(getString(R.string.username_false));
				break;
			case Constants.PASSWORD_WRONG:
				showToast(getString(R.string.password_wrong));
				break;
			// The response or error callback set errMsg just before posting this message.
			case Constants.MSG_GET_DATA_FAIL:
				showToast(errMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mUserName = (EditText) findViewById(R.id.userName);
		mPassword = (EditText) findViewById(R.id.password);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}
		});
	}

	private void Login() {
		String url;
		try {
			// Both fields are URL-encoded, so characters such as & or spaces cannot break the
			// query.
			url = CommonFunc.GetServer(this) + Constant_URL.LOGIN + "userName="
					+ URLEncoder.encode(mUserName.getText().toString(), "UTF-8") + "&password="
					+ URLEncoder.encode(mPassword.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run. If it did, it
			// would return before any dialog is shown.
			return;
		}
		// Shown only after the URL is built, so the early return above leaves no dialog open.
		showProgressDialog(R.string.logging_in);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String json = response.toString();
						// Reads the code by key from the reply text. A code that matches none of
						// the known constants falls to the default branch.
						switch (JsonUtil.GetJsonInt(json, "code")) {
						case Constant_URL.NORMAL:
							// Written to Property before the success message is posted, so the
							// handler's database and alarm calls see the new user id.
							Property.UserId = JsonUtil.GetJsonString(json, "UserId");
							Property.UserName = JsonUtil.GetJsonString(json, "UserName");
							myhandle.sendEmptyMessage(Constants.LOGIN_SUCCESS);
							break;
						case Constant_URL.EXP_LOGIN_USERNAME_ER:
							myhandle.sendEmptyMessage(Constants.USERNAME_FALSE);
							break;
						case Constant_URL.EXP_LOGIN_PASSWORD_ER:
							myhandle.sendEmptyMessage(Constants.PASSWORD_WRONG);
							break;
						default:
							errMsg = getString(R.string.exp_interface);
							myhandle.sendEmptyMessage(Constants.MSG_GET_DATA_FAIL);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley routes network failures, timeouts, HTTP errors and non-JSON
						// bodies here. All of them show the same connection message.
						errMsg = getString(R.string.exp_connect);
						myhandle.sendEmptyMessage(Constants.MSG_GET_DATA_FAIL);
					}
				});
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 离线数据按用户保存, 先保证有当前用户这一行
	 */
	private void initOffLineData() {
		ContentValues values = new ContentValues();
		values.put("Id", Property.UserId);
		DBHelper dbHelper = new DBHelper(this);
		try {
			// CONFLICT_IGNORE keeps an existing row and its cached data on repeat logins. Only a
			// user's first login adds a row, with empty data columns.
			dbHelper.getWritableDatabase().insertWithOnConflict("OffLineData", null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 按服务器配置的间隔(秒)定时发送 uploadWatchTrack 广播, 巡检时主页据此上传位置
	 */
	private static void startTrackAlarm(final Context context) {
		String url = CommonFunc.GetServer(context) + Constant_URL.KEEPWATCH_TRACKINTERVAL;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						long interval;
						try {
							// The config value is in seconds; for example, "30" becomes 30000 ms.
							// A missing or non-numeric value throws NumberFormatException, is
							// logged, and no alarm is set.
							interval = Long.parseLong(JsonUtil.GetJsonString(response.toString(), "GetConfigResult")) * 1000;
						} catch (NumberFormatException e) {
							LogUtil.e("轨迹上传间隔无效:" + response);
							return;
						}
						// Request code 0 and flags 0 give the same PendingIntent on a later login.
						// setRepeating then replaces the earlier alarm instead of adding a second
						// one.
						PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("uploadWatchTrack"), 0);
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// RTC_WAKEUP wakes the device. The first broadcast fires one interval from
						// now and then repeats every interval.
						am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pi);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e("获取轨迹上传间隔失败:" + error);
					}
				});
		RequestManager.getRequestQueue().add(request);
	}
}
