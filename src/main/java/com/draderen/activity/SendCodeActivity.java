package com.draderen.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.talbetra.util.VerifyUtil;
import com.talbetra.util.VolleyErrorTips;
import com.talbetra.wgs.R;
import com.umeng.analytics.MobclickAgent;
import com.draderen.bean.User;
import com.draderen.contents.TaskName;

import java.util.TreeMap;

/**
 * 获取验证码的Activity
 * 
 */
public class SendCodeActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley<String> {
	/** volley请求队列 */
	public static RequestQueue mRequestQueue;
	/** 获取验证码的按钮 */
	private Button getCode;
	/** 请求验证码时的enum值 fetch表示获取 */
	private String tag = "fetch";
	/** 输入验证码的EditText */
	private EditText codeEdit;
	/** 输入登录/注册密码的EditText */
	private EditText psdEdit;
	/** 验证输入是否一致的密码的EditText */
	private EditText comPsdEdit;
	/** 注册按钮 */
	private Button regBtn;
	/** 完成注册按钮 */
	private Button comBtn;
	/** 返回按钮 */
	private ImageView goBack;
	/** 输入登录/注册手机号码的EditText */
	private EditText phoneEdit;
	/** 当前activity对象 */
	private SendCodeActivity mActivity;
	/** 用户输入的变量，从EditText中获取 */
	private String phoneNum, psd, comPsd;
	/** 显示手机号码已被注册 */
	private TextView errorTv;
	/** 登陆文字按钮 */
	private TextView loginBtn;
	/** 根据需求不同显示的文字 */
	private TextView titleTv;
	/** 当前需求的标识符，找回密码，注册 */
	private String todoTag = "reg";
	/** 获取验证码的倒计时 */
	private MyCount countDown;

	// 配合倒计时切换获取验证码按钮的背景和文字颜色
	private Handler handler = new Handler() {
		// The countdown posts 22222 on every tick and 11111 when it finishes, so the button is
		// greyed while waiting and turns red again when a new code may be requested.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11111:
				getCode.setBackground(mActivity.getResources().getDrawable(
						R.drawable.red_white_corner_xml));
				getCode.setTextColor(mActivity.getResources().getColor(
						R.color.red_fc4a1e));
				break;
			case 22222:
				getCode.setBackground(mActivity.getResources().getDrawable(
						R.drawable.grey_corner_bg));
				getCode.setTextColor(mActivity.getResources().getColor(
						R.color.grey_999999));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_code_activity);
		mActivity = this;
		// Stored in a static field shared by all instances; every request method below posts
		// through this queue with this activity as the ISupportVolley callback.
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		// 从前面activity拿到的需求数据，需求的标识符
		Bundle data = getIntent().getExtras();
		if (data != null) {
			todoTag = data.getString("todoTag");
		}
		// 初始化控件
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 获取验证码按钮
		getCode = (Button) findViewById(R.id.get_code);
		getCode.setOnClickListener(this);
		// 验证码输入框
		codeEdit = (EditText) findViewById(R.id.login_code_num);
		// 密码输入框
		psdEdit = (EditText) findViewById(R.id.regist_phone_psd);
		// 验证密码输入框
		comPsdEdit = (EditText) findViewById(R.id.com_phone_psd);
		// 注册按钮
		regBtn = (Button) findViewById(R.id.regist_btn);
		regBtn.setOnClickListener(this);
		// 返回按钮
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		// 手机号码输入框
		phoneEdit = (EditText) findViewById(R.id.login_phone_num);
		// 当前activity的标题
		titleTv = (TextView) findViewById(R.id.send_title_tv);
		// 手机号码已被注册提示
		errorTv = (TextView) findViewById(R.id.phone_has_reg_tv);
		// 手机号码已被注册提示不显示
		errorTv.setVisibility(View.GONE);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		// 完成注册按钮
		comBtn = (Button) findViewById(R.id.regist_btn);
		// 根据需求不同设置文字,注册/找回密码.注册按钮文字
		if ("reg".equals(todoTag)) {
			titleTv.setText("注册");
			// comBtn is looked up by the same id as regBtn, so this label goes on the button whose
			// click runs the submit path in onClick.
			comBtn.setText("完成注册");
		} else if ("forget".equals(todoTag)) {
			titleTv.setText("找回密码");
			comBtn.setText("马上找回");
		}

	}

	/**
	 * 提交注册手机验证
	 */
	private void verPhone(String phoneNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// tag is reused as the op query value and is reassigned before each URL is built, so a
		// previous request's op never carries over.
		tag = "fetch";
		String url = "https://api.service.example/verify_mobile.html?op=" + tag
				+ "&mobile=" + phoneNum;
		// The map is empty, so the posted JSON body carries nothing and the phone number travels
		// only in the query string; the reply comes back under VERIFY_PHONE.
		VolleyRequest.JSONRequestPost(TaskName.VERIFY_PHONE, mRequestQueue,
				url, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 获取验证码
	 */
	private void getCode(String phone) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		// Same URL and op as verPhone; only the task name SEND_CODE differs, which is how
		// requestCompleted tells the two modes apart.
		tag = "fetch";
		VolleyRequest.JSONRequestPost(TaskName.SEND_CODE, mRequestQueue,
				"https://api.service.example/verify_mobile.html?op=" + tag + "&mobile="
						+ phone, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 提交注册用户验证码
	 */
	private void verifyPhone(String phone, String code) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		tag = "verify";
		// The entered code is appended to the query; a reply under REG_VERIFY_PHONE is what
		// triggers the final register or reset call.
		VolleyRequest.JSONRequestPost(TaskName.REG_VERIFY_PHONE, mRequestQueue,
				"https://api.service.example/verify_mobile.html?op=" + tag + "&mobile="
						+ phone + "&code=" + code, ChangeUtil.Map2Json(map),
				this);
	}

	/**
	 * 注册用户
	 */
	private void regUser(String phone, String psd, String comPsd) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		tag = "normal";
		map.put("userPhone", phone);
		map.put("userPassword", psd);
		map.put("repeatPassword", comPsd);
		// Unlike the verification calls, the credentials go in the JSON body built from the map
		// and a string request is used; the result arrives under REG_USER.
		VolleyRequest.StringRequestPost(TaskName.REG_USER, mRequestQueue,
				"https://api.service.example/register.html?op=" + tag + "&s=1",
				ChangeUtil.Map2Json(map), this);

	}

	/**
	 * 找回密码提交
	 */
	private void findUser(String phone, String psd, String comPsd) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		tag = "findPassword";
		map.put("userPhone", phone);
		map.put("newPassword", psd);
		map.put("repeatPassword", comPsd);
		// Same body layout as regUser, but the password key is newPassword; the result arrives
		// under FIND_USER.
		VolleyRequest.StringRequestPost(TaskName.FIND_USER, mRequestQueue,
				"https://api.service.example/user_info.html?op=" + tag,
				ChangeUtil.Map2Json(map), this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SendCodeActivity");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendCodeActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer touch the button after the activity is
		// gone; countDown is null when no valid number was ever accepted.
		if (countDown != null) {
			countDown.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == getCode) {
			MobclickAgent.onEvent(this, "getCode");
			phoneNum = phoneEdit.getText().toString().trim();
			// 判断手机号码是否填写规范
			if (phoneNum == null || "".equals(phoneNum)
					|| !VerifyUtil.isMobile(phoneNum)) {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {// 符合规范的话
				// 判断如果是注册的话提交手机号码 忘记密码发送验证码
				if ("reg".equals(todoTag)) {
					// Reg mode checks the number with the server; the countdown below starts
					// whatever the reply says, and a non-success reply only shows its message.
					verPhone(phoneNum);// 提交服务器注册手机号码
				} else if ("forget".equals(todoTag)) {
					getCode(phoneNum);// 发送验证码
				}
				// 发送验证码 倒计时60秒一次性
				countDown = new MyCount(60000, 1000);
				countDown.start();
				// Disabling here blocks a second click from creating another MyCount before the
				// first one's onTick runs.
				getCode.setEnabled(false);
			}

		} else if (v == regBtn) {
			MobclickAgent.onEvent(this, "registClick");
			String code = codeEdit.getText().toString().trim();
			// These trimmed values are kept in fields because requestCompleted later reuses
			// phoneNum, psd and comPsd for the register or reset request; editing the inputs after
			// this click does not change what is sent.
			phoneNum = phoneEdit.getText().toString().trim();
			psd = psdEdit.getText().toString().trim();
			comPsd = comPsdEdit.getText().toString().trim();
			if (phoneNum == null || "".equals(phoneNum)
					|| !VerifyUtil.isMobile(phoneNum)) {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
			} else if (code == null || "".equals(code)) {
				Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (psd == null || "".equals(psd)) {
				Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (comPsd == null || "".equals(comPsd)) {
				Toast.makeText(mActivity, "请输入确认密码", Toast.LENGTH_SHORT).show();
			} else {

				// Reached only once all four inputs are non-empty, so an empty field is reported
				// before any format or mismatch message.
				if (!VerifyUtil.isPassword(psd)) {

					Toast.makeText(mActivity, "请输入6-16位数字字母组合密码",
							Toast.LENGTH_SHORT).show();
				} else if (!psd.equals(comPsd)) {
					Toast.makeText(mActivity, "请输入相同的密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the code is sent now; the account request follows from requestCompleted
					// once the server accepts the code.
					verifyPhone(phoneNum, code);// 提交验证码
				}
			}
		} else if (v == goBack) {
			mActivity.finish();
		} else if (v == loginBtn) {
			mActivity.finish();
		}
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// 11111 makes the handler restore the red style; the text and enabled state are set
			// directly here.
			handler.sendEmptyMessage(11111);
			getCode.setText("获取验证码");
			getCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			handler.sendEmptyMessage(22222);
			// Integer division truncates, so 59500 ms remaining shows 59.
			getCode.setText(millisUntilFinished / 1000 + "秒后重发");
			getCode.setEnabled(false);
		}

	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, String params) {
		// Each branch parses params as a JSON object with code and message fields; any code other
		// than "success" counts as failure and its message is shown.
		if (TaskName.VERIFY_PHONE.equals(task_name)) {// 提交服务器验证手机是否可以注册
			JSONObject json = JSON.parseObject(params);
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}
		}

		if (TaskName.SEND_CODE.equals(task_name)) {// 发送验证码
			JSONObject json = JSON.parseObject(params);
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}

		}

		if (TaskName.REG_VERIFY_PHONE.equals(task_name)) {// 提交验证码成功之后
			JSONObject json = JSON.parseObject(params);
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			} else {// 成功之后直接提交注册或找回密码信息
				// Uses the values stored at the submit click, not the current input contents.
				if ("reg".equals(todoTag)) {
					regUser(phoneNum, psd, comPsd);// 注册
				} else if ("forget".equals(todoTag)) {
					findUser(phoneNum, psd, comPsd);// 找回密码提交
				}
				
			}
		}
		if (TaskName.REG_USER.equals(task_name)) {// 提交注册提交之后
			JSONObject json = JSON.parseObject(params);
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			} else {// 解析数据
				// The model field holds the user JSON; if it parses to null, nothing further
				// happens and the screen stays open.
				String sUser = json.getString("model");
				User user = JSON.parseObject(sUser, User.class);
				if (user != null) {
					MobclickAgent.onEvent(this, "registOk");
					// 保存用户信息
					session.login(user);
					// 完成注册
					jumpTo(MainActivity.class);
					mActivity.finish();
				}
			}
		}
		if (TaskName.FIND_USER.equals(task_name)) {// 成功找回密码

			JSONObject json = JSON.parseObject(params);
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			} else {
				MobclickAgent.onEvent(this, "findOk");
				jumpTo(LoginActivity.class);// 找回成功 直接去登录页面
				mActivity.finish();
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A failed request of any task is reported through VolleyErrorTips; the countdown is left
		// running.
		VolleyErrorTips.ShowError(mActivity, error);

	}
}
