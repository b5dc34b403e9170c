/*
 * Collects a feedback message and posts it for the logged-in user, closing the screen once the
 * server answers success. The send button hands the trimmed text to sendFeed, which queues the
 * request on the shared Volley queue, and the answer comes back to requestCompleted.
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
import com.talbetra.wgs.R;
import com.umeng.analytics.MobclickAgent;
import com.draderen.contents.TaskName;

import java.util.TreeMap;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,ISupportVolley{
	
	public static RequestQueue mRequestQueue;
    private ImageView goBack;
    private Button sendBtn;
    private EditText backEdit;
    private FeedBackActivity mActivity;
    /**
     * Sent as the op parameter; nothing here changes it from "add".
     */
    private String tag="add";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		mActivity=this;
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		initView();
	}
	
	private void initView() {
		goBack=(ImageView)findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		backEdit=(EditText)findViewById(R.id.feed_back);
		sendBtn=(Button)findViewById(R.id.commet_btn);
		sendBtn.setOnClickListener(this);
	}
	
	/**
	 * The text goes in the JSON body as content, while the op tag and the user id go in the query
	 * string.
	 */
	private void sendFeed(String feed){
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("content", feed);
		String userId=String.valueOf(session.getUserId());
		VolleyRequest.StringRequestPost(TaskName.FEED_BACK, mRequestQueue, "https://api.app.example/feedback.html?op=" + tag + "&userId=" + userId,ChangeUtil.Map2Json(map) ,this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
	}

	@Override
	public void onClick(View v) {
		if (v==goBack) {
			mActivity.finish();
		}else if (v==sendBtn) {
			MobclickAgent.onEvent(this, "feedBack");
			// The trimmed text is sent as it is, with no length or empty check here.
			String feed=backEdit.getText().toString().trim();
			sendFeed(feed);
		}
	}

	@Override
	public void requestStarted(String task_name) {
		
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the feedback request uses this activity as listener, so the task name is not
		// checked. A non-success code shows the server's message and keeps the screen open for
		// another try.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		} else {
		    MobclickAgent.onEvent(this, "feedBackOk");
			Toast.makeText(mActivity, "反馈成功", Toast.LENGTH_LONG).show();
			mActivity.finish();
		}
	}

	/**
	 * Network failures show no message here; the screen and the typed text stay as they are.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
	}
	
}
