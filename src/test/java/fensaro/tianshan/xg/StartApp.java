/*
 * Runs the app end to end under Robolectric against the local HTTP service: it starts the service,
 * signs in through the login page, and pumps the main looper until the home page has made its
 * requests. It then prints the home page's labels and counts and saves a PNG of the window. The
 * service is stopped in the finally block, so it shuts down even when sign-in fails and the method
 * returns early.
 */
package fensaro.tianshan.xg;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

/**
 * 启动命令(README): 启动服务替身, 从启动页登录, 打印主页内容并截图到 target/homepage.png
 * mvn -q test -Dtest=StartApp -Duser=zhangsan -Dpassword=123456 [-Dport=8080]
 * 类名不以Test结尾, 所以 mvn test 不会运行它
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 picks a free port. Only a port other than 8080 is written into the app's server
		// preference, so with 8080 the app keeps whatever server setting it already has.
		StandInService service = StandInService.start(Integer.getInteger("port", 8080));
		if (service.port() != 8080) {
			TestSupport.pointServerAt(service.port());
		}
		try {
			ActivityController<Homepage> controller = TestSupport.signIn(System.getProperty("user", "zhangsan"),
					System.getProperty("password", "123456"));
			if (controller == null) {
				System.out.println("登录未成功, 登录页提示: " + ShadowToast.getTextOfLatestToast());
				return;
			}
			final Homepage home = controller.get();
			// 登录、轨迹间隔和三个数量请求都到达后, 再等数量结果返回
			TestSupport.idleUntil(() -> service.requests().size() >= 5);
			final long until = System.currentTimeMillis() + 1000;
			// A condition that depends only on time turns idleUntil into a fixed pump of about one
			// second, in 10 ms steps.
			TestSupport.idleUntil(() -> System.currentTimeMillis() > until);
			System.out.println("用户: " + text(home, R.id.txtUserName) + "    时间: " + text(home, R.id.current_time));
			System.out.println("巡检状态: " + text(home, R.id.patrol_status) + "    [" + text(home, R.id.begin_patrol) + "]");
			System.out.println("[" + text(home, R.id.patrol_task) + "] 数量 "
					+ count(home, "mPatrolTaskNum", R.id.patrol_task, R.drawable.home_task));
			System.out.println("[" + text(home, R.id.btn_emergency_task) + "] 数量 "
					+ count(home, "mEmergencyTaskNum", R.id.btn_emergency_task, R.drawable.home_urgenttask) + "    提醒图标: "
					+ (home.findViewById(R.id.notify_icon).getVisibility() == View.VISIBLE ? "显示" : "隐藏"));
			System.out.println("[" + text(home, R.id.patrol_event) + "] 数量 "
					+ count(home, "mPatrolEventNum", R.id.patrol_event, R.drawable.home_event));
			System.out.println("[" + text(home, R.id.btn_data_manage) + "] [" + text(home, R.id.btn_watchtrack_upload) + "] ["
					+ text(home, R.id.emergency_task) + "] [" + text(home, R.id.log_off) + "]");
			View root = home.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/homepage.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("截图: target/homepage.png");
		} finally {
			service.stop();
		}
	}

	private static String text(Homepage home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** 主页取到的数量, 以及图标上是否画了数字 */
	private static String count(Homepage home, String field, int id, int icon) throws Exception {
		// Reads the private field by name, so a rename fails here with NoSuchFieldException. The
		// value is concatenated, so a null count prints as null.
		Field f = Homepage.class.getDeclaredField(field);
		f.setAccessible(true);
		// 画了数字的图标不再是资源里的图片
		boolean drawn = ((TextView) home.findViewById(id)).getCompoundDrawables()[1]
				.getConstantState() != home.getResources().getDrawable(icon).getConstantState();
		return f.get(home) + (drawn ? " (图标上已标数字)" : "");
	}
}
