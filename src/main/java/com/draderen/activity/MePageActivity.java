/*
 * Shows the signed-in user's profile page and sends its menu rows to other screens. Each time the
 * page resumes with a logged-in session, it hides the change-password row for QQ and WeChat logins
 * and posts a user-info request. requestCompleted writes the returned user into the session and
 * shows the name and avatar. onClick pairs each row with an analytics event and opens a screen,
 * opens a share dialog, or logs out and opens login. Back must be pressed twice within two seconds
 * to leave the app.
 */
package com.draderen.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.talbetra.view.CircleImageView;
import com.talbetra.wgs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.draderen.bean.User;
import com.draderen.contents.TaskName;
import com.draderen.fargment.ShareDialogFragment;

import java.util.TreeMap;

public class MePageActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley<String> {
	private CircleImageView headIcon;
	private TextView nameTv;
	private RelativeLayout collThemeView;
	private RelativeLayout changePsdView;
	private RelativeLayout changeMeView;
	private RelativeLayout shareView;
	private RelativeLayout aboutView;
	private RelativeLayout feedBackView;
	private DisplayImageOptions options;
	/**
	 * Op value sent with the user-info request; it is set to "fetch" again before each request.
	 */
	private String tag = "fetch";
	private TextView loginOut;
	public static RequestQueue mRequestQueue;
	private MePageActivity mActivity;
	private View line;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the warning.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_activity);
		mActivity = this;
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		// The default head icon is shown while loading, on failure and for an empty URL; loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.head_def_icon)
				.showImageOnFail(R.mipmap.head_def_icon)
				.showImageOnLoading(R.mipmap.head_def_icon).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		initView();
	}

	private void initView() {
		headIcon = (CircleImageView) findViewById(R.id.me_head);
		nameTv = (TextView) findViewById(R.id.me_name);
		collThemeView = (RelativeLayout) findViewById(R.id.me_coll_view);
		collThemeView.setOnClickListener(this);
		changePsdView = (RelativeLayout) findViewById(R.id.me_change_psd_view);
		changePsdView.setOnClickListener(this);
		changeMeView = (RelativeLayout) findViewById(R.id.me_change_me_view);
		changeMeView.setOnClickListener(this);
		shareView = (RelativeLayout) findViewById(R.id.me_share_view);
		shareView.setOnClickListener(this);
		aboutView = (RelativeLayout) findViewById(R.id.me_about_view);
		aboutView.setOnClickListener(this);
		feedBackView = (RelativeLayout) findViewById(R.id.me_call_back_view);
		feedBackView.setOnClickListener(this);
		loginOut = (TextView) findViewById(R.id.login_out);
		loginOut.setOnClickListener(this);
		line = findViewById(R.id.change_psd_line);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this page, so profile edits made elsewhere show up here. When
		// logged out, no request is sent and the views keep what they last showed.
		if (session.isLogin()) {

			// Password change is offered only for logins other than QQ and WeChat; the divider
			// line is shown or hidden with the row.
			if ("qq".equals(session.loginFlag())
					|| "wx".equals(session.loginFlag())) {
				changePsdView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				changePsdView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
			MobclickAgent.onEvent(this, "startMyPage");
			int userId = session.getUserId();
			String token = session.getToken();
			getUserInfo(userId, token);
		}
	}

	/**
	 * The user id and token go in the query and the body is built from an empty map. The reply
	 * still reaches requestCompleted as a string.
	 */
	private void getUserInfo(int userId, String token) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		tag = "fetch";
		VolleyRequest.JSONRequestPost(
				TaskName.USER_INFO,
				mRequestQueue,
				"https://api.app.example/user_info.html?op=" + Uri.encode(tag) + "&userId=" + userId
						+ "&token=" + Uri.encode(token) + "&s=1", ChangeUtil.Map2Json(map),
				this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	/**
	 * Only one request type is sent from this page, so the task name is not checked. A code other
	 * than "success" shows the message. On success, every profile field is copied into the session
	 * and the name and avatar are refreshed.
	 */
	@Override
	public void requestCompleted(String task_name, String params) {

		JSONObject response = JSON.parseObject(params);
		String code = response.getString("code");
		String message = response.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			return;
		}
		String sUser = response.getString("model");
		User user = JSON.parseObject(sUser, User.class);
		if (user != null) {
			session.updateUser(user.getUserId(), user.getUserName(),
					user.getUserSex(), user.getUserBirthday(),
					user.getUserAvatar(), user.getUserScore(),
					user.getUserPhone(), user.isNewPeople());
			nameTv.setText(user.getUserName());
			imageLoader.displayImage(user.getUserAvatar(), headIcon, options);
		}
	}

	/**
	 * Errors are ignored, and the page keeps the values it last showed.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		if (v == collThemeView) {
			MobclickAgent.onEvent(this, "goTheme");
			bundle = new Bundle();
			bundle.putInt("type", 2);
			jumpTo(MeThemeActivity.class, bundle);
		} else if (v == changePsdView) {
			MobclickAgent.onEvent(this, "changePsd");
			jumpTo(ChangePsdActivity.class);
		} else if (v == changeMeView) {
			MobclickAgent.onEvent(this, "userInfo");
			jumpTo(UserInfoActivity.class);
		} else if (v == shareView) {
			MobclickAgent.onEvent(this, "goShare");
			// The share title, text, link and image are set as arguments before the dialog is
			// shown with a fade transition.
			ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
			if (!shareDialogFragment.isAdded()) {
				Bundle bundleShared = new Bundle();
				bundleShared.putString("share_title", "歪果说——全球好物收集器");
				bundleShared.putString("share_content",
						"看好物，涨姿势，读攻略。妥妥把心水好物带回家，从此抓心挠肝是路人。");
				bundleShared
						.putString("share_url", "http://m.app.example/#/index");
				bundleShared
						.putString("share_image",
								"http://cdn.app.example/invite_friends_180.png");
				shareDialogFragment.setArguments(bundleShared);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				shareDialogFragment.show(ft, "shareDialogFragment");
			}
		} else if (v == aboutView) {
			MobclickAgent.onEvent(this, "about");
			jumpTo(AboutActivity.class);
		} else if (v == feedBackView) {
			MobclickAgent.onEvent(this, "goFeedBack");
			jumpTo(FeedBackActivity.class);
		} else if (v == loginOut) {
			MobclickAgent.onEvent(this, "loginOut");
			// The session is cleared first, so the login screen opens with no user signed in.
			session.logout();
			jumpTo(LoginActivity.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press more than 2000 ms after the last warning shows a toast, records the time and
		// consumes the key. A press within 2000 ms reports the shutdown to analytics and exits.
		// For example, with presses at 10000 and 11500 ms, the gap is 1500 ms, so the second press
		// exits.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			}
			MobclickAgent.onKillProcess(mActivity);
			SystemUtil.exit(this);
		}
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
