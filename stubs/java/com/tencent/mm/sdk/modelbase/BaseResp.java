/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt here): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_COMM = -1;

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;
}
