/*
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt here). WeChat counts as installed
 * with one signed-in user. sendReq(SendAuth.Req) answers as WeChat does: it has WeChat's server
 * (the stand-in server's /sns/stub_authorize) issue a fresh code for that user, then starts the
 * app's <package>.wxapi.WXEntryActivity with the answer; handleIntent turns that intent back into
 * the SendAuth.Resp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {
	private static final String AUTHORIZE_URL = "https://api.weixin.qq.com/sns/stub_authorize";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext(), appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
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
			final String state = ((SendAuth.Req) req).state;
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					String code = null;
					try {
						code = new JSONObject(get(AUTHORIZE_URL + "?appid=" + Uri.encode(appId))).getString("code");
					} catch (Exception e) {
						code = null;
					}
					final String issued = code;
					main.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("wx_command", "sendauth");
							intent.putExtra("wx_code", issued);
							intent.putExtra("wx_state", state);
							intent.putExtra("wx_err_code", issued == null ? BaseResp.ERR_COMM : BaseResp.ERR_OK);
							context.startActivity(intent);
						}
					});
				}
			}).start();
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !"sendauth".equals(intent.getStringExtra("wx_command"))) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = intent.getStringExtra("wx_code");
			resp.state = intent.getStringExtra("wx_state");
			resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
