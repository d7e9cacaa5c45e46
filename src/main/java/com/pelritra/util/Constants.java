/*
 * Holds the application ID as a shared string constant.
 */
package com.pelritra.util;

public class Constants {

	 // APP_ID 替换为你的应用从官方网站申请到的合法appID
	public static final String APP_ID = "YOUR_APP_ID";
}
