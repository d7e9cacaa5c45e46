// Stand-in for the Alipay SDK's PayTask (Alipay payment): pays nothing; pay answers "cancelled by the user" (6001) unless a test calls setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paidForTest;

	/**
	 * For tests only: true makes pay answer paid (resultStatus 9000); false, the default, makes it
	 * answer cancelled by the user (6001).
	 */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * The activity is ignored; the real PayTask uses it to show Alipay's payment flow.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Answers in the form resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	/**
	 * No Alipay account is known on this device.
	 */
	public boolean checkAccountIfExist() {
		return false;
	}
}
