/*
 * Robolectric tests that reach the completed emergency-task list by signing in and tapping through
 * the homepage and tab screens. They check paging, pull-to-refresh, offline and failure handling,
 * the task detail screen and date parsing. A local HTTP service from TestSupport runs for each
 * test, and asked() counts its recorded request lines to prove which pages were fetched. The
 * default time zone is pinned to Asia/Shanghai so displayed times stay stable, and it is restored
 * afterwards. openList() must run first in a test because it sets the list field the other helpers
 * use.
 */
package fensaro.tianshan.xg.EmergencyTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import fensaro.tianshan.xg.Data.DBHelper;
import fensaro.tianshan.xg.Data.ExecutedTaskResult;
import fensaro.tianshan.xg.Homepage;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.TestSupport;
import fensaro.tianshan.xg.util.CommonUtils;
import fensaro.tianshan.xg.util.Constants;
import fensaro.tianshan.xg.util.PullRefreshListView;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTaskTest {
	/**
	 * Request prefix for the user's completed-task pages; adding "1&" or "2&" selects one page,
	 * and the trailing ampersand keeps page 1 from also matching page 10.
	 */
	private static final String PAGE = "GetExecutedTaskByUserId?userId=1001&pageIndex=";
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInService service;
	private PullRefreshListView list;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		service = TestSupport.startService();
	}

	@After
	public void tearDown() {
		service.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void listShowsPageOneFromTableAndLoadsNextPage() {
		ActivityController<EmergencyTaskCompletedActivity> c = openList();
		assertEquals(1, asked(PAGE + "1&pageSize=10"));
		// Rows only exist as child views after layout, so the list is laid out tall before the
		// first row is read.
		View first = layOutTall().getChildAt(0);
		assertEquals("消防通道占用清理", text(first.findViewById(R.id.task_content)));
		assertEquals("指挥中心", text(first.findViewById(R.id.task_publisher)));
		assertEquals("2024-05-12 10:00", text(first.findViewById(R.id.task_finish_time)));
		assertEquals("E1003", taskAt(9));
		loadMore();
		// Twelve rows means page two added two tasks to the first ten.
		assertTrue(TestSupport.idleUntil(() -> list.getCount() == 12));
		assertEquals(1, asked(PAGE + "2&pageSize=10"));
		assertEquals("E1001", taskAt(11));
		c.pause().resume(); // 同一页再读一次, 不重复
		// Pausing and resuming fetches page two a second time, and the unchanged count of 12 shows
		// the repeated rows are not appended twice.
		assertTrue(idleDone(() -> asked(PAGE + "2&") == 2));
		assertEquals(12, list.getCount());
	}

	@Test
	public void pullToRefreshRereadsTableAndRestartsPaging() {
		openList();
		loadMore();
		assertTrue(TestSupport.idleUntil(() -> list.getCount() == 12));
		// Flag 1 on a row in the local table hides it from the list, which the refresh below must
		// pick up.
		new DBHelper(app).execSQL("update Emergencytask set Flag = 1 where TaskId = 'E1012'");
		// Each entry is an action and a y coordinate that also serves as the event time. y goes
		// from 5 to 305, a 300 px drag that clears the 60 dp threshold at any density below 5.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 305 } };
		for (int[] p : pull) // 从第一行按下, 下拉300 px
			list.dispatchTouchEvent(MotionEvent.obtain(0, p[1], p[0], 100, p[1], 0));
		assertTrue(TestSupport.idleUntil(() -> list.getCount() == 11));
		// There are still two page requests in total, so the refresh re-read the local table
		// without fetching, leaving 12 - 1 = 11 rows.
		assertEquals(2, asked(PAGE));
		loadMore();
		assertTrue(idleDone(() -> asked(PAGE) == 3));
		// The next load asks for page 2 a second time, showing that the refresh reset paging to
		// page 1.
		assertEquals(2, asked(PAGE + "2&"));
	}

	@Test
	public void offlineShowsTableWithToastAndFailedRequestShowsError() {
		ActivityController<EmergencyTaskCompletedActivity> c = openList();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, resuming keeps the ten cached rows, shows the no-connection
		// toast and makes no new page request.
		shadowOf(cm).setActiveNetworkInfo(null);
		c.pause().resume();
		assertTrue(idleDone(() -> "当前没有网络连接".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(10, list.getCount());
		assertEquals(1, asked(PAGE));
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back but the service stopped, the request fails, the error toast
		// appears and the list is emptied to zero rows.
		service.stop();
		c.pause().resume();
		assertTrue(idleDone(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, list.getCount());
	}

	@Test
	public void rowTapMarksTaskReadAndShowsItWithPhotosAndVideos() {
		ActivityController<EmergencyTaskCompletedActivity> c = openList();
		// Tapping the first row starts the detail screen and drops that task from the list, from
		// 10 rows to 9.
		layOutTall().getChildAt(0).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(EmergencyTaskInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(TestSupport.idleUntil(() -> list.getCount() == 9)); // Flag 1, 不在列表里

		Activity info = Robolectric.buildActivity(EmergencyTaskInfoActivity.class, intent).setup().get();
		assertEquals("2024-05-12 09:00", text(info.findViewById(R.id.task_time)));
		assertEquals("2024-05-12 10:00", text(info.findViewById(R.id.task_finish_time)));
		assertEquals("指挥中心", text(info.findViewById(R.id.task_publisher)));
		assertEquals("消防通道占用清理", text(info.findViewById(R.id.task_content)));
		EditText feedback = info.findViewById(R.id.feedbackContent);
		assertEquals("通道已清理，附现场照片和视频", text(feedback));
		assertFalse(feedback.isEnabled());
		GridView photos = info.findViewById(R.id.camera_grid), videos = info.findViewById(R.id.video_grid);
		// Waits until the photo file was fetched, then checks that the resource request keyed by
		// the task id was also sent.
		assertTrue(TestSupport.idleUntil(() -> service.requests().contains("GET /files/photo1.jpg")));
		assertTrue(service.requests().contains("GET /Scenic_host/TransferService.svc/GetResources?associationID=E1012"));
		assertEquals(1, photos.getCount()); // clip.mp4 在视频里, note.txt 不显示
		assertEquals(1, videos.getCount());
		info.findViewById(R.id.btnReturn).performClick();
		assertTrue(info.isFinishing());

		c.pause().resume(); // 再读第1页, 已读的任务保持 Flag 1
		// After the page-one re-read, the read task stays hidden and the next task becomes the
		// first row.
		assertTrue(idleDone(() -> asked(PAGE + "1&") == 2));
		assertEquals(9, list.getCount());
		assertEquals("E1011", taskAt(0));
	}

	@Test
	public void infoToastsOnUnreadableAnswerOrFailedRequest() {
		ExecutedTaskResult task = new ExecutedTaskResult();
		task.TaskId = "E1012";
		// The detail screen gets a task that carries only its id through the
		// "intent_emergency_task" extra.
		Intent intent = new Intent(app, EmergencyTaskInfoActivity.class).putExtra("intent_emergency_task", task);
		// server() repoints the stored server address, so the next request hits a path that
		// answers with plain text instead of JSON.
		server("files/note.txt?"); // 200, 回答是一段文字而不是JSON
		Robolectric.buildActivity(EmergencyTaskInfoActivity.class, intent).setup();
		// Waiting on the toast count, not only its text, keeps this toast apart from the one the
		// second screen shows with the same message.
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		server("none/"); // 404
		Robolectric.buildActivity(EmergencyTaskInfoActivity.class, intent).setup();
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void csharpDatesParseWithOrWithoutOffsetElseNull() {
		// The offset suffix does not change the result, which is the millisecond value taken as
		// is. A negative value with a negative offset also parses, while null or any other format
		// gives null.
		assertEquals(1715479200000L, CommonUtils.GetCSharpDate("/Date(1715479200000+0800)/").getTime());
		assertEquals(1715479200000L, CommonUtils.GetCSharpDate("/Date(1715479200000)/").getTime());
		assertEquals(-1000L, CommonUtils.GetCSharpDate("/Date(-1000-0500)/").getTime());
		assertNull(CommonUtils.GetCSharpDate(null));
		assertNull(CommonUtils.GetCSharpDate("2024-05-12 10:00"));
	}

	/** 主页 -> 紧急任务 -> 标签页里的已执行任务列表, 等第1页显示 */
	private ActivityController<EmergencyTaskCompletedActivity> openList() {
		Homepage home = TestSupport.signIn("zhangsan", "123456").get();
		home.findViewById(R.id.btn_emergency_task).performClick();
		Intent tabIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(EmergencyTaskTabActivity.class.getName(), tabIntent.getComponent().getClassName());
		TabActivity tab = Robolectric.buildActivity(EmergencyTaskTabActivity.class, tabIntent).setup().get();
		// The list screen is built from the content intent registered for the "completed" tab, and
		// its list is stored in the field read by layOutTall, loadMore and taskAt.
		Intent content = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("completed")).getContentAsIntent();
		ActivityController<EmergencyTaskCompletedActivity> c = Robolectric
				.buildActivity(EmergencyTaskCompletedActivity.class, content).setup();
		list = c.get().findViewById(R.id.list);
		assertTrue(TestSupport.idleUntil(() -> list.getCount() == 10));
		return c;
	}

	/** 列表高到能显示所有行 */
	private PullRefreshListView layOutTall() {
		// An exact 480 x 4000 px measure and layout gives every loaded row enough height to become
		// a child view.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** 滑到最后一行停下 */
	private void loadMore() {
		// Called directly with the idle state once laid out, so the last row is visible and the
		// list's own load-more check passes.
		layOutTall().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 等条件成立且进度框已关 */
	private static boolean idleDone(BooleanSupplier cond) {
		// Also waits for the latest dialog, the progress box, to be hidden, so rows are not
		// checked while loading is still shown.
		return TestSupport.idleUntil(() -> cond.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
	}

	private void server(String path) {
		// Writes the "server" preference into the same shared file the app reads, pointing at the
		// local service port plus the given path.
		app.getSharedPreferences(Constants.SHARE_PREFERENCE_KEY, 0).edit()
				.putString("server", "http://127.0.0.1:" + service.port() + "/" + path).commit();
	}

	private int asked(String part) {
		return (int) service.requests().stream().filter(r -> r.contains(part)).count();
	}

	private String taskAt(int position) {
		return ((EmergencyTaskCompletedAdapter) list.getAdapter()).getItem(position).TaskId;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
