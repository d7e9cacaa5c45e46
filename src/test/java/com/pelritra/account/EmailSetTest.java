/*
 * Drives binding an email from the personal info screen. The test clicks the email row, builds the
 * activity that was requested for a result, asks for a code, and enters the code AccountApi
 * recorded. It then checks that the user record, the returned result, the info screen and the
 * USER_INFO preferences all carry the new address.
 */
package com.pelritra.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.EmailSetActivity;
import com.pelritra.activity.PersonalInfoActivity;
import com.pelritra.tea.R;

import stubserver.AccountApi;

@RunWith(RobolectricTestRunner.class)
public class EmailSetTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void emailIsBoundWithTheCodeMailed() throws Exception {
		JSONObject user = OwnUser.logIn();
		// Building the address from the uid keeps it distinct for each user.
		String email = "tea" + user.getInt("uid") + "@example.com";
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.emaillayout).performClick();
		// The requested intent is replayed into a real EmailSetActivity, since Robolectric records
		// start requests without starting them.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		EmailSetActivity set = Robolectric.buildActivity(EmailSetActivity.class, started.intent).setup().get();
		((EditText) set.findViewById(R.id.emailedit)).setText(email);
		Button getCode = (Button) set.findViewById(R.id.getemailcodebutton);
		getCode.performClick();
		// The button switching to its countdown text shows the code request has returned, so
		// AccountApi.sent holds the code.
		AppHost.waitFor("the code mailed", () -> getCode.getText().toString().endsWith("s后可重新获取"));
		((EditText) set.findViewById(R.id.verifyedit)).setText(AccountApi.sent.get(email));
		set.findViewById(R.id.nextstep).performClick();
		AppHost.waitFor("bound", set::isFinishing);
		assertEquals(email, user.getString("email"));

		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Robolectric does not pass results back on its own, so the test hands EmailSetActivity's
		// result to the info screen before checking its label.
		shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		assertEquals(email, ((TextView) info.findViewById(R.id.uemail)).getText().toString());
		assertEquals(email, RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0)
				.getString("email", null));
	}
}
