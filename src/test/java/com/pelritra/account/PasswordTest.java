/*
 * Drives both password paths through the real screens against the stub server. One path is the
 * forgotten password from the log-in screen: SMS code, then a new password. The other is the
 * change from settings while logged in. Each screen is built from the intent its predecessor
 * started, and every network step is awaited with AppHost.waitFor before the next action. Success
 * is proved by the password field of the user's own server record changing.
 */
package com.pelritra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.pelritra.AppHost;
import com.pelritra.activity.FindPasswordActivity;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.ModifyPassword;
import com.pelritra.activity.ModifyPasswordActivity;
import com.pelritra.activity.SettingActivity;
import com.pelritra.tea.R;

import stubserver.AccountApi;
import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/**
	 * Sets the text straight on the EditText, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		JSONObject user = OwnUser.make();
		String phone = user.getString("phone");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.findpwdback).performClick();
		FindPasswordActivity find = Robolectric
				.buildActivity(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(find, R.id.phoneedit, phone);
		Button getCode = (Button) find.findViewById(R.id.getcodebutton);
		getCode.performClick();
		// The code button switching to its countdown label is taken as the sign that the code
		// request returned, so the code recorded in AccountApi.sent can be read next.
		AppHost.waitFor("the code sent", () -> getCode.getText().toString().endsWith("s后可重新获取"));
		type(find, R.id.verifyedit, AccountApi.sent.get(phone));
		find.findViewById(R.id.nextstep).performClick();
		// The find screen finishing marks the code as accepted, and the reset screen it started is
		// read on the next line.
		AppHost.waitFor("the code checked", find::isFinishing);

		ModifyPassword reset = Robolectric.buildActivity(ModifyPassword.class, shadowOf(find).getNextStartedActivity())
				.setup().get();
		type(reset, R.id.passwordedit, "newtea1");
		type(reset, R.id.repasswordedit, "newtea1");
		reset.findViewById(R.id.confirm).performClick();
		AppHost.waitFor("reset", reset::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// user is the object the server holds, so this reads the password the server stored.
		assertEquals("newtea1", user.getString("password"));
	}

	@Test
	public void passwordIsChangedWhileLoggedIn() throws Exception {
		JSONObject user = OwnUser.logIn();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.pwdmodifyentance).performClick();
		ModifyPasswordActivity change = Robolectric
				.buildActivity(ModifyPasswordActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		type(change, R.id.oldpasswordedit, "123456");
		type(change, R.id.passwordedit, "greentea");
		type(change, R.id.repasswordedit, "greentea");
		// failNext makes the next updatePassword call fail with 500. The first confirm must show
		// the network error and leave the screen open, and the second confirm, with no failure
		// queued, must succeed.
		ShopServer.start().failNext.put("user_info/updatePassword", 500);
		change.findViewById(R.id.confirm).performClick();
		AppHost.waitFor("the failure told", () -> "无法连接到网络".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress dialog must be dismissed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(change.isFinishing());
		change.findViewById(R.id.confirm).performClick();
		AppHost.waitFor("changed", change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("greentea", user.getString("password"));
	}
}
