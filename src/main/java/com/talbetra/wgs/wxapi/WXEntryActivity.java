/*
 * Receives the result of a WeChat login authorization and turns it into profile data for
 * LoginActivity. onCreate hands the launching intent to the WeChat API, which calls back onResp.
 * An approved response's code is exchanged for an access token, and that token with the openid
 * then fetches the profile. Both steps are Volley GETs whose replies reach requestCompleted under
 * their task names. A refusal or any request error closes the screen.
 */
package com.talbetra.wgs.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.draderen.activity.LoginActivity;
import com.draderen.contents.TaskName;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler, ISupportVolley<String> {

	private IWXAPI api;
	public static RequestQueue mRequestQueue;
	private String taskName;
	/**
	 * Loading dialog shown while the two requests run; it is cancelled when the profile arrives or
	 * when a request fails.
	 */
	private ProgressDialog progress;
	/** accessToken */
	private String accessToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 progress= SystemUtil.createLoadingDialog(this, "");
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp baseResp) {
		// If baseResp is not a SendAuth.Resp, the cast throws and the exception is caught. resp
		// then stays null, and the else branch closes the activity.
		SendAuth.Resp resp = null;
		try {
			resp = (SendAuth.Resp) baseResp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 用户拒绝或取消授权时没有code，直接关闭
		if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			try {
				// 请求access_token
				progress.show();
				taskName = TaskName.WEIXIN_AUTH_INFO;
				String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code="
						+ resp.code + "&grant_type=authorization_code";
				
				VolleyRequest.JSONRequestGet(taskName, mRequestQueue,
						requestUrl, this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, String params) {
		JSONObject resultObject = JSON.parseObject(params);

		if (TaskName.WEIXIN_AUTH_INFO.equals(task_name)) {
			// Kept in a field so that the later WEIXIN_GET_USER_INFO branch, which runs in a
			// separate callback, can still put it into the intent.
			accessToken = resultObject.getString("access_token");

			Toast.makeText(this, "token=" + accessToken,
					Toast.LENGTH_LONG);
			
			String openid = resultObject.getString("openid");
			try {
					// 获取用户信息
					taskName = TaskName.WEIXIN_GET_USER_INFO;
					String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ accessToken + "&openid=" + openid;
					// The constant is passed as the task name, so this reply comes back into
					// requestCompleted and matches the second branch.
					VolleyRequest.JSONRequestGet(TaskName.WEIXIN_GET_USER_INFO,
							mRequestQueue, userInfoUrl,
							WXEntryActivity.this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This is a separate if rather than an else; each reply matches only one branch as long as
		// the two task names differ.
		if (TaskName.WEIXIN_GET_USER_INFO.equals(task_name)) {
			 progress.cancel();
			String nickName = resultObject.getString("nickname");
			String openid = resultObject.getString("openid");
			String unionid = resultObject.getString("unionid");

			Toast.makeText(this, "openid=" + openid,
					Toast.LENGTH_LONG);
			Toast.makeText(this, "unionid=" + unionid,
					Toast.LENGTH_LONG);
			
			String headimgurl = resultObject.getString("headimgurl");

			Intent intent = new Intent(this, LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing LoginActivity in the
			// task rather than stacking another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("nickName", nickName);
			intent.putExtra("openid", openid);
			intent.putExtra("unionid", unionid);
			intent.putExtra("headimgurl", headimgurl);
			intent.putExtra("wxAccessToken", accessToken);
			// The flag extra marks these extras as coming from the WeChat login path.
			intent.putExtra("flag", "weixin_login");
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
		Log.d("aa", String.valueOf(task_name));
		Log.d("aa", String.valueOf(error.getMessage()));
		// Whichever of the two requests failed, the dialog is cancelled and the screen closes.
		progress.cancel();
		finish();
	}
}
