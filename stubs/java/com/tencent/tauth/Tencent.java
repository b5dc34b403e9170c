/*
 * Stand-in for the QQ SDK's Tencent (a sign-in service, not rebuilt here). QQ counts as installed
 * with one signed-in user, QQ_OPENID: login completes at once with that user's openid and a fresh
 * access token, as QQ does after the user agrees.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	/** The one QQ user signed in on this device. */
	public static final String QQ_OPENID = "QQ0000000000000000000000000001";

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token.getAccessToken() != null;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		token.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		token.setOpenId(QQ_OPENID);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", token.getOpenId());
			response.put("access_token", token.getAccessToken());
			response.put("expires_in", 7776000);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		listener.onComplete(response);
		return 0;
	}

	public void logout(Context context) {
		token.setAccessToken(null);
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Login has already answered its listener, so no activity result is QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
