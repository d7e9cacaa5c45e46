/*
 * Covers quick registration from the log-in screen against the stub server. Step one takes a phone
 * and the SMS code the server recorded in AccountApi.sent. Step two, built from the intent step
 * one started, takes a name, a password and the agreement box. The happy path checks every place
 * registration must leave its mark: the toast, USER_INFO, the PersonalCenterFragment flag, the
 * server's user record and the account history. A second test checks that an empty code is refused
 * locally.
 */
package com.pelritra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelritra.AppHost;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.RegistActivity;
import com.pelritra.activity.RegistStepTwoActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;

import stubserver.AccountApi;
import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/** The log-in screen's 快速注册 opens the first step. */
	private static RegistActivity openRegist() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.fastregist).performClick();
		return Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Sets the text straight on the EditText, with no key events.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerWithSmsCodeThenNameAndPasswordLogsIn() throws Exception {
		// A fresh server id gives a phone no earlier user has, e.g. id 7 gives 13700000007.
		String phone = String.format("137%08d", ShopServer.start().newId());
		// The static flag is cleared first so the assertion below proves that registration set it.
		PersonalCenterFragment.isUpdated = false;
		RegistActivity one = openRegist();
		type(one, R.id.phoneedit, phone);
		Button getCode = (Button) one.findViewById(R.id.getcodebutton);
		getCode.performClick();
		AppHost.waitFor("the code sent", () -> getCode.getText().toString().endsWith("s后可重新获取"));
		type(one, R.id.verifyedit, AccountApi.sent.get(phone));
		one.findViewById(R.id.registbutton).performClick();
		// Step one finishing marks the code as checked. Only then is its started intent, for step
		// two, available.
		AppHost.waitFor("the code checked", one::isFinishing);

		RegistStepTwoActivity two = Robolectric
				.buildActivity(RegistStepTwoActivity.class, shadowOf(one).getNextStartedActivity()).setup().get();
		type(two, R.id.accountedit, "新茶友" + phone);
		type(two, R.id.passwdedit, "abc123");
		type(two, R.id.repasswordedit, "abc123");
		((CheckBox) two.findViewById(R.id.agreecheck)).setChecked(true);
		two.findViewById(R.id.registbutton).performClick();
		AppHost.waitFor("registered", two::isFinishing);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Mode 0 is Context.MODE_PRIVATE, the same file OwnUser.logIn writes.
		SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
		assertTrue(info.getBoolean("loginstate", false));
		assertTrue(PersonalCenterFragment.isUpdated);
		assertEquals(phone, info.getString("phone", null));
		// MyLoderApplication.uid must now be the new user's id, so it finds the server record
		// holding the typed name.
		assertEquals("新茶友" + phone, ShopServer.start().users.get(MyLoderApplication.uid).getString("uname"));
		// Registration must also leave the phone as the top entry of ACCOUNT_HISTORY.
		assertEquals(phone, RuntimeEnvironment.getApplication().getSharedPreferences("ACCOUNT_HISTORY", 0)
				.getString("top", null));
	}

	@Test
	public void emptyCodeIsToldAndNothingSent() throws Exception {
		RegistActivity one = openRegist();
		type(one, R.id.phoneedit, "13700000000");
		// No code was typed. The toast is asserted at once, with no wait, so the refusal has to
		// happen without a network call.
		one.findViewById(R.id.registbutton).performClick();
		assertEquals("请输入正确的手机号和验证码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());
		assertFalse(one.isFinishing());
	}
}
