/*
 * Exercises the settings screen's entries. Log-out must clear the stored user, the static uid and
 * the cart count, and open log-in. Contact, help and about are checked down to the pages they
 * load. Feedback is sent to the stub server. The open helper clicks an entry and returns the
 * intent it started, which the tests turn into the next screen. fetch reads a loaded URL so the
 * content served is checked, not just the address.
 */
package com.pelritra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.AboutActivity;
import com.pelritra.activity.FeedBackActivity;
import com.pelritra.activity.HelpActivity;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.activity.SettingActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Each test builds this before calling open, which reads it.
	 */
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/**
	 * Returns the intent the click started, or null when it started none.
	 */
	private Intent open(int entry) {
		setting.findViewById(entry).performClick();
		return shadowOf(setting).getNextStartedActivity();
	}

	private static String fetch(String url) throws Exception {
		// Both the stream and the Scanner are closed by try-with-resources, even when reading
		// throws.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void logOutForgetsTheUserAndOpensLogIn() throws Exception {
		// Logged in first, so the button reads its log-out label and there is state to clear.
		AppHost.logIn();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Button button = (Button) setting.findViewById(R.id.logoutbutton);
		assertEquals("注销", button.getText().toString());
		Intent next = open(R.id.logoutbutton);

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(setting.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(app.getSharedPreferences("USER_INFO", 0).getBoolean("loginstate", true));
		assertFalse(app.getSharedPreferences("USER_INFO", 0).contains("uname"));
		assertNull(MyLoderApplication.uid);
		// Looks among every broadcast sent during the test for the cart-count clear action.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.pelritra.tea.clearshopcarnum".equals(i.getAction())));
	}

	@Test
	public void callHelpAndAbout() throws Exception {
		// Not logged in: none of these entries needs a user.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent call = open(R.id.contactusentance);
		assertEquals(Intent.ACTION_DIAL, call.getAction()); // no CALL_PHONE grant needed
		assertEquals("tel:000-00000000", call.getDataString());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open(R.id.helpentance)).setup().get();
		String helpUrl = shadowOf((WebView) help.findViewById(R.id.helpwebview)).getLastLoadedUrl();
		assertEquals(help.getString(R.string.helpwapurl), helpUrl);
		// The page served at that URL must contain the forgotten-password text.
		assertTrue(fetch(helpUrl).contains("忘记密码"));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(R.id.aboutentance)).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.currentversiontext)).getText().toString());
		about.findViewById(R.id.aggreebutton).performClick();
		RedirectActivity agreement = Robolectric
				.buildActivity(RedirectActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		String agreeUrl = shadowOf((WebView) agreement.findViewById(R.id.redirectwebview)).getLastLoadedUrl();
		assertEquals(about.getString(R.string.agreeurl), agreeUrl);
		assertTrue(fetch(agreeUrl).contains("用户协议"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		AppHost.logIn();
		// kept returns the server's live list kept under 1, so it grows as feedback is stored. Its
		// length is taken before sending.
		JSONArray kept = ShopServer.start().kept(1, "feedback");
		int before = kept.length();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, open(R.id.feedbackentance))
				.setup().get();
		((EditText) feedback.findViewById(R.id.feedbackedit)).setText("Pu er 100% 好喝, 送货 也快");
		feedback.findViewById(R.id.feedbackbutton).performClick();
		AppHost.waitFor("sent", feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, kept.length());
		// The new entry sits at index before, the first slot after the older ones. Its content
		// must match exactly, including the %, the spaces and the mixed scripts.
		assertEquals("Pu er 100% 好喝, 送货 也快", kept.getJSONObject(before).getString("content"));
	}
}
