/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt here). WeChat counts as installed
 * with one signed-in user. sendReq(SendAuth.Req) answers as WeChat does after the user agrees: it
 * makes a fresh authorization code and starts the app's <package>.wxapi.WXEntryActivity with it;
 * handleIntent turns that intent back into the SendAuth.Resp, with the error code that WeChat puts
 * in "wx_err_code" when the user declines (no code then).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext());
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("wx_command", "sendauth");
			intent.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !"sendauth".equals(intent.getStringExtra("wx_command"))) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = intent.getStringExtra("wx_code");
			resp.errCode = intent.getIntExtra("wx_err_code", 0);
			handler.onResp(resp);
			return true;
		}
	}
}
