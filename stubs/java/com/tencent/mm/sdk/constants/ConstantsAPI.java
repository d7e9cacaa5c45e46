// Stand-in for the WeChat SDK's ConstantsAPI: the command numbers that tell request and response kinds apart.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}
