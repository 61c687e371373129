/*
 * Robolectric tests of the homepage shown after signing in. They cover the clock, starting and
 * stopping a patrol with and without a network, periodic track upload with a local fallback, task
 * badges, navigation buttons and the exit prompts. setUp grants fine location, starts the local
 * service and signs in before every test, and tearDown stops the service. Results are read from
 * the views, from requests the service recorded, from the static Property fields and, through
 * reflection, from private homepage and bottom-bar fields.
 */
package fensaro.tianshan.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.EcologyResources.EcologyTabActivity;
import fensaro.tianshan.xg.EmergencyTask.EmergencyTaskTabActivity;
import fensaro.tianshan.xg.Login.LoginActivity;
import fensaro.tianshan.xg.Patrol.PatrolTaskTabActivity;
import fensaro.tianshan.xg.PatrolDataManage.PatrolDataManageActivity;
import fensaro.tianshan.xg.PatrolEvent.PatrolEventTabActivity;
import fensaro.tianshan.xg.Report.AddWatchTracksPoint;
import fensaro.tianshan.xg.util.BottomNavigationBar;
import fensaro.tianshan.xg.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
	private StandInService service;
	private Application app;
	private ActivityController<Homepage> controller;
	private Homepage home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		service = TestSupport.startService();
		controller = TestSupport.signIn("zhangsan", "123456");
		home = controller.get();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private TextView view(int id) {
		return (TextView) home.findViewById(id);
	}

	private boolean hasRequest(String part) {
		// True if any recorded request line contains the fragment. Request lines include the JSON
		// body, so a fragment such as BeginWatch {"userId":"1001" matches body text too.
		return service.requests().stream().anyMatch(r -> r.contains(part));
	}

	private void clickPatrol(final String expectedText) {
		// Waits until the button label flips: "结束巡检" means a patrol is now running, and "开始巡检"
		// means it has stopped.
		view(R.id.begin_patrol).performClick();
		assertTrue(TestSupport.idleUntil(() -> expectedText.equals(view(R.id.begin_patrol).getText().toString())));
	}

	@Test
	public void showsUserAndClockThatFollowsTheTick() {
		assertEquals("张三", view(R.id.txtUserName).getText().toString());
		// Blanking the clock first means the wait only passes after a tick has rewritten it with
		// the current time.
		view(R.id.current_time).setText("");
		assertTrue(TestSupport.idleUntil(() -> CommonUtils.getCurrentDateTime().equals(view(R.id.current_time).getText().toString())));
	}

	@Test
	public void startAndStopPatrolOnlineByButtonAndByBottomBar() throws Exception {
		clickPatrol("结束巡检");
		assertTrue(hasRequest("BeginWatch {\"userId\":\"1001\""));
		assertEquals("正在巡检", view(R.id.patrol_status).getText().toString());
		assertEquals(Color.YELLOW, view(R.id.patrol_status).getCurrentTextColor());
		// The watch id must be read before stopping, since the stop request is checked against it.
		String watchId = Property.BeginWatchResult;
		clickPatrol("开始巡检");
		assertTrue(hasRequest("EndWatch {\"watchId\":\"" + watchId + "\""));
		assertEquals(1, Property.EndWatchResult);
		// Stopping also unregisters the "uploadWatchTrack" receiver.
		assertTrue(TestSupport.idleUntil(() -> !shadowOf(app).hasReceiverForIntent(new Intent("uploadWatchTrack"))));

		clickPatrol("结束巡检");
		// The bottom bar keeps its stop callback in a static field, hence get(null). Invoking it
		// must stop the patrol and send EndWatch with the new watch id.
		Field field = BottomNavigationBar.class.getDeclaredField("mIStopPatrol");
		field.setAccessible(true);
		((BottomNavigationBar.IStopPatrol) field.get(null)).StopPatrol();
		assertTrue(TestSupport.idleUntil(() -> "开始巡检".equals(view(R.id.begin_patrol).getText().toString())));
		assertTrue(hasRequest("EndWatch {\"watchId\":\"" + Property.BeginWatchResult + "\""));
	}

	@Test
	public void offlineStartSwitchesLocallyAndLaterStopSendsNoEmptyWatchId() {
		Property.BeginWatchResult = ""; // 本次登录还没有在线开始过巡检
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Starting offline shows the network toast, yet the label still switches and location
		// tracking starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickPatrol("结束巡检");
		assertEquals("网络错误,请先检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(home.mLocationClient.isStarted());
		shadowOf(cm).setActiveNetworkInfo(online);
		clickPatrol("开始巡检");
		// Waits half a second of wall time for any late request. It then checks that the label
		// stayed and that no BeginWatch or EndWatch was ever sent, so no stop went out with the
		// empty id.
		final long until = System.currentTimeMillis() + 500;
		TestSupport.idleUntil(() -> System.currentTimeMillis() > until);
		assertEquals("开始巡检", view(R.id.begin_patrol).getText().toString());
		assertTrue(!hasRequest("BeginWatch") && !hasRequest("EndWatch"));
	}

	@Test
	public void trackUploadOnAlarmAndSavedLocallyWhenUploadFails() {
		clickPatrol("结束巡检");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(87.12);
		fix.setLatitude(43.88);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// A GPS fix is fed through the location manager shadow so that a track point exists when
		// the alarm fires.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(TestSupport.idleUntil(() -> shadowOf(am).peekNextScheduledAlarm() != null));
		// Uploads repeat every 30000 ms.
		assertEquals(30000, shadowOf(am).peekNextScheduledAlarm().interval);

		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		List<JsonObject> tracks = service.tracks("1001");
		// The wait passes once the service holds one track for user 1001; its x and y carry the
		// fix's longitude and latitude.
		assertTrue(TestSupport.idleUntil(() -> tracks.size() == 0 && service.tracks("1001").size() == 1));
		assertEquals(87.12, service.tracks("1001").get(0).get("x").getAsDouble(), 1e-9);
		assertEquals(43.88, service.tracks("1001").get(0).get("y").getAsDouble(), 1e-9);

		// With the service down, the next upload fails and the point is saved to the WatchTrack
		// table, with its coordinates stored as text.
		service.stop();
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		DBHelper db = new DBHelper(app);
		assertTrue(TestSupport.idleUntil(() -> {
			Cursor c = db.exeSql("WatchTrack", new String[] { "UserId", "Longitude", "Latitude" }, null, null, null, null, null);
			boolean saved = c.moveToFirst() && "1001".equals(c.getString(0)) && "87.12".equals(c.getString(1))
					&& "43.88".equals(c.getString(2));
			c.close();
			return saved;
		}));
	}

	@Test
	public void badgesFromServiceAndBroadcastsAndFailedCountLeavesIcon() throws Exception {
		final int[] ids = { R.id.patrol_task, R.id.btn_emergency_task, R.id.patrol_event };
		// A badge counts as drawn once its icon no longer shares the resource drawable's constant
		// state.
		assertTrue(TestSupport.idleUntil(() -> badged(ids[0]) && badged(ids[1]) && badged(ids[2])));
		assertEquals(View.VISIBLE, home.findViewById(R.id.notify_icon).getVisibility());
		// Counts come from the service at start; -1 later marks a failed fetch.
		assertEquals(2, count("mPatrolTaskNum")); // W102, W103 未完成
		assertEquals(2, count("mEmergencyTaskNum"));
		assertEquals(3, count("mPatrolEventNum"));

		// Zero counts clear the patrol-task and emergency badges, five keeps the event badge, and
		// after these broadcasts the notify icon is GONE.
		home.sendBroadcast(new Intent("newPatrolTask").putExtra("patroltasknum", 0));
		home.sendBroadcast(new Intent("newEmergencyTask").putExtra("emergencytasknum", 0));
		home.sendBroadcast(new Intent("newPatrolEvent").putExtra("patroleventnum", 5));
		// Not asserted; it only lets the broadcasts be handled before the combined check below.
		TestSupport.idleUntil(() -> !badged(ids[0]));
		assertTrue(!badged(ids[0]) && !badged(ids[1]) && badged(ids[2]));
		assertEquals(View.GONE, home.findViewById(R.id.notify_icon).getVisibility());

		Drawable before = top(R.id.patrol_event);
		// With the service stopped, resuming refetches and both counts fall to -1, while the event
		// icon stays the same drawable object as before.
		service.stop();
		controller.pause().resume();
		assertTrue(TestSupport.idleUntil(() -> {
			try {
				return count("mPatrolEventNum") == -1 && count("mPatrolTaskNum") == -1;
			} catch (Exception e) {
				return false;
			}
		}));
		assertSame(before, top(R.id.patrol_event));
	}

	private Drawable top(int id) {
		return view(id).getCompoundDrawables()[1];
	}

	/** 画了数字的图标不再是资源里的图片 */
	private boolean badged(int id) {
		// Any id other than the two named ones is compared with the event image.
		int res = id == R.id.patrol_task ? R.drawable.home_task
				: id == R.id.btn_emergency_task ? R.drawable.home_urgenttask : R.drawable.home_event;
		return top(id).getConstantState() != home.getResources().getDrawable(res).getConstantState();
	}

	private int count(String name) throws Exception {
		Field field = Homepage.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(home);
	}

	@Test
	public void buttonsOpenTheirScreens() {
		int[] ids = { R.id.emergency_task, R.id.btn_emergency_task, R.id.patrol_task, R.id.patrol_event,
				R.id.btn_data_manage, R.id.btn_watchtrack_upload };
		Class<?>[] screens = { EmergencyTaskTabActivity.class, EmergencyTaskTabActivity.class,
				PatrolTaskTabActivity.class, PatrolEventTabActivity.class, PatrolDataManageActivity.class,
				AddWatchTracksPoint.class };
		// getNextStartedActivity consumes each intent, so each check sees only the screen its own
		// click started.
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals("巡检事件", title(PatrolEventTabActivity.class));
		assertEquals("数据管理", title(PatrolDataManageActivity.class));
		assertEquals("补点上传", title(AddWatchTracksPoint.class));
		assertEquals("生态资源", title(EcologyTabActivity.class));
		// The patrol-task tab screen labels its "processing" tab as pending patrol tasks.
		assertEquals("待执行巡检任务", shadowOf(shadowOf(Robolectric.buildActivity(PatrolTaskTabActivity.class).setup().get()
				.getTabHost()).getSpecByTag("processing")).getIndicatorLabel());
	}

	private String title(Class<? extends android.app.Activity> screen) {
		// Builds a fresh screen with a default intent and reads its title.
		return Robolectric.buildActivity(screen).setup().get().getTitle().toString();
	}

	@Test
	public void backAndLogOffAskFirstAndStopPatrolPromptWhilePatrolling() throws Exception {
		// Back with no patrol running asks for confirmation before exiting.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		clickPatrol("结束巡检");
		// While patrolling, both back and log-off show the stop-patrol prompt instead.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("正在巡检,请先停止巡检", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		home.findViewById(R.id.log_off).performClick();
		assertEquals("正在巡检,请先停止巡检", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickPatrol("开始巡检");

		home.findViewById(R.id.log_off).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// Confirming finishes the homepage, clears Property.UserId and opens the login screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> home.isFinishing());
		assertNull(Property.UserId);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		// After destroy, the private clock Timer must be cancelled. Scheduling on a cancelled
		// Timer throws IllegalStateException, while a successful schedule fails the test.
		Field field = Homepage.class.getDeclaredField("timer");
		field.setAccessible(true);
		try {
			((Timer) field.get(home)).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("退出后时钟仍在走");
		} catch (IllegalStateException cancelled) {
		}
	}
}
