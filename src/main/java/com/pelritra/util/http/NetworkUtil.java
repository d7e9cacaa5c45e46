/*
 * Asks the ConnectivityManager for the active network and reports whether it is connected,
 * treating a missing service or no active network as offline.
 */
package com.pelritra.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a request is sent.
 */
public class NetworkUtil {

	/**
	 * True when the system has an active network and it is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
