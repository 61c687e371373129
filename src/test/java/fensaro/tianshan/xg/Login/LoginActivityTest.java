/*
 * Robolectric tests of signing in against the local service started before each test. Good
 * credentials open the homepage and set the user id. A wrong password or an unknown user shows a
 * toast and leaves the login screen open.
 */
package fensaro.tianshan.xg.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import fensaro.tianshan.xg.Homepage;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
	public void signInOpensHomepageWithUserName() {
		Homepage home = TestSupport.signIn("zhangsan", "123456").get();
		// Property.UserId holds the id returned for the account, "1001", which later requests
		// carry.
		assertEquals("1001", Property.UserId);
		assertEquals("张三", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void wrongPasswordAndUnknownUserToastAndStay() {
		final ActivityController<LoginActivity> login = TestSupport.login("zhangsan", "000000");
		assertTrue(TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A failed sign-in shows a toast with the reason and must not finish the login screen.
		assertFalse(login.get().isFinishing());
		TestSupport.login("nobody", "123456");
		assertTrue(TestSupport.idleUntil(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast())));
	}
}
