/*
 * Lets a signed-in user change their password. A tap on the confirm button trims the three inputs
 * and checks them in a fixed order, stopping with a toast at the first failure. If all checks
 * pass, changePsd posts the user id, token and passwords as JSON through the Volley queue.
 * requestCompleted then either shows the server's message or logs out and sends the user to
 * LoginActivity.
 */
package com.draderen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.VerifyUtil;
import com.talbetra.wgs.R;
import com.umeng.analytics.MobclickAgent;
import com.draderen.contents.TaskName;

import java.util.TreeMap;

/**
 * 修改密码界面
 * */
public class ChangePsdActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley{
	/** 返回按钮 */
	private ImageView goBack;
	/** 请求队列 */
	public static RequestQueue mRequestQueue;
	/**
	 * Holds this instance so the click listener and Volley callbacks can use it as the Toast
	 * context and call finish on it.
	 */
	private ChangePsdActivity mActivity;
	/** 标签 */
	String tag = "editPassword";
	/** 修改密码输入框 */
	private EditText oldEdit, newEdit, comEdit;
	/** 确认修改按钮 */
	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_psd_activity);
		mActivity = this;
		// The queue field is static and is replaced with the one from getSingleQueue on each
		// onCreate.
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePsdActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePsdActivity");
	}
	/** 初始化控件 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		oldEdit = (EditText) findViewById(R.id.ord_psd);
		newEdit = (EditText) findViewById(R.id.new_psd);
		comEdit = (EditText) findViewById(R.id.com_psd);
		changeBtn = (Button) findViewById(R.id.change_btn);
		changeBtn.setOnClickListener(this);
	}

	/**
	 * 修改密码请求 @param oldPsd 旧密码 @param newPsd 新密码 @param comPsd 确认密码
	 */
	private void changePsd(String oldPsd,String newPsd,String comPsd) {
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		// TreeMap iterates keys in sorted order, so the map handed to Map2Json has a fixed key
		// order whatever the order of the puts below.
		TreeMap<String, String> map = new TreeMap<String, String>();
		tag = "editPassword";
		map.put("userId", userId);
		map.put("oldPassword", oldPsd);
		map.put("newPassword", newPsd);
		map.put("repeatPassword", comPsd);
		map.put("token", token);
		VolleyRequest.StringRequestPost(TaskName.FIND_USER, mRequestQueue,
				"https://api.service.example/user_info.html?" + "op=" + tag
						+ "&s=1", ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == changeBtn) {
			MobclickAgent.onEvent(this, "changePwd");
			String oldPsd = oldEdit.getText().toString().trim();
			String newPsd = newEdit.getText().toString().trim();
			String comPsd = comEdit.getText().toString().trim();
			// Because the text is trimmed, an input of only spaces counts as empty and shows this
			// toast.
			if (oldPsd == null || "".equals(oldPsd)) {
				Toast.makeText(mActivity, "请输入旧密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (newPsd == null || "".equals(newPsd)) {
				Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (comPsd == null || "".equals(comPsd)) {
				Toast.makeText(mActivity, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the new password goes through the format check; the old one is sent as typed,
			// after trimming.
			if (!VerifyUtil.isPassword(newPsd)) {
				Toast.makeText(mActivity, "请输入6-16位数字字母组合密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The mismatch check runs after the format check, so with new "abc123" and confirm
			// "abc124" this toast appears only if isPassword accepts "abc123".
			if (!newPsd.equals(comPsd)) {
				Toast.makeText(mActivity, "请输入相同的密码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			changePsd(oldPsd,newPsd,comPsd);
		}
	}

	@Override
	public void requestStarted(String task_name) {
		
		
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// The reply is read as a JSON object with code and message fields, whatever task name came
		// back.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		} else {
			MobclickAgent.onEvent(this, "changeOk");
			// The session is logged out before the jump, so the user has to sign in again with the
			// new password, as the toast says.
			session.logout();
			Toast.makeText(mActivity, "修改成功，请重新登录", Toast.LENGTH_LONG).show();
			jumpTo(LoginActivity.class);
			mActivity.finish();
		}
	}
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
	}
}
