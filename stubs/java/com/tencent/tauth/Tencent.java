// Stand-in for the QQ open SDK's Tencent (QQ share): every share completes; the listener's onComplete runs on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * The params Bundle is never read and QQ never opens here, while the QQ SDK builds the share
	 * from it.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		complete(listener);
	}

	/**
	 * Share results are already delivered by the share calls.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void complete(final IUiListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
