/*
 * Runs once per process, before any activity. It initialises the ImageLoader singleton with
 * default settings and restores the login state from shared preferences into the static uid.
 */
package com.pelritra.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object. It sets up the image loader that every list uses and keeps the id of
 * the logged-in user.
 */
public class MyLoderApplication extends Application {
	/**
	 * Id of the logged-in user, or null when logged out. LoginActivity and RegistStepTwoActivity
	 * set it, the logout screens set it back to null.
	 */
	public static Integer uid;

	@Override
	public void onCreate() {
		super.onCreate();
		// displayImage throws until the loader is initialised, so this must run before any screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// A login is saved in USER_INFO ("loginstate" true plus the int "uid"); logging out clears
		// those keys, so a restart brings back the same state.
		SharedPreferences pf = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		// contains is checked as well, because getInt would otherwise return 0 for a missing key
		// and make a logged-out state look like user 0.
		if (pf.getBoolean("loginstate", false) && pf.contains("uid")) {
			uid = pf.getInt("uid", 0);
		} else {
			uid = null;
		}
	}
}
