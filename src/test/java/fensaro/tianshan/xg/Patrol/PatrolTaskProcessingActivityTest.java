/*
 * Robolectric tests of the pending patrol-task screen, reached through sign-in, the homepage and
 * the "processing" tab. They cover row counts that add local completions to server counts, beacon
 * scans that complete patrol points with a ten-minute cooldown, row taps, and the startup prompts
 * for location permission, Bluetooth and the location service. setUp grants location permission
 * and enables Bluetooth; tearDown clears the simulated beacons and stops the local service.
 * Completions are read back by parsing the CompleteWatchPoint bodies the service recorded.
 * Cooldown times are seeded and read through ShareUtils, keyed by beacon address.
 */
package fensaro.tianshan.xg.Patrol;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aprilbrother.aprilbrothersdk.Beacon;
import com.aprilbrother.aprilbrothersdk.BeaconManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.EcologyResources.EcologyTabActivity;
import fensaro.tianshan.xg.Homepage;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.TestSupport;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.Constants;
import fensaro.tianshan.xg.util.ShareUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class PatrolTaskProcessingActivityTest {
	private static final String W102_A = "C4:BE:84:D1:A2:01", W103_A = "C4:BE:84:D1:A3:01", W103_B = "C4:BE:84:D1:A3:02",
			UNKNOWN = "C4:BE:84:D1:FF:01";
	private StandInService service;
	private Application app;

	@Before
	public void setUp() {
		service = TestSupport.startService();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		BeaconManager.clearSimulatedBeacons();
		service.stop();
	}

	@Test
	public void listShowsUnfinishedTasksWithLocalCountsCachedAndOffline() {
		PatrolTaskProcessingActivity a = open();
		// Rows read "name done/required"; before any local record, these come from the service
		// alone.
		assertTrue(TestSupport.idleUntil(() -> rows(a).equals(List.of("北区巡更 1/2", "湖心岛夜间巡更 0/3"))));
		// 本机完成的次数加到服务器次数上, 达到要求的任务不再显示
		finishLocally("W102", "W103");
		pull(a);
		// One local completion each: W102 reaches 1 + 1 = 2 of 2 and drops out, while W103 goes
		// from 0 to 1 of 3.
		assertTrue(TestSupport.idleUntil(() -> rows(a).equals(List.of("湖心岛夜间巡更 1/3"))));
		// Offline, a new screen still lists the same row alongside the network-error toast, so the
		// list survives without a network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PatrolTaskProcessingActivity offline = Robolectric.buildActivity(PatrolTaskProcessingActivity.class, a.getIntent()).setup().get();
		assertEquals("网络错误,请先检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("湖心岛夜间巡更 1/3"), rows(offline));
	}

	@Test
	public void beaconInRangeCompletesItsPointThenCoolsDown() {
		PatrolTaskProcessingActivity a = open();
		assertTrue(TestSupport.idleUntil(() -> rows(a).size() == 2));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.88);
		fix.setLongitude(88.13);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The completion's x and y must carry this fix's coordinates.
		shadowOf(locations()).simulateLocation(fix);
		BeaconManager.simulateBeaconInRange(beacon(W102_A, -59)); // 1 米
		scan();
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("已完成当前点巡更!")));
		JsonObject point = completions().get(0);
		// The point id is the beacon address with its colons removed.
		assertEquals("C4BE84D1A201", point.get("pointStatusId").getAsString());
		assertEquals(88.13, point.get("x").getAsDouble(), 1e-9);
		assertEquals(43.88, point.get("y").getAsDouble(), 1e-9);
		// The service now counts two rounds for W102, and its row leaves the list.
		assertEquals(2, service.watchedTimes("W102"));
		assertTrue(TestSupport.idleUntil(() -> rows(a).equals(List.of("湖心岛夜间巡更 0/3"))));
		// A completion time stored under the beacon address starts the cooldown.
		assertTrue(ShareUtils.getLong(app, W102_A, 0) > 0);
		scan();
		// Scanning again within ten minutes only shows the wait toast and sends nothing, so
		// completions stay at one.
		assertTrue(ShadowToast.showedToast("该任务已提交，请于10分钟后再次提交"));
		assertEquals(1, completions().size());
	}

	@Test
	public void scanSendsOnlyBeaconsWithinDistanceAndPastCooldown() {
		long now = System.currentTimeMillis();
		ShareUtils.putLong(app, W102_A, now - 600000); // 10分钟前: 冷却已满
		ShareUtils.putLong(app, W103_B, now - 570000); // 9分30秒前: 不足一分钟的部分不算
		PatrolTaskProcessingActivity a = open();
		assertTrue(TestSupport.idleUntil(() -> rows(a).size() == 2));
		// Counts finished CompleteWatchPoint requests on the shared request queue, so the test can
		// wait for answers, not only for sends.
		AtomicInteger answered = new AtomicInteger();
		RequestManager.getRequestQueue().addRequestFinishedListener(r -> {
			if (r.getUrl().contains("/CompleteWatchPoint"))
				answered.incrementAndGet();
		});
		BeaconManager.simulateBeaconInRange(beacon(W102_A, -59));
		BeaconManager.simulateBeaconInRange(beacon(W103_B, -59));
		BeaconManager.simulateBeaconInRange(beacon(W103_A, -86)); // 22.4米
		BeaconManager.simulateBeaconInRange(beacon(UNKNOWN, -85)); // 19.95米
		scan();
		// W103_B is still cooling down: 570000 ms counts as 9 whole minutes, so the toast says 10
		// - 9 = 1 minute.
		assertTrue(ShadowToast.showedToast("该任务已提交，请于1分钟后再次提交"));
		assertTrue(TestSupport.idleUntil(() -> answered.get() == 2));
		// Only the cooled-down W102 point and the unknown point within range were sent; the list
		// is sorted because the order of answers is not fixed.
		assertEquals(List.of("C4BE84D1A201", "C4BE84D1FF01"), sent());
		// 服务返回0: 不记冷却时间, 下次扫描再提交
		assertEquals(0L, ShareUtils.getLong(app, UNKNOWN, 0L));
		// Rescanning resends only the unknown point, making three answers in total.
		scan();
		assertTrue(TestSupport.idleUntil(() -> answered.get() == 3));
		assertEquals(List.of("C4BE84D1A201", "C4BE84D1FF01", "C4BE84D1FF01"), sent());
		// No completion of W103 reached the service: its near point was cooling down and its other
		// point was out of range.
		assertEquals(0, service.watchedTimes("W103"));
	}

	@Test
	public void rowTapOpensEcologyAndTapWithoutDataDoesNothing() {
		PatrolTaskProcessingActivity a = open();
		ListView list = a.findViewById(R.id.list);
		assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 2));
		// The second row's view is kept so it can be tapped after the list has emptied.
		View second = list.getChildAt(1);
		list.getChildAt(0).performClick();
		assertEquals(EcologyTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// One W102 record and three W103 records bring both tasks to their required counts, 2 of 2
		// and 3 of 3, so both rows go.
		finishLocally("W102", "W103", "W103", "W103");
		pull(a);
		assertTrue(TestSupport.idleUntil(() -> rows(a).isEmpty()));
		second.performClick();
		// Tapping a row with no data behind it starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void openAsksForLocationPermissionBluetoothAndLocationService() {
		shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PatrolTaskProcessingActivity a = open();
		// With both location permissions denied, only coarse location is requested.
		assertArrayEquals(new String[] { ACCESS_COARSE_LOCATION }, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		assertTrue(startedActions(a).contains(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
		// The location prompt is the red dialog, picked out among the shown dialogs by having a
		// right button.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.btn_right) != null).findFirst().get();
		assertEquals("请开启定位开关,否则无法识别蓝牙设备!", text(prompt.getWindow().getDecorView(), R.id.dialog_message));
		prompt.findViewById(R.id.btn_right).performClick();
		// startedActions drains started intents, so once the first call has consumed the Bluetooth
		// request, only the settings intent remains.
		assertEquals(List.of(Settings.ACTION_LOCATION_SOURCE_SETTINGS), startedActions(a));
	}

	/** 登录 -> 主页"巡检任务" -> 标签页 -> 待执行任务页 */
	private PatrolTaskProcessingActivity open() {
		Homepage home = TestSupport.signIn("zhangsan", "123456").get();
		home.findViewById(R.id.patrol_task).performClick();
		Intent tabs = shadowOf(home).getNextStartedActivity();
		assertEquals(PatrolTaskTabActivity.class.getName(), tabs.getComponent().getClassName());
		PatrolTaskTabActivity tab = Robolectric.buildActivity(PatrolTaskTabActivity.class, tabs).setup().get();
		// The pending-task screen is built from the content intent of the "processing" tab.
		Intent content = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("processing")).getContentAsIntent();
		return Robolectric.buildActivity(PatrolTaskProcessingActivity.class, content).setup().get();
	}

	private LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> rows(PatrolTaskProcessingActivity a) {
		ListView list = a.findViewById(R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view renders each adapter row directly, so rows are read
			// without laying out the list.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.task_name) + " " + text(row, R.id.task_times));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 从列表顶部按下, 拖过第一行下拉300像素后松手 */
	private void pull(PatrolTaskProcessingActivity a) {
		ListView list = a.findViewById(R.id.list);
		long t = SystemClock.uptimeMillis();
		// The press at y 5 is at the top of the list, and releasing at 305 makes a 300 px pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 305, 0));
	}

	/** 本机完成记录 */
	private void finishLocally(String... taskIds) {
		DBHelper db = new DBHelper(app);
		// Each id inserted gives that task one local completion; repeat an id to add more.
		for (String id : taskIds)
			db.execSQL("insert into PatrolTaskFinished (TaskId) values ('" + id + "')");
		db.close();
	}

	private static Beacon beacon(String mac, int rssi) {
		// Every argument except the address and the RSSI is fixed, so simulated beacons differ
		// only in those two.
		return new Beacon("巡更点", mac, "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 1, -59, rssi, 0);
	}

	/** 信标替身每个扫描周期报告一次 */
	private static void scan() {
		// Idles the main looper for two scan periods, so at least one full beacon report and its
		// handling take place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * Constants.IBEACON_SCAN_TIME));
	}

	/** 发给服务的 CompleteWatchPoint 的 watchPoint */
	private List<JsonObject> completions() {
		return service.requests().stream().filter(r -> r.contains("/CompleteWatchPoint")).map(r -> JsonParser
				.parseString(r.substring(r.indexOf('{'))).getAsJsonObject().getAsJsonObject("watchPoint")).collect(Collectors.toList());
	}

	/** 已提交的点(排序) */
	private List<String> sent() {
		return completions().stream().map(p -> p.get("pointStatusId").getAsString()).sorted().collect(Collectors.toList());
	}

	private static List<String> startedActions(PatrolTaskProcessingActivity a) {
		List<String> actions = new ArrayList<>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			actions.add(i.getAction());
		return actions;
	}
}
