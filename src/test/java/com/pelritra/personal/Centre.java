/*
 * Builds MainActivity with Robolectric, switches it to the personal-centre tab and waits until the
 * profile entry exists. Tests then call open() to click an entry and build the screen that click
 * started, so each test goes through the app's own navigation instead of creating screens
 * directly.
 */
package com.pelritra.personal;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;

import com.pelritra.AppHost;
import com.pelritra.activity.MainActivity;
import com.pelritra.tea.R;

/** The personal-centre tab as the app opens it, and the screens its entries start. */
class Centre {

	final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity main = app.get();

	Centre() throws Exception {
		main.findViewById(R.id.radio_percentalcenter).performClick();
		AppHost.waitFor("the personal centre", () -> main.findViewById(R.id.personalinfoentance) != null);
		// Clears the activities started while the tab was set up, so the getNextStartedActivity()
		// call in open() returns the entry's own start and not an earlier one.
		shadowOf(main).clearNextStartedActivities();
	}

	/** Clicks the entry and builds the screen it starts. */
	<T extends Activity> T open(int entry, Class<T> screen) {
		main.findViewById(entry).performClick();
		// The intent that was recorded becomes the intent of the activity built next, so the new
		// screen receives the same extras the app put in it.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}
