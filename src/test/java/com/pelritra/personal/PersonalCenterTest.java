/*
 * Checks the personal centre in both login states. While logged out, the header shows the login
 * prompt and the favourites entry only shows a toast. After logging in through LoginActivity, the
 * header shows the user's name and the profile entry opens PersonalInfoActivity.
 */
package com.pelritra.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.account.OwnUser;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.PersonalInfoActivity;
import com.pelritra.tea.R;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	private static String text(Centre c, int id) {
		return ((TextView) c.main.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutEntriesSaySoAndALogInShowsTheUser() throws Exception {
		// make() creates an account but does not log in, so the centre opens logged out.
		JSONObject user = OwnUser.make();
		Centre centre = new Centre();
		assertEquals("您还未登录", text(centre, R.id.usernamehint));
		assertEquals("登录/注册", text(centre, R.id.username));
		centre.main.findViewById(R.id.myinstoreentance).performClick();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		// Nothing was started, which shows the logged-out entry only warns.
		assertNull(shadowOf(centre.main).getNextStartedActivity());

		LoginActivity login = centre.open(R.id.username, LoginActivity.class);
		((EditText) login.findViewById(R.id.useraccountedit)).setText(user.getString("phone"));
		((EditText) login.findViewById(R.id.userpasswordedit)).setText("123456");
		login.findViewById(R.id.loginbutton).performClick();
		AppHost.waitFor("login", login::isFinishing);
		// The header is checked after a pause and resume of MainActivity, which is what returning
		// from the login screen would cause.
		centre.app.pause().resume();
		assertEquals("欢迎您", text(centre, R.id.usernamehint));
		assertEquals(user.getString("uname"), text(centre, R.id.username));
		// The profile entry now starts its screen, because the user is logged in.
		centre.open(R.id.personalinfoentance, PersonalInfoActivity.class);
	}
}
