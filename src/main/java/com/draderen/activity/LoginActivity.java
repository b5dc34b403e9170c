/*
 * Handles sign-in by phone and password, by QQ and by WeChat, and registers accounts from
 * third-party credentials. In onClick, a tap either checks the phone form and calls login, or
 * starts a QQ or WeChat authorization. QQ results come back through onActivityResult into
 * BaseUiListener, and WeChat credentials arrive as intent extras in onCreate; both paths end in
 * regUser. login and regUser post through the shared Volley queue with this activity as the
 * callback, and requestCompleted picks its branch by task name, logs the user into the session,
 * tags analytics with the login type and finishes. The loading dialog is shown before each request
 * and cancelled on every reply or error.
 */
package com.draderen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.util.VerifyUtil;
import com.talbetra.util.VolleyErrorTips;
import com.talbetra.wgs.R;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.draderen.bean.User;
import com.draderen.contents.TaskName;

import java.util.TreeMap;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley<String> {
	private LoginActivity mActivity;
	private ImageView goBack;
	private EditText phoneEdit, psdEdit;
	private Button loginBtn, registBtn;
	private TextView forgetBtn;
	private ImageView qqLoginBtn;
	private ImageView wxLoginBtn;
	private ProgressDialog progress;
	/**
	 * Static, so the QQ SDK instance can be reached from outside this activity; it is created
	 * again in every onCreate.
	 */
	public static Tencent mTencent;
	/**
	 * Volley queue from VolleyRequest.getSingleQueue, assigned in onCreate and passed to both
	 * login and regUser.
	 */
	public static RequestQueue mRequestQueue;
	private BaseUiListener uiListener;
	private UserInfo mInfo;
	/**
	 * Login type given to the last login call, such as "normal". It is read back in
	 * requestCompleted because that callback only receives a task name and the response body.
	 */
	private String loginOp;
	private IWXAPI api;
	/**
	 * Login type for registration: set to "wx" in onCreate or to "qq" in BaseUiListener just
	 * before regUser, then read by the REG_USER branch of requestCompleted.
	 */
	String op;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// The dialog is built once and hidden straight away, so later show and cancel calls only
		// toggle it.
		progress = SystemUtil.createLoadingDialog(this, "");
		progress.cancel();
		mActivity = this;
		mRequestQueue = VolleyRequest.getSingleQueue(this);

		initView();
		// The WeChat API must be created and registered here, before onClick can call
		// isWXAppInstalled or sendReq on it.
		api = WXAPIFactory.createWXAPI(this,
				"WECHAT_APP_ID", true);
		api.registerApp("WECHAT_APP_ID");

		mTencent = Tencent.createInstance("QQ_APP_ID",
				mActivity.getApplicationContext());
		uiListener = new BaseUiListener();

		// Register with the WeChat credentials passed in the intent
		if (getIntent() != null
				&& getIntent().getStringExtra("flag") != null
				&& "weixin_login".equals(getIntent().getStringExtra("flag"))) {
			String openid = getIntent().getStringExtra("openid");
			String unionid = getIntent().getStringExtra("unionid");
			String wxAccessToken = getIntent().getStringExtra("wxAccessToken");
			op = "wx";
			// All three extras must be present. If any one is missing, nothing is sent and the
			// screen stays open for manual login.
			if (openid != null && unionid != null && wxAccessToken != null) {
				regUser(op, "", "", "", "", "", openid, wxAccessToken, unionid);
			}
		}
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.login_phone_num);
		psdEdit = (EditText) findViewById(R.id.login_phone_psd);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		registBtn = (Button) findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(this);
		forgetBtn = (TextView) findViewById(R.id.forget_btn);
		forgetBtn.setOnClickListener(this);
		qqLoginBtn = (ImageView) findViewById(R.id.qq_login_btn);
		qqLoginBtn.setOnClickListener(this);
		wxLoginBtn = (ImageView) findViewById(R.id.wx_login_btn);
		wxLoginBtn.setOnClickListener(this);
	}

	/**
	 * Every field goes into the query string, encoded so that a character such as & inside a token
	 * cannot split the query. Callers fill only the fields for one login type and pass empty
	 * strings for the rest; the QQ path, for example, fills only qqOpenId and qqAccessToken. The
	 * POST body is built from an empty map.
	 */
	private void regUser(String tag, String phone, String psd, String comPsd,
			String qqOpenId, String qqAccessToken, String wxOpenId,
			String wxAccessToken, String wxUnionId) {
		progress.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.StringRequestPost(
				TaskName.REG_USER,
				mRequestQueue,
				"https://api.app.example/register.html?op=" + Uri.encode(tag)
						+ "&s=1&userPhone=" + Uri.encode(phone)
						+ "&userPassword=" + Uri.encode(psd)
						+ "&repeatPassword=" + Uri.encode(comPsd)
						+ "&qqOpenId=" + Uri.encode(qqOpenId)
						+ "&qqAccessToken=" + Uri.encode(qqAccessToken)
						+ "&wxOpenId=" + Uri.encode(wxOpenId)
						+ "&wxAccessToken=" + Uri.encode(wxAccessToken)
						+ "&wxUnionId=" + Uri.encode(wxUnionId),
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Only the password goes into the POST body; the phone and third-party ids go into the query.
	 * loginOp is stored before sending so the reply can be matched to its login type.
	 */
	private void login(String phoneNum, String psd, String op, String qqOpenId,
			String wxOpenId, String wxUnionId) {
		progress.show();
		loginOp = op;
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userPassword", psd);
		VolleyRequest.StringRequestPost(TaskName.TASK_LOGIN, mRequestQueue,
				"https://api.app.example/login.html?op=" + Uri.encode(op)
						+ "&s=1&userPhone=" + Uri.encode(phoneNum) + "&qqOpenId="
						+ Uri.encode(qqOpenId) + "&wxOpenId=" + Uri.encode(wxOpenId)
						+ "&wxUnionId=" + Uri.encode(wxUnionId),
				ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	/**
	 * Both branches expect code, message and model keys. Any code other than "success" shows the
	 * message and stops. On success, model is parsed into a User, the session is logged in and
	 * flagged with the type, and analytics sign-in is labelled "QQ" or "WX" (phone logins get no
	 * label) before the activity finishes. If model parses to null, the activity stays open.
	 */
	@Override
	public void requestCompleted(String task_name, String params) {
		if (TaskName.TASK_LOGIN.equals(task_name)) {
			JSONObject response = JSON.parseObject(params);
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				return;
			}
			String sUser = response.getString("model");
			User user = JSON.parseObject(sUser, User.class);
			if (user != null) {
				session.setLoginFlag(loginOp);
				session.login(user);
				if ("normal".equals(loginOp)) {
					MobclickAgent.onEvent(this, "phone");
					MobclickAgent.onProfileSignIn(String.valueOf(session
							.getUserId()));
				} else if ("qq".equals(loginOp)) {
					MobclickAgent.onEvent(this, "qq");
					MobclickAgent.onProfileSignIn("QQ",
							String.valueOf(session.getUserId()));
				} else if ("wx".equals(loginOp)) {
					MobclickAgent.onEvent(this, "wx");
					MobclickAgent.onProfileSignIn("WX",
							String.valueOf(session.getUserId()));
				}
				mActivity.finish();
			}

		}
		// Same handling as the login branch, but it uses op, which the WeChat or QQ path set
		// before calling regUser.
		if (TaskName.REG_USER.equals(task_name)) {
			JSONObject response = JSON.parseObject(params);
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				return;
			}
			String sUser = response.getString("model");
			User user = JSON.parseObject(sUser, User.class);
			if (user != null) {
				session.setLoginFlag(op);
				session.login(user);
				if ("normal".equals(op)) {
					MobclickAgent.onEvent(this, "phone");
					MobclickAgent.onProfileSignIn(String.valueOf(session
							.getUserId()));
				} else if ("qq".equals(op)) {
					MobclickAgent.onEvent(this, "qq");
					MobclickAgent.onProfileSignIn("QQ",
							String.valueOf(session.getUserId()));
				} else if ("wx".equals(op)) {
					MobclickAgent.onEvent(this, "wx");
					MobclickAgent.onProfileSignIn("WX",
							String.valueOf(session.getUserId()));
				}
				mActivity.finish();
			}

		}
		// Reached after a successful reply or an unmatched task name, so the dialog is hidden even
		// while the activity is finishing.
		progress.cancel();
	}

	/**
	 * Network and server errors show a tip and hide the dialog, leaving the form ready for another
	 * try.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		VolleyErrorTips.ShowError(mActivity, error);
		progress.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onEvent(this, "startLogin");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		// Broadcasts GoFirstAction before closing; onKeyDown does the same for the hardware back
		// key.
		if (v == goBack) {
			Intent mIntent = new Intent("GoFirstAction");
			sendBroadcast(mIntent);
			mActivity.finish();
		} else if (v == loginBtn) {
			MobclickAgent.onEvent(this, "loginBtn");
			String phoneNum = phoneEdit.getText().toString().trim();
			String pwd = psdEdit.getText().toString().trim();
			String tag = "normal";
			// The phone number must pass VerifyUtil.isMobile and the trimmed password must be
			// non-empty. Each failure shows a toast and sends nothing.
			if (phoneNum == null || "".equals(phoneNum)
					|| !VerifyUtil.isMobile(phoneNum)) {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (pwd == null || "".equals(pwd)) {
				Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			login(phoneNum, pwd, tag, "", "", "");
		} else if (v == registBtn) {
			MobclickAgent.onEvent(this, "registClick");
			bundle = new Bundle();
			bundle.putString("todoTag", "reg");
			jumpTo(SendCodeActivity.class, bundle);
		} else if (v == forgetBtn) {
			MobclickAgent.onEvent(this, "forgetPsd");
			bundle = new Bundle();
			bundle.putString("todoTag", "forget");
			jumpTo(SendCodeActivity.class, bundle);
		} else if (v.getId() == R.id.qq_login_btn) {
			MobclickAgent.onEvent(this, "qqClick");
			if (!mTencent.isSessionValid()) {
				mTencent.login(this,
						"get_simple_userinfo,add_topic", uiListener);

			} else {
				mTencent.logout(this);
				updateUserInfo();
			}
		} else if (v.getId() == R.id.wx_login_btn) {
			MobclickAgent.onEvent(this, "wxClick");
			// If WeChat is missing or cannot handle the API, a dialog offers to cancel or to open
			// its download page in a browser.
			if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("抱歉，您尚未安装微信或者微信版本过低")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.cancel();
									}
								})
						.setPositiveButton("去安装",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										Uri uri = Uri
												.parse("http://weixin.qq.com");
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}).show();
			} else {
				// Requests WeChat authorization with the user-info scope. No result comes back to
				// this method; a finished WeChat login reaches onCreate as weixin_login intent
				// extras.
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "qqs_oath_login";
				req.openId = "WECHAT_APP_ID";
				api.sendReq(req);
			}
		}
	}

	/**
	 * Requests the QQ profile only while the session is valid, and sends the result to the same
	 * uiListener used for login.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(uiListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes QQ login results to uiListener; without this forwarding the listener callbacks
		// are not triggered.
		Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * onComplete reads openid and access_token and registers with them as "qq". If either key is
	 * missing, the JSONException is only printed and no request is sent. Errors and cancellations
	 * are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object object) {

			org.json.JSONObject jsonObject = ((org.json.JSONObject) object);
			String openid;
			String acToken;
			try {
				openid = jsonObject.getString("openid");
				acToken = jsonObject.getString("access_token");
				op = "qq";
				regUser(op, "", "", "", openid, acToken, "", "", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

		protected void doComplete(org.json.JSONObject values) {
		}

	}

	/**
	 * The back key works like the back arrow and is consumed; every other key falls through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent("GoFirstAction");
			sendBroadcast(mIntent);
			mActivity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
