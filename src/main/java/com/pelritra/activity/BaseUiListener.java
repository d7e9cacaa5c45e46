/*
 * Receives Tencent share callbacks. A completed share broadcasts SHARE_SUCCESS through the context
 * given to the constructor, which lets Activity_Share_friends close; cancel and error are only
 * logged.
 */
package com.pelritra.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener  implements IUiListener{
	/**
	 * Must be non-null, because doComplete sends the broadcast through it.
	 */
	private Context context;
	@Override
	public void onCancel() {
		showResult("onCancel", "");

	}

	@Override
	public void onComplete(Object response) {
		Log.i("onComplete", "completed   sss");

			doComplete(response);
	}

	private void doComplete(Object response) {
		Log.i("onComplete", "completed");
		context.sendBroadcast(new Intent(Activity_Share_friends.SHARE_SUCCESS));
	}

	@Override
	public void onError(UiError e) {
		showResult("onError:", "code:" + e.errorCode + ",msg:"
				+ e.errorMessage + ",detaill:" + e.errorDetail);		

	}

	public BaseUiListener(Context context) {
		this.context = context;
	}
	/**
	 * Only writes to the log; nothing is shown to the user.
	 */
	private void showResult(String base,String msg) {
		Log.i("onComplete", "String:" +base+ msg);


	}

}
