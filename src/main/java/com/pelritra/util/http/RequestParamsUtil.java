/*
 * Builds a new RequestParams preset with the login fields c=user, a=login and from_type=2.
 */
package com.pelritra.util.http;

import com.loopj.android.http.RequestParams;

public class RequestParamsUtil {

	public static RequestParams getLoginParams() {
		RequestParams reqParams = new RequestParams();
		reqParams.put("c", "user");
		reqParams.put("a", "login");
		reqParams.put("from_type", "2");
		return reqParams;
	}
}
