// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, as handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/**
	 * The command number, see ConstantsAPI.
	 */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("errCode", errCode);
	}
}
