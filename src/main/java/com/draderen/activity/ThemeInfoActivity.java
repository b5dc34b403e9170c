/*
 * Shows one topic's detail page in a WebView, with a bottom bar of comment, favorite and share
 * counts. onCreate reads the topic id, list position and collTag from the extras, wires the views,
 * then requests the topic detail over Volley. The detail response fills the counts and loads the
 * topic route into the WebView. onPageFinished sorts each later page: a "/comment" route opens
 * CommentPageActivity, and any other URL than firstUrl switches the screen into goods mode
 * (isGoBuy). Back, from the button or the key, leaves goods mode by reloading firstUrl, or else
 * finishes with a result built from isColl, collOrCancelId, num and position.
 */
package com.draderen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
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
import com.talbetra.view.MyWebView;
import com.talbetra.wgs.R;
import com.umeng.analytics.MobclickAgent;
import com.draderen.bean.ThemeInfo;
import com.draderen.bean.ThemeShareInfo;
import com.draderen.bean.ThemeTopInfo;
import com.draderen.contents.TaskName;
import com.draderen.fargment.ShareDialogFragment;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Every button shares the one onClick, which tells them apart by view identity, and every Volley
 * reply comes back through the ISupportVolley callbacks, told apart by task name.
 */
public class ThemeInfoActivity extends BaseActivity implements View.OnClickListener, ISupportVolley {
	private MyWebView webView;
	private RelativeLayout bottomView;
	private RelativeLayout themeCommBtn, themeCollBtn, themeShareBtn;
	private TextView themeCommNumTv, themeCollNumTv, themeShareNumTv;
	private ImageView themeCollImage, scrollTop, themeCollPressImage;
	private ImageView goBack;
	private RelativeLayout errorView, loadView;
	private TextView errorTv, titleTv;
	private Button noNetBtn;
	private ThemeInfoActivity mActivity;
	private String mainUrl;
	private ProgressDialog progress;
	private boolean firstLoad = true;
	/**
	 * Static, so all instances of this screen share the field, and each onCreate overwrites it
	 * with the queue from VolleyRequest.
	 */
	public static RequestQueue mRequestQueue;
	private ThemeInfo themeInfo;
	private String firstUrl;// webview载入的第一个URL
	private String collTag;// 记录跳转前的状况标记
	private int position;// 列表索引
	/**
	 * Stays 0 until a favorite add or cancel succeeds, then holds themeId, and is returned to the
	 * caller as "collId".
	 */
	private int collOrCancelId;// 收藏记录的id
	private String opTag;// 点击的操作记录
	private int themeId;// 专题的Id
	/**
	 * The "isLoad" extra from the comment page resets this, and a missing extra gives false, so
	 * the next "/comment" route opens the page again.
	 */
	boolean isLoad = false;// 是否请求过评论列表，没有请求过第一次点击造成加载，有请求过不进行加载
	/**
	 * Used both as the request code for CommentPageActivity and as the result code this screen
	 * returns to its caller.
	 */
	public final int comCode = 1000;
	private boolean isGoBuy = false;// 是否正在浏览商品页面
	/**
	 * Returned to the caller as "isColl", so it stays true when the user never toggles the
	 * favorite, whatever the server reported.
	 */
	private boolean isColl = true;// 是否收藏
	public final int collCode = 2000;
	/**
	 * Replaced, not summed, on each return from the comment page: with 10 comments and a returned
	 * comNum of 2 the bar shows 12, and 2 goes back to the caller.
	 */
	private int num = 0;// 评论个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_info_activity);
		mActivity = this;
		// The app's one shared queue, so opening this screen again starts no new threads.
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		progress = SystemUtil.createLoadingDialog(this, "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mainUrl = bundle.getString("url");
			themeId = bundle.getInt("themeId");
			position = bundle.getInt("position");
			collTag = bundle.getString("collTag");
		}
		initView();
		initData();
	}

	private void initView() {
		webView = (MyWebView) this.findViewById(R.id.web_view);
		goBack = (ImageView) this.findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		bottomView = (RelativeLayout) this.findViewById(R.id.btm_View);
		bottomView.setVisibility(View.VISIBLE);
		themeCommBtn = (RelativeLayout) this.findViewById(R.id.theme_item_comm);
		themeCommBtn.setOnClickListener(this);
		themeCollBtn = (RelativeLayout) this.findViewById(R.id.theme_item_coll);
		themeCollBtn.setOnClickListener(this);
		themeShareBtn = (RelativeLayout) this.findViewById(R.id.theme_item_share);
		themeShareBtn.setOnClickListener(this);
		themeCommNumTv = (TextView) this.findViewById(R.id.theme_item_comm_num);
		themeCollNumTv = (TextView) this.findViewById(R.id.theme_item_coll_num);
		themeShareNumTv = (TextView) this.findViewById(R.id.theme_item_share_num);
		themeCollImage = (ImageView) this.findViewById(R.id.theme_item_coll_icon);
		themeCollPressImage = (ImageView) this.findViewById(R.id.theme_item_coll_press_icon);
		scrollTop = (ImageView) this.findViewById(R.id.scroll_top);
		scrollTop.setVisibility(View.GONE);
		scrollTop.setOnClickListener(this);
		errorTv = (TextView) this.findViewById(R.id.error_tv);
		noNetBtn = (Button) this.findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) this.findViewById(R.id.error_view);
		loadView = (RelativeLayout) this.findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		titleTv = (TextView) this.findViewById(R.id.info_title);
		titleTv.setText("专题详情");
		WebSettings ws = webView.getSettings();
		String userAgent = ws.getUserAgentString();
		userAgent += " AppClient/" + SystemUtil.getVersion(this);
		ws.setUserAgentString(userAgent);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setLoadWithOverviewMode(true);
		webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int dx, int dy) {
				// The scroll-to-top arrow shows only past 300 pixels of scroll, and never in goods
				// mode, where the bottom bar is hidden too.
				if (isGoBuy || webView.getScrollY() < 300) {
					scrollTop.setVisibility(View.GONE);
				} else {
					scrollTop.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The load overlay and dialog go away at 30 percent of the 0 to 100 progress, not
				// at 100, so a partly drawn page is shown early.
				if (newProgress >= 30) {
					progress.cancel();
					loadView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		 webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself, so each navigation
				// reaches onPageFinished for sorting.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page's current URL becomes mainUrl, so every navigation inside the WebView,
				// hash-route changes included, is classified below against firstUrl.
				mainUrl = url;
				String fragment = "";
				if (url.contains("#")) {
					// The limit of -1 keeps empty pieces, and index 1 is the text between the
					// first and second "#": "…/#/comment/5" gives "/comment/5". A URL without "#"
					// leaves the fragment empty.
					fragment = url.split("#", -1)[1];
				}
				// The comment route is not shown in the WebView: the view is sent back to the
				// topic, and the native comment screen opens once, guarded by isLoad.
				if (fragment.startsWith("/comment")) {
					view.stopLoading();
					view.loadUrl(firstUrl);
					if (!isLoad) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("commentId", String.valueOf(themeId));
						MobclickAgent.onEvent(mActivity, "themeLookMoreComment", map);
						isLoad = true;
						Intent intent = new Intent(mActivity, CommentPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("themeId", themeId);
						bundle.putInt("type", 2);
						intent.putExtras(bundle);
						startActivityForResult(intent, comCode);
					}
				} else if (!firstUrl.equals(mainUrl)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "1");
					map.put("goodsUrl", url);
					MobclickAgent.onEvent(mActivity, "buyGoods", map);
					isGoBuy = true;
					titleTv.setText("商品详情");
					bottomView.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Without a network no request is sent; the error view shows with the retry button, which
		// calls back here.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			getThemeInfo(themeId);
		} else {
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The body is the JSON of an empty map, and the topic id and user id travel as query
	 * parameters. The reply arrives in requestCompleted under THEME_INFO.
	 */
	private void getThemeInfo(int themeId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.THEME_INFO, mRequestQueue, "https://api.app.example/topic_detail.html?id=" + themeId + "&userId=" + userId,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Sends the share counter. requestCompleted has no branch for SHARE_NUM, so its reply only
	 * runs the closing dialog cancel there.
	 */
	private void shareNum(int type, int action, int dataId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.app.example/counter.html?type=" + type + "&userId=" + userId + "&action="
				+ action + "&dataId=" + dataId, ChangeUtil.Map2Json(map), this);
	}

	private void collOrCancel(String op, int dataId, int type) {
		// The dialog shown here is cancelled in requestCompleted or requestEndedWithError,
		// whichever Volley calls.
		progress.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, "https://api.app.example/favorite.html?op=" + op + "&userId=" + userId
				+ "&type=" + type + "&dataId=" + dataId, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// On a non-success code the message is toasted and themeInfo keeps its old value, so the
		// buttons that need it stay idle.
		if (TaskName.THEME_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			// themeInfo is assigned only here, on a "success" code. Until then the favorite and
			// share buttons and onActivityResult leave the topic alone.
			String themeJson = json.getString("model");
			themeInfo = JSON.parseObject(themeJson, ThemeInfo.class);
			ThemeTopInfo themeTopic = themeInfo.getTopic();
			// A response without a topic shows the empty-content text and hides the retry button,
			// since retrying would return the same result.
			if (themeTopic != null) {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				themeCommNumTv.setText(String.valueOf(themeTopic.getCommentNum()));
				themeCollNumTv.setText(String.valueOf(themeTopic.getFavoriteNum()));
				themeShareNumTv.setText(String.valueOf(themeTopic.getShareNum()));
				if (themeTopic.isHasFavorite()) {
					themeCollPressImage.setVisibility(View.VISIBLE);
					themeCollImage.setVisibility(View.INVISIBLE);
				} else {
					themeCollPressImage.setVisibility(View.INVISIBLE);
					themeCollImage.setVisibility(View.VISIBLE);
				}
				// mainUrl and firstUrl both start as the topic route, so the first onPageFinished
				// of this URL is not taken as a goods page.
				mainUrl = "http://m.app.example/#/topicDetail/" + themeTopic.getId();
				firstUrl = "http://m.app.example/#/topicDetail/" + themeTopic.getId();
				// Only the first successful detail response loads the WebView. A retry via
				// noNetBtn sets firstLoad back to true so the page loads again.
				if (firstLoad && firstUrl != null && !"".equals(firstUrl)) {
					firstLoad = false;
					webView.loadUrl(firstUrl);
				}
			} else {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				errorTv.setText("sorry!还没有内容～");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
			// Runs after both the topic and no-topic branches, so the spinner is gone whatever the
			// body held.
			progress.cancel();
			loadView.setVisibility(View.GONE);
		}
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			// opTag was set in onClick before the request, so it names the action this reply
			// confirms. The count is adjusted locally by one, not fetched again: 7 favorites
			// become 8 on add, 6 on cancel.
			if ("add".equals(opTag)) {
				Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_LONG).show();
				int num = themeInfo.getTopic().getFavoriteNum() + 1;
				themeInfo.getTopic().setHasFavorite(true);
				themeInfo.getTopic().setFavoriteNum(num);
				isColl = true;
			} else if ("cancel".equals(opTag)) {
				Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_LONG).show();
				int num = themeInfo.getTopic().getFavoriteNum() - 1;
				themeInfo.getTopic().setHasFavorite(false);
				themeInfo.getTopic().setFavoriteNum(num);
				isColl = false;
			}
			// The filled and outline icons are swapped by visibility, as for the first detail
			// response.
			if (themeInfo.getTopic().isHasFavorite()) {
				themeCollPressImage.setVisibility(View.VISIBLE);
				themeCollImage.setVisibility(View.INVISIBLE);
			} else {
				themeCollPressImage.setVisibility(View.INVISIBLE);
				themeCollImage.setVisibility(View.VISIBLE);
			}
			collOrCancelId = themeId;
			themeCollNumTv.setText(String.valueOf(themeInfo.getTopic().getFavoriteNum()));
			progress.cancel();
			loadView.setVisibility(View.GONE);
		}
		// Closes the dialog for every task name, SHARE_NUM included.
		progress.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Any failed request hides the spinner, but only a failed detail load offers the retry
		// button.
		progress.cancel();
		loadView.setVisibility(View.GONE);
		// A failed detail load offers the retry button, as with no network.
		if (TaskName.THEME_INFO.equals(task_name)) {
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			// In goods mode back returns to the topic: title and bottom bar come back, the arrow
			// follows the current scroll, and firstUrl reloads.
			if (isGoBuy) {
				titleTv.setText("专题详情");
				bottomView.setVisibility(View.VISIBLE);
				if (webView.getScrollY() >= 300) {
					scrollTop.setVisibility(View.VISIBLE);
				} else {
					scrollTop.setVisibility(View.GONE);
				}
				isGoBuy = false;
				webView.loadUrl(firstUrl);
			} else {
				// When opened with collTag "coll", the caller gets collCode with the favorite id
				// and state; otherwise it gets comCode with the comment count and list position.
				if (collTag != null && "coll".equals(collTag)) {
					Intent i = new Intent();
					i.putExtra("collId", collOrCancelId);
					i.putExtra("isColl", isColl);
					setResult(collCode, i);
					mActivity.finish();
				} else {
					Intent i = new Intent();
					i.putExtra("comNum", num);
					i.putExtra("position", position);
					setResult(comCode, i);
					mActivity.finish();
				}
			}
		} else if (v == scrollTop) {
			webView.scrollTo(0, 0);
		} else if (v == noNetBtn) {
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				firstLoad = true;
				initData();
			} else {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		} else if (v == themeCommBtn) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "webGoThemeComment", map);
			Intent intent = new Intent(mActivity, CommentPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("themeId", themeId);
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		} else if (v == themeCollBtn) {
			// Guests are sent to the login screen instead of starting a favorite request.
			if (session.isLogin()) {
				// Nothing to favorite until the topic detail has loaded.
				if (themeInfo == null) {
					return;
				}
				// The server-reported state decides the action: a favorited topic gets "cancel",
				// any other gets "add".
				boolean isFav = themeInfo.getTopic().isHasFavorite();
				if (isFav) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "2");
					map.put("themes", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "webThemeCancel", map);
					opTag = "cancel";
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "2");
					map.put("themes", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "webThemeColl", map);
					opTag = "add";
				}
				collOrCancel(opTag, themeId, 2);
			} else {
				jumpTo(LoginActivity.class);
			}
		} else if (v == themeShareBtn && themeInfo != null) {
			ThemeShareInfo share = themeInfo.getTopic().getShareInfo();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "webThemeShare", map);
			shareNum(2, 2, themeInfo.getTopic().getId());
			if (share != null) {
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		}
	}

	/*
	 * 获取评论回传的评论个数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment screen's request code is handled, and resultCode is not checked.
		switch (requestCode) {
		case comCode:
			num = data.getIntExtra("comNum", 0);
			if (themeInfo != null) {
				int comNum = themeInfo.getTopic().getCommentNum() + num;
				themeInfo.getTopic().setCommentNum(comNum);
				themeCommNumTv.setText(String.valueOf(comNum));
			}
			// Copied from the comment screen, so the WebView's "/comment" route can open it again
			// once the user is back.
			isLoad = data.getBooleanExtra("isLoad", false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page timer started here is ended in onPause, so each visible period counts once.
		MobclickAgent.onPageStart("ThemeInfoActivity");
		MobclickAgent.onEvent(this, "startThemeInfo");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThemeInfoActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same steps as the on-screen back button, and returning true
		// stops the default handling, so the screen finishes only after setResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isGoBuy) {
				titleTv.setText("专题详情");
				bottomView.setVisibility(View.VISIBLE);
				if (webView.getScrollY() >= 300) {
					scrollTop.setVisibility(View.VISIBLE);
				} else {
					scrollTop.setVisibility(View.GONE);
				}
				isGoBuy = false;
				webView.loadUrl(firstUrl);
			} else {
				if (collTag != null && "coll".equals(collTag)) {
					Intent i = new Intent();
					i.putExtra("collId", collOrCancelId);
					i.putExtra("isColl", isColl);
					setResult(collCode, i);
					mActivity.finish();
				} else {
					Intent i = new Intent();
					i.putExtra("comNum", num);
					i.putExtra("position", position);
					setResult(comCode, i);
					mActivity.finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
