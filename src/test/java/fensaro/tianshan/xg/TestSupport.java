/*
 * Connects a Robolectric run to the local HTTP service and drives sign-in. The server preference
 * is pointed at the service's port before any activity is built. login then fills the login form
 * and clicks, and signIn pumps the main looper until the login page finishes or shows a toast,
 * then builds the home page from the intent that page started.
 */
package fensaro.tianshan.xg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import fensaro.tianshan.xg.Login.LoginActivity;
import fensaro.tianshan.xg.util.Constants;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

/**
 * 测试辅助: 启动服务替身并把应用的服务器设置指向它, 从启动页登录
 */
public class TestSupport {

	public static StandInService startService() {
		StandInService service = StandInService.start(0);
		pointServerAt(service.port());
		return service;
	}

	public static void pointServerAt(int port) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the new base URL, with its trailing slash, is stored
		// before the caller builds an activity.
		app.getSharedPreferences(Constants.SHARE_PREFERENCE_KEY, 0).edit()
				.putString("server", "http://127.0.0.1:" + port + "/").commit();
	}

	/** 让主线程处理消息, 直到条件成立或超时 */
	public static boolean idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// This last idle runs tasks posted just as the condition became true. The return value
		// tells the caller whether the condition held before the 15 second deadline.
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** 从启动页输入用户名密码并点登录, 返回登录页 */
	public static ActivityController<LoginActivity> login(String userName, String password) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();
		((EditText) login.get().findViewById(R.id.userName)).setText(userName);
		((EditText) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** 登录成功后打开主页; 登录页没有打开主页(只有提示)时返回 null */
	public static ActivityController<Homepage> signIn(String userName, String password) {
		final ActivityController<LoginActivity> login = login(userName, password);
		idleUntil(() -> login.get().isFinishing() || ShadowToast.getLatestToast() != null);
		// getNextStartedActivity removes the intent it returns; null means the login page started
		// nothing.
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(Homepage.class, next).setup();
	}
}
