/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt here): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String openId;
}
