// Stand-in for WeChat itself behind IWXAPI: a request comes back to the app's own wxapi activities with its answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * sendReq starts {@code <package>.wxapi.WXEntryActivity} for a share, which always succeeds, or
 * {@code <package>.wxapi.WXPayEntryActivity} for a PayReq, which is cancelled unless
 * WXAPIFactory.setPaidForTest(true). handleIntent reads the answer back out of that intent.
 */
class StandInWXAPI implements IWXAPI {

	private static final String EXTRA_COMMAND = "wxapi_stand_in_command";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
	private static final String EXTRA_PREPAY_ID = "wxapi_stand_in_prepay_id";

	/**
	 * Kept unused until sendReq, because the app may make the handle before its activity has a
	 * context.
	 */
	private final Context context;

	StandInWXAPI(Context context) {
		this.context = context;
	}

	/**
	 * Both checks always answer true here, while the WeChat SDK registers appId with WeChat and
	 * reports whether WeChat is installed.
	 */
	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		String entry;
		Intent intent = new Intent();
		if (req instanceof PayReq) {
			entry = ".wxapi.WXPayEntryActivity";
			intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.paidForTest ? BaseResp.ErrCode.ERR_OK
					: BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
		} else if (req instanceof SendMessageToWX.Req) {
			entry = ".wxapi.WXEntryActivity";
			intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
			intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		} else {
			return false;
		}
		String packageName = context.getPackageName();
		intent.setClassName(packageName, packageName + entry);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
			return false;
		}
		BaseResp resp;
		if (intent.getIntExtra(EXTRA_COMMAND, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp payResp = new PayResp();
			payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp = payResp;
		} else {
			resp = new SendMessageToWX.Resp();
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		// Only onResp is ever called here; the WeChat SDK also passes requests coming from WeChat
		// to onReq.
		handler.onResp(resp);
		return true;
	}
}
