/*
 * Receives WeChat share results. onCreate builds the SDK API with the share app id and hands it
 * the launching intent, which calls back onReq or onResp on this activity. onResp maps the
 * response code to a user message and a result label.
 */
package com.pelritra.tea.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelritra.activity.Activity_Share_friends;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("WxEnryActivity", "Oncreate");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_SHARE_APP_ID", false);
		api.handleIntent(getIntent(), this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// result is only a label for the log line after the switch; it does not change what the
		// user sees.
		String result = null;

		// Every outcome shows a toast and closes the activity; only ERR_OK broadcasts
		// com.pelritra.ShareSuccess.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "errcode_success";
			Toast.makeText(this, "分享成功", 300).show();
			sendBroadcast(new Intent(Activity_Share_friends.SHARE_SUCCESS));
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "errcode_cancel";
			Toast.makeText(this, "已取消分享", 300).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "errcode_deny";
			Toast.makeText(this, "认证错误", 300).show();
			finish();
			break;
		// Every code other than the three above falls here and is reported as unknown.
		default:
			result = "errcode_unknown";
			Toast.makeText(this, "未知错误", 300).show();
			finish();
			break;
		}

		Log.i("result", "result:" + result);
	}

}
