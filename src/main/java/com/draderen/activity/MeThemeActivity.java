/*
 * Shows the signed-in user's collected topics in a pull-to-refresh list, loaded ten per page from
 * a favorites endpoint, and lets the user remove a collection by half-swiping a row. onCreate and
 * the retry button request the first page, pulling down reloads page 1, and reaching the list end
 * asks for the next page. All responses come back through requestCompleted or
 * requestEndedWithError, keyed by task name. themeItemList holds the rows shown, and after every
 * change the adapter is cleared and refilled from it. Rows that the detail screen reports as no
 * longer collected are removed in onActivityResult.
 */
package com.draderen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.talbetra.view.ListViewSwipeGesture;
import com.talbetra.wgs.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.draderen.adapter.CollListAdapter;
import com.draderen.bean.ThemeCollDate;
import com.draderen.bean.ThemeCollItem;
import com.draderen.contents.TaskName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 我的收藏的专题
 */
public class MeThemeActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener {
	/**
	 * Shared request queue, set in onCreate from VolleyRequest.getSingleQueue before any request
	 * is sent; getColls and cancelColl both post through it.
	 */
	public static RequestQueue mRequestQueue;
	private MeThemeActivity mActivity;
	private ProgressDialog progress;
	private CollListAdapter adapter;
	private PullToRefreshListView themeAndGoodsList;
	/**
	 * True while the last list request was a load-more. It stays true until a pull-down resets it,
	 * and requestCompleted uses it to choose between replacing and appending rows.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a load-more page returns fewer than 10 rows, which stops further load-more
	 * requests; a successful non-pull-up load clears it.
	 */
	private boolean notContinue = false;
	private int pagenum = 1;
	private RelativeLayout errorView;
	private RelativeLayout loadView;
	private ArrayList<ThemeCollItem> themeItemList;
	private TextView errorTv;
	private Button noNetBtn;
	private TextView titleTv;
	private ImageView goBack;
	/**
	 * Collection kind sent to the server, 2 being collected topics; the refresh and load-more
	 * handlers only send requests when it is 2.
	 */
	private int type = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_coll_activity);
		initView();
		// The dialog is created and shown before any request, so every response path can cancel
		// it.
		progress = SystemUtil.createLoadingDialog(this, "");
		progress.show();
		mActivity = this;
		// 传过来的参数type，2是收藏专题文章
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without "type" leave type
			// at 0 rather than 2.
			type = data.getInt("type");
		}
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			// 请求的第一页
			getColls(pagenum, type);
		} else {
			progress.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.coll_title_tv);
		titleTv.setText("我收藏的专题");
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		adapter = new CollListAdapter(this);
		themeAndGoodsList = (PullToRefreshListView) findViewById(R.id.coll_list_view);
		themeAndGoodsList.setFocusable(false);
		themeAndGoodsList.getRefreshableView().setAdapter(adapter);
		themeAndGoodsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts at page 1 and marks the load as a replace,
						// so requestCompleted drops the current rows before adding the new page.
						pagenum = 1;
						isPullUp = false;
						if (type == 2) {
							getColls(pagenum, type);
						}
					}

				});
		themeAndGoodsList.setOnLastItemVisibleListener(lastItemVisibleListener);
		themeItemList = new ArrayList<ThemeCollItem>();
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(
				themeAndGoodsList, swipeListener, this);
		touchListener.SwipeType = ListViewSwipeGesture.Double;
		// The swipe gesture object becomes the inner list's touch listener, so row taps reach
		// OnClickListView and half swipes reach HalfSwipeListView.
		themeAndGoodsList.getRefreshableView().setOnTouchListener(touchListener);
	}

	private int delId;
	public final int collCode = 2000;
	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
		@Override
		public void FullSwipeListView(int position) {
		}

		@Override
		public void HalfSwipeListView(int position) {
			// List positions run one ahead of themeItemList indices, so position 3 is item 2. The
			// id is kept in delId because requestCompleted reads only code and message from the
			// delete response and removes rows matching this id.
			delId = themeItemList.get(position - 1).getTopic().getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("themes", String.valueOf(delId));
			MobclickAgent.onEvent(mActivity, "collThemePageItemDel", map);
			cancelColl(delId);
		}

		@Override
		public void LoadDataForScroll(int count) {
		}

		@Override
		public void OnClickListView(int position) {
			// Only topics with status 1 open the detail screen; taps on other rows do nothing.
			if (themeItemList.get(position - 1).getTopic().getStatus() == 1) {
				int id = themeItemList.get(position - 1).getTopic().getId();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("themes", String.valueOf(id));
				MobclickAgent.onEvent(mActivity, "collThemePageItemCLick", map);
				Intent it = new Intent(mActivity, ThemeInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("loadTag", 2);
				bundle.putInt("themeId", id);
				bundle.putInt("position", position - 1);
				bundle.putString("collTag", "coll");
				it.putExtras(bundle);
				// The result comes back to onActivityResult under collCode, where a topic that is
				// no longer collected is removed from the list.
				startActivityForResult(it, collCode);
			}
		}

		@Override
		public void onDismiss(PullToRefreshListView listView,
				int[] reverseSortedPositions) {
		}

		@Override
		public void onItemLongClick(int position) {
		}
	};
	// 调到专题详情界面
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int themeId = themeItemList.get(position - 1).getTopic().getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "collThemePageItemCLick", map);
			Intent it = new Intent(mActivity, ThemePageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("loadTag", 2);
			bundle.putInt("themeId", themeId);
			bundle.putInt("position", position - 1);
			bundle.putString("collTag", "coll");
			it.putExtras(bundle);
			startActivityForResult(it, collCode);
		}

	};

	// 加载更多了
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (!notContinue) {
				// Load-more needs at least one full page of 10 rows. For example, page 1 returns
				// 10 rows, so reaching the end asks for page 2; if page 2 returns 4 rows,
				// notContinue is set, the list holds 14, and later end-of-list events do nothing.
				if (themeItemList.size() >= 10) {
					isPullUp = true;
					pagenum = pagenum + 1;
					if (type == 2) {
						getColls(pagenum, type);
					}
				}
			}
		}
	};

	private void getColls(int pagenum, int type) {
		// The map stays empty, so the posted JSON body carries nothing; user, type, page size 10
		// and page number all go in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String args = "type=" + type + "&userId=" + userId + "&limit=10&page="
				+ pagenum;
		VolleyRequest.JSONRequestPost(TaskName.MY_COLL, mRequestQueue,
				"https://api.shop.example/favorite_list.html?" + args,
				ChangeUtil.Map2Json(map), this);
	}

	private void cancelColl(int dataId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// The row is removed from themeItemList only when the server reports success, in
		// requestCompleted.
		String args = "op=cancel&userId=" + userId + "&type=2&dataId=" + dataId;
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				"https://api.shop.example/favorite.html?" + args,
				ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.MY_COLL.equals(task_name)) {
			// The response is read as JSON with code and message, and on success a model holding
			// the favorites list.
			JSONObject jo = JSON.parseObject(params.toString());
			String code = jo.getString("code");
			String message = jo.getString("message");
			// 返回成功
			if ("success".equals(code)) {
				String collStr = jo.getString("model");
				ThemeCollDate collData = JSON.parseObject(collStr,
						ThemeCollDate.class);
				// An empty pull-up page, after a last page of exactly 10, only ends the paging below.
				if (collData.getFavorites().size() == 0 && !isPullUp) {
					// An empty first page or refresh hides the list and shows the empty message,
					// with the retry button hidden since the network worked.
					progress.cancel();
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					loadView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					ArrayList<ThemeCollItem> dataItems = new ArrayList<ThemeCollItem>();
					dataItems.addAll(collData.getFavorites());
					// 上拉加载时返回不足10条，就不再请求
					if (!isPullUp) {
						// A replace load resets the end-of-list flag and drops the old rows before
						// the new page is added.
						notContinue = false;
						themeItemList.clear();
						adapter.clear();
					} else {
						if (dataItems != null && dataItems.size() < 10)
							notContinue = true;
					}
					if (dataItems != null && dataItems.size() > 0)
						themeItemList.addAll(dataItems);
					adapter.clear();
					adapter.addAll(themeItemList);
					adapter.notifyDataSetChanged();
				}
				// Stops the pull-down indicator whether the page was empty or filled.
				themeAndGoodsList.onRefreshComplete();
			} else {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progress.cancel();
				themeAndGoodsList.onRefreshComplete();
				// Returning here skips the shared cleanup at the end of the method, so the dialog
				// is cancelled just above.
				return;
			}
		}
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject jo = JSON.parseObject(params.toString());
			String code = jo.getString("code");
			String message = jo.getString("message");
			if ("success".equals(code)) {
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_LONG).show();
				// Walking backwards keeps the indices of rows not yet visited stable while rows
				// are removed, and every row with the deleted id is dropped.
				for (int i = themeItemList.size() - 1; i >= 0; i--) {
					ThemeCollItem c = themeItemList.get(i);
					if (c.getTopic().getId() == delId)
						themeItemList.remove(i);
				}
				adapter.clear();
				adapter.addAll(themeItemList);
				adapter.notifyDataSetChanged();
				// 如果没有数据了，就显示
				if (themeItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				// A failed delete leaves the list as it was and returns before the shared cleanup.
				return;
			}
		}
		// Reached after any successful response or an unrecognized task name.
		progress.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		progress.cancel();
		loadView.setVisibility(View.GONE);
		themeAndGoodsList.onRefreshComplete();
		// A failed pull-up page is asked for again on the next pull-up.
		if (isPullUp && TaskName.MY_COLL.equals(task_name)) {
			// For example, a failed request for page 3 sets pagenum back to 2, so the next
			// end-of-list event asks for page 3 again.
			pagenum -= 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case collCode:
			// A collId of 0 is the default when the extra is missing and leaves the list
			// unchanged; a real id with isColl false means the detail screen ended the collection
			// of that topic.
			int collId = data.getIntExtra("collId", 0);
			boolean isColl = data.getBooleanExtra("isColl", false);
			if (collId != 0 && !isColl) {
				for (int i = themeItemList.size() - 1; i >= 0; i--) {
					ThemeCollItem c = themeItemList.get(i);
					if (c.getTopic().getId() == collId)
						themeItemList.remove(i);
				}
				adapter.clear();
				adapter.addAll(themeItemList);
				adapter.notifyDataSetChanged();
				// 如果没有数据了，就显示
				if (themeItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visible stretch is reported as
		// one page view.
		MobclickAgent.onPageStart("MeThemeActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeThemeActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == noNetBtn) {
			progress.show();
			loadView.setVisibility(View.VISIBLE);
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				// Retry asks again for the current page and type, which after a failed start is
				// page 1.
				getColls(pagenum, type);
			} else {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}
}
