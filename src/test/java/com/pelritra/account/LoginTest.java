/*
 * Checks logging in from the settings screen. A correct password finishes LoginActivity with
 * result 4, fills USER_INFO and the static uid, sends both broadcasts, and lets the next login
 * screen offer the account. A wrong password or a failed reply leaves the screen open and stores
 * nothing.
 */
package com.pelritra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.pelritra.AppHost;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.SettingActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/** The settings' 登陆 button while logged out opens the log-in screen. */
	private LoginActivity openLogin() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.logoutbutton).performClick();
		// getNextStartedActivity only reads the recorded intent; buildActivity then creates the
		// screen from it.
		Intent next = shadowOf(setting).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private static void logIn(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.useraccountedit)).setText(account);
		((EditText) login.findViewById(R.id.userpasswordedit)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
	}

	@Test
	public void logInKeepsProfileAndOffersTheAccountNextTime() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, "13800000001", "123456");
		// isFinishing becomes true once the server reply has been handled and the activity has
		// ended itself.
		AppHost.waitFor("login", login::isFinishing);

		assertEquals(4, shadowOf(login).getResultCode());
		SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
		assertTrue(info.getBoolean("loginstate", false));
		assertEquals("茶友", info.getString("uname", null));
		assertEquals("13800000001", info.getString("phone", null));
		assertEquals(Integer.valueOf(1), MyLoderApplication.uid);
		List<String> sent = new ArrayList<String>();
		// Every broadcast sent during the test is collected, so their order does not matter, only
		// that both actions appear.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.contains("com.pelritra.service.USER_LOGIN_SUCCESS"));
		assertTrue(sent.contains("com.pelritra.tea.updateshopcarnum"));

		// A fresh LoginActivity with no intent must prefill the last account on its own.
		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
		EditText account = (EditText) again.get().findViewById(R.id.useraccountedit);
		assertEquals("13800000001", account.getText().toString());
		// Clearing the field first lets the last assertion prove that picking the history row
		// filled it again.
		account.setText("");
		again.windowFocusChanged(true);
		again.get().findViewById(R.id.accountspinnericon).performClick();
		// The popup is found through the application's shadow, since it is not part of the
		// activity's view tree.
		ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.accountspinnerlist);
		// Position 0 is clicked, which here is the account logged in above.
		history.performItemClick(null, 0, 0);
		assertEquals("13800000001", account.getText().toString());
	}

	@Test
	public void wrongPasswordIsToldAndNothingKept() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, "13800000001", "654321");
		// The test waits on the toast rather than on finishing, since a refused login keeps the
		// screen open.
		AppHost.waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0)
				.getBoolean("loginstate", false));
		assertNull(MyLoderApplication.uid);

		// The failNext entry is set before the second attempt, which uses the correct password and
		// then ends in the JSON EXCEPTION toast instead of a login.
		ShopServer.start().failNext.put("user/login", 500);
		logIn(login, "13800000001", "123456");
		AppHost.waitFor("the bad reply told", () -> "JSON EXCEPTION".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}
}
