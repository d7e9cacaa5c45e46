/*
 * Holds a global, mutable network flag that starts as true; receiving a broadcast changes nothing.
 */
package com.pelritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkReceiver extends BroadcastReceiver {

	public static boolean isNetWorkEnabled = true;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
