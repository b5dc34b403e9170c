/*
 * Shows the paged comment list for one item, a good (type 1) or a theme (type 2) as passed in the
 * launching extras, and lets a logged-in user post a comment or a reply. Listing and posting both
 * go through the shared Volley queue and come back to requestCompleted, which tells them apart by
 * task name. itemList is the single source the adapter is rebuilt from on every change. pagenum,
 * isPullUp and notContinue together drive pull-down refresh and load-more paging, repName and
 * repId hold the reply target set by atWho, and leaving hands back how many comments were posted
 * here.
 */
package com.draderen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talbetra.wgs.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.draderen.adapter.CommentListAdapter;
import com.draderen.bean.Comment;
import com.draderen.bean.CommentBackDate;
import com.draderen.bean.CommentData;
import com.draderen.contents.TaskName;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CommentPageActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley,CommentListAdapter.AtCallBack {

	public static RequestQueue mRequestQueue;
	private Button sendBtn, noNetBtn;
	private ImageView goBack;
	private TextView errorTv;
	private ArrayList<Comment> itemList;
	private PullToRefreshListView commList;
	private CommentListAdapter adapter;
	private CommentPageActivity mActivity;
	private ProgressDialog progress;
	private int goodId,themeId,position;
	private RelativeLayout errorView, loadView;
	private EditText commentEdit;
	/**
	 * Result code given back by both exit paths, the back key and the back image.
	 */
	public final int comCode = 1000;
	/**
	 * True from a load-more request until the next pull-down refresh; it tells requestCompleted
	 * whether to append to or replace the list, and requestEndedWithError whether to step pagenum
	 * back.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a load-more page brings fewer than 10 comments, which stops load-more until a first
	 * page is loaded again.
	 */
	private boolean notContinue = false;
	private int pagenum = 1;
	/**
	 * User id sent as replyId; empty means a plain comment rather than a reply.
	 */
	private String repId = "";
	/**
	 * Counts comments posted successfully on this screen; returned to the caller as comNum.
	 */
	private int commentNum = 0;
	/**
	 * 1 picks goodId and 2 picks themeId as the dataId; any other value fetches and posts nothing.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_page_activity);
		initView();
		// The dialog is made once here and cancelled straight away; getComments shows it again for
		// each request.
		progress = SystemUtil.createLoadingDialog(this, "");
		progress.cancel();
		// initView makes the loading background visible, so it is hidden here until a request
		// actually starts.
		loadView.setVisibility(View.GONE);
		mActivity = this;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			goodId = data.getInt("goodId");
			type = data.getInt("type");
			themeId = data.getInt("themeId");
			position = data.getInt("position");
		}
		// The app's one shared queue, so opening this screen again starts no new threads.
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		// Without network the error view with its retry button takes the place of the list;
		// onClick retries through noNetBtn.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			if (type==1) {
				getComments(goodId, pagenum,type);
			}else if(type==2){
				getComments(themeId, pagenum,type);
			}
		} else {
			progress.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.comm_edit);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		adapter=new CommentListAdapter(this,this);
		commList = (PullToRefreshListView) findViewById(R.id.commet_list_view);
		commList.setFocusable(false);
		commList.getRefreshableView().setAdapter(adapter);
		commList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from page 1 and clears isPullUp, so the response
				// replaces the list instead of being appended.
				pagenum = 1;
				isPullUp = false;
				if (type==1) {
					getComments(goodId, pagenum, type);
				}else if(type==2){
					getComments(themeId, pagenum,type);
				}
			}
		});
		commList.setOnLastItemVisibleListener(lastItemVisibleListener);
		itemList = new ArrayList<Comment>();

		commentEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Deleting into the reply prefix clears the whole reply target
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String content=commentEdit.getText().toString();
					if (repName.equals(content+"：")) {
						commentEdit.setText("");
						repName="";
						repId="";
					}
				}
				
				return false;
			}
		});
	}

	/**
	 * Fetches one page of 10 comments; the body is an empty JSON map and every parameter rides in
	 * the query string. The answer arrives in requestCompleted or requestEndedWithError under
	 * COMMENT_LIST.
	 */
	private void getComments(int dataId, int page,int type) {
		progress.show();
		loadView.setVisibility(View.VISIBLE);
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.JSONRequestPost(TaskName.COMMENT_LIST, mRequestQueue,
				"https://api.app.example/comment_list.html?type=" + type + "&dataId=" + dataId
						+ "&limit=10&page=" + page,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Posts the text in the JSON body and the user, reply target, type and item in the query
	 * string; an empty replyId marks a plain comment. The created comment comes back in
	 * requestCompleted under SEND_COMMENT.
	 */
	private void sendComment(String content, String replyId, int type,
			int dataId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		map.put("content", content);
		VolleyRequest.StringRequestPost(TaskName.SEND_COMMENT, mRequestQueue,
				"https://api.app.example/comment.html?op=add&userId=" + userId + "&replyId=" + replyId
						+ "&type=" + type + "&dataId=" + dataId,
				ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.COMMENT_LIST.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A non-success code ends the request here, so the spinner and the pull-to-refresh
			// state are cleared before returning.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				loadView.setVisibility(View.GONE);
				commList.onRefreshComplete();
				return;
			}
			String commStr = json.getString("model");
			CommentData commentData = JSON.parseObject(commStr,
					CommentData.class);
			// An empty pull-up page, after a last page of exactly 10, only ends the paging below.
			if (commentData.getComments().size() == 0 && !isPullUp) {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				errorTv.setText("sorry!还没有内容～");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				ArrayList<Comment> dataItems = new ArrayList<Comment>();
				dataItems.addAll(commentData.getComments());
				// A first page resets notContinue and replaces the list. On load-more a short page
				// ends paging: pages of 10 then 4 leave 14 items and notContinue set.
				if (!isPullUp) {
					notContinue = false;
					itemList.clear();
					adapter.clear();
				} else if (dataItems != null && dataItems.size() < 10) {
					notContinue = true;
				}
				if (dataItems != null && dataItems.size() > 0)
					itemList.addAll(dataItems);
				// The adapter is refilled from itemList in full each time rather than appended to.
				adapter.clear();
				adapter.addAll(itemList);
				adapter.notifyDataSetChanged();
			}
			commList.onRefreshComplete();
		}
		if (TaskName.SEND_COMMENT.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				return;
			} else {
				String commStr = json.getString("model");
				CommentBackDate commentBackDate = JSON.parseObject(commStr,
						CommentBackDate.class);
				Comment commItem = commentBackDate.getComment();
				if (commItem != null) {
					loadView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					// The new comment is put first, ahead of every loaded comment, without
					// fetching the page again.
					ArrayList<Comment> lastList=new ArrayList<Comment>();
					lastList.add(commItem);
					for (int i = 0; i < itemList.size(); i++) {
						lastList.add(itemList.get(i));
					}
					itemList.clear();
					itemList.addAll(lastList);
					adapter.clear();
					adapter.addAll(itemList);
					adapter.notifyDataSetChanged();
					commList.onRefreshComplete();
					Toast.makeText(mActivity, "评论成功", Toast.LENGTH_LONG).show();
					commentEdit.setText("");
					commentNum = commentNum + 1;
				}
			}
		}
		// Both task names end here, clearing the spinner unless an earlier branch already
		// returned.
		progress.cancel();
		loadView.setVisibility(View.GONE);
	}

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Load-more runs only once 10 or more comments are loaded and no short page has been
			// seen; with 7 items loaded nothing is requested.
			if (!notContinue && itemList.size() >= 10) {
				isPullUp = true;
				pagenum += 1;
				if (type==1) {
					getComments(goodId, pagenum,type);
				}else if(type==2){
					getComments(themeId, pagenum,type);
				}
			}
		}
	};

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Any failed request, listing or posting, clears the spinner and the refresh state.
		progress.cancel();
		loadView.setVisibility(View.GONE);
		commList.onRefreshComplete();
		// A failed pull-up page is asked for again on the next pull-up.
		if (isPullUp && TaskName.COMMENT_LIST.equals(task_name)) {
			pagenum -= 1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back image in onClick: comNum, the position
		// from the extras and isLoad false, under comCode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("comNum", commentNum);
			intent.putExtra("position", position);
			intent.putExtra("isLoad", false);
			setResult(comCode, intent);
			mActivity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommentPageActivity");
	    MobclickAgent.onEvent(this, "startThemeCommentPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentPageActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == sendBtn) {
			if (session.isLogin()) {
				MobclickAgent.onEvent(this, "sendComment");
				String content = commentEdit.getText().toString().trim();
				String comContent=content;
				// Without a reply target repId is cleared. With one, the prefix is cut off:
				// "@name：hi" split on the prefix gives "" and "hi", so only "hi" is sent;
				// Pattern.quote makes the name match literally, not as a regex. If the prefix was
				// edited away the text no longer contains it, so repId is cleared and the whole
				// text goes as a plain comment.
				if (repName==null || "".equals(repName)) {
					repId="";
				}else{
					if (content.contains(repName)) {
						String[] comm=content.split(Pattern.quote(repName));
						if (comm!=null && comm.length==2) {
							comContent=comm[1];
						}
					}else{
						repId="";
					}
				}
				// Empty text is refused before any request; the return also skips the keyboard
				// hiding below.
				if (comContent==null || "".equals(comContent)) {
					Toast.makeText(mActivity, "您还没有写评论内容", Toast.LENGTH_LONG).show();
					return;
				}
				if (type==1) {
					sendComment(comContent, repId,type, goodId);
				}else if(type==2){
				    MobclickAgent.onEvent(this, "sendThemeComment");
					sendComment(comContent, repId,type, themeId);
				}
			} else {
				// A logged-out user is sent to the login screen instead; the keyboard is hidden on
				// both paths.
				jumpTo(LoginActivity.class);
			}
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} else if (v == goBack) {
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			Intent intent = new Intent();
			intent.putExtra("comNum", commentNum);
			intent.putExtra("position", position);
			intent.putExtra("isLoad", false);
			setResult(comCode, intent);
			mActivity.finish();
		} else if (v == noNetBtn) {
			// Retry asks again for the current pagenum, not necessarily page 1.
			progress.show();
			loadView.setVisibility(View.VISIBLE);
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				if (type==1) {
					getComments(goodId, pagenum,type);
				}else if(type==2){
					getComments(themeId, pagenum,type);
				}
			} else {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	private String repName = "";

	@Override
	public void atWho(int position) {
		Comment item=itemList.get(position);
		int uID=item.getUserId();
		if (uID!=session.getUserId()) {
			String name=item.getUserName();
			commentEdit.setText("@"+name+"：");
			CharSequence text = commentEdit.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			repName="@"+name+"：";
			repId=String.valueOf(item.getUserId());
		}
	}

}
