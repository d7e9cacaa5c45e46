/*
 * Checks the two places the app shows web content. The redirect screen, opened from about's
 * agreement button, loads the agreement URL and closes on its return icon. The community tab of
 * MainActivity loads its URL, and back key presses go into the web history before they close the
 * activity.
 */
package com.pelritra.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelritra.AppHost;
import com.pelritra.activity.AboutActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.tea.R;

/** The web page screen and the community tab. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void webPageScreenLoadsTheLinkAndCloses() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.aggreebutton).performClick();
		RedirectActivity page = Robolectric.buildActivity(RedirectActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.agreeurl),
				shadowOf((WebView) page.findViewById(R.id.redirectwebview)).getLastLoadedUrl());
		page.findViewById(R.id.returnicon).performClick();
		// The return icon finishes the screen at once, with no wait.
		assertTrue(page.isFinishing());
	}

	@Test
	public void communityTabShowsTheSiteAndBackStepsThroughIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab's views appear only after loading, so the test waits for one before
		// switching tabs.
		AppHost.waitFor("home tab", () -> main.findViewById(R.id.teanewsentance) != null);
		main.findViewById(R.id.radio_teacommity).performClick();
		// The web view is found only once the community tab has been attached.
		AppHost.waitFor("community tab", () -> main.findViewById(R.id.webview) != null);
		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview));
		assertEquals(main.getString(R.string.teacommunityurl), web.getLastLoadedUrl());
		// setCanGoBack sets what the shadow reports. With history, back must call goBack once and
		// leave the activity open; without history, the next back finishes it.
		web.setCanGoBack(true);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(main.isFinishing());
		web.setCanGoBack(false);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
