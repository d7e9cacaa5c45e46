// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI handle; WeChat pay answers unpaid unless a test calls setPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	static volatile boolean paidForTest;

	/**
	 * For tests only: true makes WeChat pay answer paid (errCode 0); false, the default, makes it
	 * answer cancelled by the user (errCode -2).
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Both factories ignore appId and checkSignature, which the WeChat SDK uses.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}
}
