/*
 * Home screen of the patrol app. It shows the user name and a clock, opens the task, event,
 * emergency, data and manual upload screens, and switches a patrol session on and off. Starting a
 * patrol starts the location client, posts a start request whose answer stores a watch id, and
 * registers a receiver that uploads the latest fix on each "uploadWatchTrack" broadcast; stopping
 * undoes these steps. Background threads, network callbacks and the timer set fields such as
 * counts or errMsg and then post a code to myhandle, which updates the views. mStartPatrol decides
 * which branch the patrol button, back key and log-off button take.
 */
package fensaro.tianshan.xg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import fensaro.tianshan.xg.Data.WatchTrack;
import fensaro.tianshan.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.tianshan.xg.EmergencyTask.UnExecutedTask;
import fensaro.tianshan.xg.Login.LoginActivity;
import fensaro.tianshan.xg.Net.Constant;
import fensaro.tianshan.xg.Net.NetConnectCheck;
import fensaro.tianshan.xg.Patrol.PatrolTask;
import fensaro.tianshan.xg.Patrol.PatrolTaskTabActivity;
import fensaro.tianshan.xg.PatrolDataManage.NetworkConnectChangedReceiver;
import fensaro.tianshan.xg.PatrolDataManage.PatrolDataManageActivity;
import fensaro.tianshan.xg.PatrolEvent.PatrolEvent;
import fensaro.tianshan.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.tianshan.xg.Report.AddWatchTracksPoint;
import fensaro.tianshan.xg.map.MyLocationListener;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.BottomNavigationBar;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.CommonUtils;
import fensaro.tianshan.xg.util.LogUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Homepage extends ActivityEx implements View.OnClickListener, View.OnTouchListener {

	final boolean USE_OFFLINE_MAP = true;

	/**
	 * Value returned by onKeyDown. It is cleared at the start of every key event, and the exit
	 * dialog's buttons set it again after the key event has already returned.
	 */
	private boolean exitApp = false;
	private Context mContext;
	private NetConnectReceiver netReceiver;
	private NetworkConnectChangedReceiver netChangeReceiver; // 网络连接状态
	private PatrolTrackReceiver ptReceiver; // 上传位置
	int bottomBarHeight;
	int screenHeight;
	int screenWidth;
	int statusbarHeight;
	int titlebarHeight;
	int viewPagerHeight;
	private TextView txtUserName;
	private TextView mPatrolStatus;
	private TextView mBpbtn;
	GridView mGrid;
	private PatrolTaskReceiver patroltaskReceiver; // 新巡检任务通知
	private EmergencyReceiver emergencyReceiver; // 新紧急任务通知
	private PatrolEventReceiver patrolEventReceiver; // 巡检事件通知
	/**
	 * Message codes for myhandle. The start and stop success codes share one branch that redraws
	 * the patrol button from mStartPatrol, so the screen shows whatever state the response left
	 * behind.
	 */
	private final int MSG_START_PATROL_SUCCEED = 0;
	private final int MSG_START_PATROL_FAIL = 1;
	private final int MSG_STOP_PATROL_SUCCEED = 2;
	private final int MSG_STOP_PATROL_FAIL = 3;
	private final int MSG_UPLOAD_WATCHTRACK_SUCCEED = 4;
	private final int MSG_UPLOAD_WATCHTRACK_FAIL = 5;
	private final int MSG_NO_NETWORK = 6;
	private final int MSG_UPDATE_PATROLTASK_NOTIFY = 7;
	private final int MSG_UPDATE_EMERGENCY_NOTIFY = 8;
	private final int MSG_UPDATE_PATROLEVENT_NOTIFY = 9;
	/**
	 * Posted every six seconds by MyTimeTask to refresh the clock text.
	 */
	private final int CURRENT_TIME = 10;

	/**
	 * True while a patrol session runs. It is flipped, not assigned, in four places: the start
	 * response, the stop response, the local stop when no watch id is stored, and the offline
	 * branch of StartPatrol.
	 */
	private boolean mStartPatrol = false;
	/**
	 * These three counts are written by the worker threads in onResume and read by myhandle once
	 * each thread posts its code.
	 */
	private int mPatrolTaskNum;
	private int mPatrolEventNum;
	private int mEmergencyTaskNum;
	private Timer timer;
	private MyTimeTask myTimeTask;

	private TextView txtCurrTime;
	/**
	 * Runs on the main thread and is the single place where posted results reach the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including each clock tick. A progress dialog left open by
			// StartPatrol therefore closes at the next message of any kind.
			closeProgressDialog();
			switch (msg.what) {
			case MSG_START_PATROL_SUCCEED:
			case MSG_STOP_PATROL_SUCCEED:
				UpdatePatrolStatus();
				break;
			case MSG_START_PATROL_FAIL:
			case MSG_STOP_PATROL_FAIL:
				LogUtil.d("start or stop patrol fail!!!");
				break;
			case MSG_UPLOAD_WATCHTRACK_SUCCEED:
				LogUtil.d("----upload watch track succeed!!!");
				break;
			// On a failed upload the current coordinates are saved locally with a fresh timestamp.
			// They are read when this message is handled, so a fix that arrived in between
			// replaces the one that failed.
			case MSG_UPLOAD_WATCHTRACK_FAIL:
				LogUtil.d("----upload watch track fail!!!");
				showToast(errMsg);
				WatchTrack mReport = new WatchTrack();
				mReport.userId = Property.UserId;
				mReport.longitude = Double.toString(mLongitude);
				mReport.latitude = Double.toString(mLatitude);
				mReport.dt = CommonUtils.getCurDateSerializer();
				WatchTrack.AddWatchTrack(Homepage.this, mReport);
				break;
			case MSG_UPDATE_PATROLTASK_NOTIFY:
				updataPatrolTaskIcon(mPatrolTaskNum);
				break;
			case MSG_UPDATE_EMERGENCY_NOTIFY:
				// Same show/hide rule as EmergencyReceiver: the notify icon is visible only for a
				// positive count.
				ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
				if (mEmergencyTaskNum > 0) {
					nofityBtn.setVisibility(View.VISIBLE);
				} else {
					nofityBtn.setVisibility(View.GONE);
				}
				updataEmergencyTaskIcon(mEmergencyTaskNum);
				break;
			case MSG_UPDATE_PATROLEVENT_NOTIFY:
				updataPatrolEventIcon(mPatrolEventNum);

				break;
			case MSG_NO_NETWORK:
				showToast(errMsg);
				break;
			case CURRENT_TIME:
				txtCurrTime.setText(CommonUtils.getCurrentDateTime());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created in onCreate but started only when a patrol begins, so fixes arrive only during a
	 * patrol.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Only GPS, network and offline fixes update the stored coordinates. Any other result clears
	 * isLocated, and PatrolTrackReceiver then skips uploads until a usable fix arrives.
	 */
	public BDLocationListener myListener = new MyLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			super.onReceiveLocation(location);
			// Closes the dialog that StartPatrol opened, because the first fix after start can
			// arrive before any handler message.
			closeProgressDialog();
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation) {
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				isLocated = true;
			} else {
				isLocated = false;
				showToast("获取定位失败,请检查网络,Gps状态");
			}
		}

	};
	private long exitTime = 0;
	private boolean isLocated = false;
	private double mLongitude;
	private double mLatitude;

	/**
	 * Order matters here. The layout must be set before initview looks up views, and the location
	 * client must exist before initLocation applies options to it and before StartPatrol uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_homepage);
		mContext = this;
		initview();
		getData();
		regNetworkConnectChangedReceiver(); // 网络连接状态
		regNetConnectReceiver();
		regPatrolTaskReceiver();
		regEmergencyReceiver();
		regPatrolEventReceiver();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明
																		// LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
		updateCurrentTime();
	}

	/**
	 * Meant to run once per activity. Java's Timer throws IllegalStateException when the same
	 * TimerTask instance is scheduled a second time.
	 */
	private void updateCurrentTime() {
		if (null == timer) {
			timer = new Timer();
		}
		if (null == myTimeTask) {
			myTimeTask = new MyTimeTask();
		}
		// No initial delay and a 6000 ms period. Ticks fire at 0 s, 6 s, 12 s and so on, on the
		// timer's own thread.
		timer.schedule(myTimeTask, 0, 6000);
	}

	/**
	 * On each resume with network, three threads each fetch one count and post their own code.
	 * They may finish in any order because each writes a separate field. Without network the
	 * badges keep their earlier values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				public void run() {

					mPatrolTaskNum = PatrolTask.checkPatrolTaskMsg(mContext);
					myhandle.sendEmptyMessage(MSG_UPDATE_PATROLTASK_NOTIFY);
				}
			}.start();
			new Thread() {
				public void run() {

					mEmergencyTaskNum = UnExecutedTask.checkEmergencyMsg(mContext);
					myhandle.sendEmptyMessage(MSG_UPDATE_EMERGENCY_NOTIFY);
				}
			}.start();
			new Thread() {
				public void run() {
					mPatrolEventNum = PatrolEvent.checkPatrolEventMsg(mContext);
					myhandle.sendEmptyMessage(MSG_UPDATE_PATROLEVENT_NOTIFY);
				}
			}.start();
		}
	}

	/**
	 * Releases what onCreate set up: its five receivers, the location client and the clock timer.
	 * After cancel() no further CURRENT_TIME messages are posted.
	 */
	protected void onDestroy() {
		unRegNtChangedReceiver();
		unRegNcReceiver();
		unRegPatrolTaskReceiver();
		unRegEmergencyReceiver();
		unRegPatrolEventReceiver();
		mLocationClient.stop();
		timer.cancel();
		super.onDestroy();
	};

	/**
	 * Copies the bundled raw resource to a fixed path on external storage in a worker thread. If
	 * the directory is missing, the copy happens only when mkdirs succeeds. If the directory
	 * exists, the file is copied again on every create.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				File desPath = new File("/mnt/sdcard/supermap/sqlite");
				if (!desPath.exists()) {
					if (desPath.mkdirs()) {
						CommonUtils.copyFile(getApplicationContext(), R.raw.tianchishuju,
								"/mnt/sdcard/supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
					}
				} else {
					CommonUtils.copyFile(getApplicationContext(), R.raw.tianchishuju,
							"/mnt/sdcard/supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
				}
			}
		}.start();
	}

	/**
	 * Registration happens each time a patrol starts and must be paired with unRegReceiver when it
	 * stops. unRegReceiver drops the instance, so a second stop, such as a retry after a failed stop
	 * answer, unregisters nothing.
	 */
	private void regReceiver() {
		// Keeps the existing instance if there is one, so registering again after a stop reuses no
		// stale object, because unRegReceiver nulls the field.
		if (null == ptReceiver)
			ptReceiver = new PatrolTrackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("uploadWatchTrack");
		registerReceiver(ptReceiver, filter);
	}

	private void unRegReceiver() {
		if (ptReceiver != null) {
			unregisterReceiver(ptReceiver);
			ptReceiver = null;
		}
	}

	/**
	 * Listens for the system Wi-Fi and connectivity actions. NetworkConnectChangedReceiver handles
	 * them.
	 */
	private void regNetworkConnectChangedReceiver() {
		if (null == netChangeReceiver)
			netChangeReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netChangeReceiver, filter);
	}

	private void unRegNtChangedReceiver() {
		if (netChangeReceiver != null)
			unregisterReceiver(netChangeReceiver);
	}

	/**
	 * These actions are app-defined strings and do not come from the system. Whatever sends them
	 * must use exactly these names.
	 */
	private void regNetConnectReceiver() {
		if (null == netReceiver)
			netReceiver = new NetConnectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("networkconnect");
		filter.addAction("networkdisconnect");
		registerReceiver(netReceiver, filter);
	}

	private void unRegNcReceiver() {
		if (netReceiver != null)
			unregisterReceiver(netReceiver);
	}

	/**
	 * Always creates a fresh receiver, unlike the network receivers. This is correct only because
	 * onCreate is the single caller.
	 */
	private void regPatrolTaskReceiver() {
		patroltaskReceiver = new PatrolTaskReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("newPatrolTask");
		registerReceiver(patroltaskReceiver, filter);
	}

	private void unRegPatrolTaskReceiver() {
		if (patroltaskReceiver != null)
			unregisterReceiver(patroltaskReceiver);
	}

	private void regEmergencyReceiver() {
		emergencyReceiver = new EmergencyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("newEmergencyTask");
		registerReceiver(emergencyReceiver, filter);
	}

	private void unRegEmergencyReceiver() {
		if (emergencyReceiver != null)
			unregisterReceiver(emergencyReceiver);
	}

	private void regPatrolEventReceiver() {
		patrolEventReceiver = new PatrolEventReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("newPatrolEvent");
		registerReceiver(patrolEventReceiver, filter);
	}

	private void unRegPatrolEventReceiver() {
		if (patrolEventReceiver != null)
			unregisterReceiver(patrolEventReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Back and home are not passed to super.onKeyDown. A dialog is shown instead, so leaving the
	 * screen goes through the exit dialog, which resets Property first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		exitApp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

			if (mStartPatrol) {
				showStopPatrlAlart();
			} else {
				showExitAlert();
			}

		} else {
			// Every other key keeps the default handling and returns its result.
			exitApp = super.onKeyDown(keyCode, event);
		}
		return exitApp;
	}

	/**
	 * Only informs the user. Its OK button does nothing, so the patrol has to be stopped through
	 * the patrol button or the bottom bar before leaving.
	 */
	private void showStopPatrlAlart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.information);
		builder.setMessage(R.string.please_stop_patrol);
		builder.setTitle(R.string.Prompt);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Exit resets the shared session data in Property and finishes this screen. Cancel only clears
	 * exitApp.
	 */
	public void showExitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.exit);
		builder.setMessage(R.string.ConfirmExit);
		builder.setTitle(R.string.Prompt);
		builder.setPositiveButton(R.string.Exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp = true;
				Property.Reset(Homepage.this);
				finish();
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp = false;
			}
		});
		builder.create().show();
	}

	private void initview() {
		// Shows the stored user name when one is set. Otherwise the layout's default text stays.
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		if (Property.UserName != null)
			txtUserName.setText(Property.UserName);

		txtCurrTime = (TextView) findViewById(R.id.current_time);
		txtCurrTime.setText(CommonUtils.getCurrentDateTime());

		// 右侧紧急任务
		Button mETbtn = (Button) findViewById(R.id.emergency_task);
		mETbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, EmergencyTaskTabActivity.class);
				startActivity(intent);
			}
		});
		// 注销按钮
		Button mLogOffBtn = (Button) findViewById(R.id.log_off);
		// While a patrol runs this shows the same blocking alert as the back key. Otherwise
		// confirming resets Property and opens LoginActivity before finishing, whereas the exit
		// dialog only finishes.
		mLogOffBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mStartPatrol) {
					showStopPatrlAlart();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Homepage.this);
					builder.setIcon(R.drawable.exit);
					builder.setMessage(R.string.ConfirmExit);
					builder.setTitle(R.string.Prompt);
					builder.setPositiveButton(R.string.Exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Property.Reset(Homepage.this);
							Intent intent = new Intent(Homepage.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
					builder.setNegativeButton(R.string.Cancel, null);
					builder.setCancelable(true);
					builder.create().show();
				}
			}
		});
		// 中间巡检状态
		mPatrolStatus = (TextView) findViewById(R.id.patrol_status);
		// 开始巡检
		mBpbtn = (TextView) findViewById(R.id.begin_patrol);
		// The same button both starts and stops a patrol. StartPatrol picks the branch from
		// mStartPatrol.
		mBpbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartPatrol();
			}
		});
		// 巡检任务
		TextView mPtbtn = (TextView) findViewById(R.id.patrol_task);
		mPtbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, PatrolTaskTabActivity.class);
				startActivity(intent);
			}
		});
		// 巡检事件
		TextView mPebtn = (TextView) findViewById(R.id.patrol_event);
		mPebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, PatrolEventTabActivity.class);
				startActivity(intent);
			}
		});
		// 紧急任务
		TextView mBsbtn = (TextView) findViewById(R.id.btn_emergency_task);
		mBsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, EmergencyTaskTabActivity.class);
				startActivity(intent);
			}
		});
		// 数据管理器
		TextView mDmbtn = (TextView) findViewById(R.id.btn_data_manage);
		mDmbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, PatrolDataManageActivity.class);
				startActivity(intent);
			}
		});
		// 手动上传轨迹点
		TextView mWtbtn = (TextView) findViewById(R.id.btn_watchtrack_upload);
		mWtbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Homepage.this, AddWatchTracksPoint.class);
				startActivity(intent);
			}
		});
		// 底部导航栏请求停止巡检时调用
		BottomNavigationBar.setIStopPatrol(new BottomNavigationBar.IStopPatrol() {

			@Override
			public void StopPatrol() {
				new Thread() {
					public void run() {
						if (mStartPatrol) {
							StopPatrolWork(true);
							unRegReceiver();
						}
					};
				}.start();

			}
		});
	}

	/**
	 * Sends userId and a timestamp. A success response flips mStartPatrol and stores
	 * BeginWatchResult, which StopPatrolWork later sends as watchId. A failure only posts the fail
	 * code and leaves mStartPatrol as it was.
	 */
	private void StartPatrolWork() {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", Property.UserId);
			params.put("dt", CommonUtils.getCurDateSerializer());
			String url = CommonFunc.GetServer(this) + Constant.START_PATROL;
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobj) {
							mStartPatrol = !mStartPatrol;
							LogUtil.i(" start patrol task successful");
							try {
								// If the key is missing, the exception is logged and the previous
								// BeginWatchResult stays in place.
								Property.BeginWatchResult = jsonobj.getString("BeginWatchResult");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							myhandle.sendEmptyMessage(MSG_START_PATROL_FAIL);
						}
					});

			// Volley runs the request asynchronously, so this method returns before either
			// listener fires.
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * needUpdate decides whether the outcome is posted to myhandle at all. Both callers shown here
	 * pass true.
	 */
	private void StopPatrolWork(final boolean needUpdate) {

		try {
			JSONObject params = new JSONObject();
			params.put("watchId", Property.BeginWatchResult);
			params.put("dt", CommonUtils.getCurDateSerializer());
			String url = CommonFunc.GetServer(this) + Constant.STOP_PATROL;
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonobj) {
							mStartPatrol = !mStartPatrol;
							LogUtil.i(" stop patrol task successful");
							try {
								// Stored as an int, unlike the start result, which is stored as a
								// string.
								Property.EndWatchResult = jsonobj.getInt("EndWatchResult");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (needUpdate) {
								myhandle.sendEmptyMessage(MSG_STOP_PATROL_SUCCEED);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (needUpdate) {
								myhandle.sendEmptyMessage(MSG_STOP_PATROL_FAIL);
							}

						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * x and y are longitude and latitude, as PatrolTrackReceiver passes them. The timestamp is the
	 * send time, not the fix time.
	 */
	private void PatrolTrackUpload(final double x, final double y) {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", Property.UserId);
			params.put("x", x);
			params.put("y", y);
			params.put("dt", CommonUtils.getCurDateSerializer());
			String url = CommonFunc.GetServer(this) + Constant.PATROL_TRACK;
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonobj) {
							LogUtil.i(" upload watch track successful ");
							try {
								// The result value is read but never used. A missing key is only
								// logged and the upload still counts as a success.
								jsonobj.getInt("AddWatchTrackResult");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("testtest", "上传了一个位置-Longitude:" + x + ", Latitude:" + y);
							myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_SUCCEED);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// Set before posting so that the handler's toast shows this text.
							errMsg = getString(R.string.exp_connect);
							myhandle.sendEmptyMessage(MSG_UPLOAD_WATCHTRACK_FAIL);

						}
					});
			RequestManager.getRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("testtest", e.toString());
		}
	}

	// 更新巡检状态 开始或停止巡检
	private void UpdatePatrolStatus() {

		// Reads mStartPatrol after a response has flipped it. A running patrol shows the finish
		// text, end icon and yellow status; otherwise it shows the start text, start icon and
		// black status.
		if (mStartPatrol) {
			mBpbtn.setText(getString(R.string.finish_patrol));
			mBpbtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_patrol_end),
					null, null);
			mPatrolStatus.setText(getString(R.string.patroling_status));
			mPatrolStatus.setTextColor(Color.YELLOW);

		} else {
			mBpbtn.setText(getString(R.string.start_patrol));
			mBpbtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.home_patrol_start), null, null);
			mPatrolStatus.setText(getString(R.string.patrol_status_no_start));
			mPatrolStatus.setTextColor(Color.BLACK);
		}
		mBpbtn.invalidate();
	}

	// 开始或停止巡检
	private void StartPatrol() {
		showProgressDialog(R.string.start_patrol);
		if (NetConnectCheck.isConnect(this)) {
			new Thread() {
				public void run() {
					if (!mStartPatrol) {
						if (!mLocationClient.isStarted())
							mLocationClient.start();
						StartPatrolWork();
						regReceiver();
					} else {
						if (mLocationClient.isStarted())
							mLocationClient.stop();
						// Empty means no start response has stored a watch id, for example after
						// an offline start. The stop then happens only locally: flip, unregister,
						// and post a success code to redraw.
						if (Property.BeginWatchResult.equals("")) {
							mStartPatrol = !mStartPatrol;
							unRegReceiver();
							myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
						} else {
							StopPatrolWork(true);
							unRegReceiver();
						}
					}
				};
			}.start();
		} else {
			if (!mStartPatrol) {
				mLocationClient.start();
				regReceiver();
			} else {
				unRegReceiver();
				mLocationClient.stop();
			}
			mStartPatrol = !mStartPatrol;
			errMsg = getString(R.string.exp_notconnect);
			// The success code redraws the button for the new state and the second code shows the
			// offline toast. The handler processes them in that order.
			myhandle.sendEmptyMessage(MSG_START_PATROL_SUCCEED);
			myhandle.sendEmptyMessage(MSG_NO_NETWORK);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Decoded resources are immutable. copy(ARGB_8888, true) returns a mutable bitmap that can be
	 * handed on for modification.
	 */
	private Bitmap getBitmapFromResources(Context mContext, int drawableId) {

		Resources res = mContext.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, drawableId);
		// modify the bitmap to be mutable
		bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		return bmp;
	}

	// 设置巡检任务数量图标
	private void updataPatrolTaskIcon(int patrolTaskNum) {
		if (patrolTaskNum == 0) {
			TextView mPtbtn = (TextView) findViewById(R.id.patrol_task);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_task), null,
					null);
		} else if (patrolTaskNum > 0) {
			Bitmap btImg = CommonFunc.AddNum2Img(getBitmapFromResources(mContext, R.drawable.home_task),
					patrolTaskNum);
			TextView mPtbtn = (TextView) findViewById(R.id.patrol_task);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), btImg), null, null);
		}
	}

	// 设置紧急任务数量图标
	private void updataEmergencyTaskIcon(int emergencyTaskNum) {
		if (emergencyTaskNum == 0) {
			TextView mPtbtn = (TextView) findViewById(R.id.btn_emergency_task);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.home_urgenttask), null, null);
		} else if (emergencyTaskNum > 0) {
			Bitmap btImg = CommonFunc.AddNum2Img(getBitmapFromResources(mContext, R.drawable.home_urgenttask),
					emergencyTaskNum);
			TextView mPtbtn = (TextView) findViewById(R.id.btn_emergency_task);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), btImg), null, null);
		}
	}

	// 设置巡检事件数量图标
	private void updataPatrolEventIcon(int patrolEventNum) {
		if (patrolEventNum == 0) {
			TextView mPtbtn = (TextView) findViewById(R.id.patrol_event);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_event),
					null, null);
		} else if (patrolEventNum > 0) {
			Bitmap btImg = CommonFunc.AddNum2Img(getBitmapFromResources(mContext, R.drawable.home_event),
					patrolEventNum);
			TextView mPtbtn = (TextView) findViewById(R.id.patrol_event);
			mPtbtn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), btImg), null, null);
		}
	}

	// 初始化定位
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll"); // 可选，默认gcj02，设置返回的定位结果坐标系
		int span = 1000;
		option.setScanSpan(span); // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true); // 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true); // 可选，默认false,设置是否使用gps
		option.setLocationNotify(true); // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true); // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false); // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false); // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}

	// 巡检事件通知
	private class PatrolEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int mPatrolEventNum = intent.getExtras().getInt("patroleventnum");
			updataPatrolEventIcon(mPatrolEventNum);
		}
	}

	// 紧急任务通知
	private class EmergencyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int mEmergencyTaskNum = intent.getExtras().getInt("emergencytasknum");
			ImageView nofityBtn = (ImageView) findViewById(R.id.notify_icon);
			if (mEmergencyTaskNum > 0) {
				nofityBtn.setVisibility(View.VISIBLE);
			} else {
				nofityBtn.setVisibility(View.GONE);
			}
			updataEmergencyTaskIcon(mEmergencyTaskNum);
		}
	}

	// 巡检任务通知
	private class PatrolTaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int mPatrolTaskNum = intent.getExtras().getInt("patroltasknum");
			updataPatrolTaskIcon(mPatrolTaskNum);
		}

	}

	// 网络连接和断开通知
	public class NetConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("networkconnect")) {
				System.out.println("----net connect!!!----");
			} else {
				System.out.println("----net disconnect!!!----");
			}
		}
	}

	// 上传位置广播通知
	public class PatrolTrackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLocationClient.isStarted() && isLocated == true) {
				PatrolTrackUpload(mLongitude, mLatitude);
			}
		}
	}

	// 定时更新当前时间
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			myhandle.sendEmptyMessage(CURRENT_TIME);
		}
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {

		}
	};
}
