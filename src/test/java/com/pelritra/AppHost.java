/*
 * Gives the Robolectric tests one start-up call and a polling wait for work that finishes on the
 * app's threads. It also offers a shortcut that writes a logged-in user straight into preferences
 * and into the application's static uid.
 */
package com.pelritra;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelritra.application.MyLoderApplication;

import stubserver.StartApp;

/** What the tests share: the host's part of a run and waiting for the app's own threads. */
public class AppHost {

	/** The shop server stand-in, the app's data folder and the located place. */
	public static void start() throws Exception {
		StartApp.host();
	}

	/** Runs the main looper until the condition holds, as the server answers on the app's threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 50 ms sleep cap the wait at about ten seconds before the test fails
		// with the given description.
		for (int i = 0; i < 200; i++) {
			// Idling first runs the callbacks that the app's threads have posted to the main
			// looper, so the condition sees their effect.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The seed user (uid 1) logged in, as LoginActivity leaves it. */
	public static void logIn() {
		SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
				.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so activities started right after this read the logged-in
		// state.
		ed.putInt("uid", 1).putString("uname", "茶友").putString("phone", "13800000001")
				.putString("email", "").putString("head_img", "").putBoolean("loginstate", true).commit();
		MyLoderApplication.uid = 1;
	}
}
