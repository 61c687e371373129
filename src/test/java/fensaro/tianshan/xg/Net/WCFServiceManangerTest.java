/*
 * Tests the network helper WCFServiceMananger and the homepage's connectivity receiver against the
 * local service. OpenConnect returns the response body on success. Otherwise it returns a JSON
 * object with a numeric code and a message, which the first test checks for a 404 and for a
 * refused connection.
 */
package fensaro.tianshan.xg.Net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import fensaro.tianshan.xg.TestSupport;
import fensaro.tianshan.xg.util.CommonFunc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class WCFServiceManangerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInService service;

	@Before
	public void setUp() {
		service = TestSupport.startService();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void openConnectGivesBodyOrErrorJson() throws Exception {
		WCFServiceMananger wcf = new WCFServiceMananger(app);
		// The unexecuted-task URL for user 1001 answers with two tasks.
		String url = CommonFunc.GetServer(app) + Constant_URL.UNEXECUTETASK + "1001";
		JSONObject body = new JSONObject(wcf.OpenConnect(url));
		assertEquals(2, body.getJSONArray("GetUnExecuteTaskByUserIdResult").length());
		// Errors are not thrown: a 404 returns code 1004, and stopping the service gives a refused
		// connection with code 1007, both as parseable JSON.
		JSONObject status = new JSONObject(wcf.OpenConnect(CommonFunc.GetServer(app) + "none")); // 404
		assertEquals(1004, status.getInt("code"));
		assertEquals("服务器异常", status.getString("errMsg"));
		service.stop();
		JSONObject refused = new JSONObject(wcf.OpenConnect(url));
		assertEquals(1007, refused.getInt("code"));
		assertEquals("连接错误", refused.getString("errMsg"));
	}

	@Test
	public void connectivityChangeReachesHomepageAsNetworkBroadcast() {
		TestSupport.signIn("zhangsan", "123456");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The receiver only prints, so System.out is swapped for an autoflushing buffer and
		// restored in finally even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try { // Homepage.NetConnectReceiver 只打印收到的广播
			shadowOf(cm).setActiveNetworkInfo(null);
			// Each state change is broadcast by hand and the main looper is idled, so the receiver
			// runs before the output is checked.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(printed.toString().contains("----net disconnect!!!----"));
			// Emptied so the second check sees only output from the reconnect broadcast.
			printed.reset();
			shadowOf(cm).setActiveNetworkInfo(online);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(printed.toString().contains("----net connect!!!----"));
		} finally {
			System.setOut(out);
		}
	}
}
