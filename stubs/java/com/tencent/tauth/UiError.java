// Stand-in for the QQ open SDK's UiError: what went wrong, as IUiListener.onError gets it.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
