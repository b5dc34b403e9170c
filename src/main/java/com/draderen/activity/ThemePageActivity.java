/*
 * Shows topic categories as a row of tabs above a pull-to-refresh list of topics, and loads both
 * over the network. On create, when a connection exists, it posts for the tabs. Their reply builds
 * one tab view per category and selects the first, which resets paging and posts for page 1 of
 * that category. Both replies return through requestCompleted or requestEndedWithError, which
 * branch on the task name. The paging fields pagenum, isPullUp, notContinue and noMore are shared
 * by the refresh listener, the last-item listener and the reply handler, and decide whether a
 * reply replaces the list or is appended to it.
 */
package com.draderen.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.draderen.adapter.ThemeListAdapter;
import com.draderen.bean.ThemeItem;
import com.draderen.bean.ThemeTab;
import com.draderen.bean.ThemeTabData;
import com.draderen.bean.ThemesData;
import com.draderen.contents.TaskName;
import com.draderen.view.ThemeTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 专题栏目页
 */
public class ThemePageActivity extends BaseActivity implements OnClickListener, ISupportVolley {
	/**
	 * The app's one shared queue, so opening this screen again starts no new threads.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Loading dialog that each request method shows and that both reply callbacks cancel.
	 */
	private ProgressDialog progress;

	/**
	 * Lets the anonymous listeners below reach this activity, since inside them `this` is the
	 * listener.
	 */
	private ThemePageActivity mActivity;
	/**
	 * Categories from the latest successful tabs reply, in server order; refreshTab is first
	 * called with index 0.
	 */
	public ArrayList<ThemeTab> tabsList;
	/**
	 * Topics gathered across every loaded page of the current category; the adapter is refilled
	 * from it and item clicks index into it.
	 */
	public ArrayList<ThemeItem> themeList;

	/**
	 * Row inside the list header that holds one ThemeTabView per category; refreshTab walks its
	 * children to mark the selection.
	 */
	private LinearLayout themeLayout;
	private PullToRefreshListView themeListView;

	private ThemeListAdapter adapter;

	/**
	 * Page of the last list request: 1 on refresh or tab change, one higher per pull-up, and one
	 * lower again after a failed pull-up.
	 */
	private int pagenum = 1;
	/**
	 * Id of the selected category, set in refreshTab and reused by pull-down refresh and by
	 * paging.
	 */
	private int categoryId;
	/**
	 * True while the pending list request is a next page, so its reply is appended; false means
	 * the reply replaces the list.
	 */
	private boolean isPullUp = false;

	private RelativeLayout loadView;
	private RelativeLayout errorView;
	private Button noNetBtn;
	private TextView errorTv;
	private RelativeLayout smallErrorView;
	/**
	 * Blocks further page requests once a pull-up page shorter than 10 items arrives; only a
	 * non-pull-up reply with items clears it.
	 */
	private boolean notContinue = false;
	/**
	 * Set with notContinue when the end is reached; it enables the "no more" toast in the
	 * last-item listener.
	 */
	private boolean noMore = false;
	private ImageView scrollTop;

	private int mListViewFirstItem = 0; // 列表的第一个可视项

	/**
	 * True when the first visible position last increased; together with noMore it gates the
	 * end-of-list toast.
	 */
	private boolean isScrollToUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_page_activity);
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		progress = SystemUtil.createLoadingDialog(this, "");
		mActivity = this;
		// Must run before the network check, because both branches use errorView, loadView and
		// noNetBtn, which initView looks up.
		initView();
		// Without a connection no request is sent; the retry button repeats this same check in
		// onClick.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			getTabs();
		} else {
			progress.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ThemePageActivity");
		MobclickAgent.onEvent(this, "startTheme");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThemePageActivity");
	}

	private void initView() {
		// Inflated with no parent and added as a list header, so list positions are offset from
		// themeList indices.
		View bannerHead = getLayoutInflater().inflate(R.layout.theme_list_head, null);
		themeLayout = (LinearLayout) bannerHead.findViewById(R.id.theme_tab_list);
		scrollTop = (ImageView) findViewById(R.id.scroll_top);
		scrollTop.setVisibility(View.GONE);
		scrollTop.setOnClickListener(this);
		smallErrorView = (RelativeLayout) findViewById(R.id.small_error);
		smallErrorView.setVisibility(View.GONE);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		themeListView = (PullToRefreshListView) findViewById(R.id.theme_list_view);
		adapter = new ThemeListAdapter(this);
		themeListView.setFocusable(false);
		themeListView.getRefreshableView().setAdapter(adapter);
		themeListView.getRefreshableView().addHeaderView(bannerHead);
		// Pull-down always reloads page 1 of the current category, and since isPullUp is false the
		// reply replaces the list.
		themeListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getThemeList(categoryId, pagenum);
			}
		});

		themeListView.setOnLastItemVisibleListener(lastItemVisibleListener);

		themeListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		themeListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only once topics exist and the first visible row has changed. Example:
				// moving from 2 to 3 sets isScrollToUp and shows the top button; returning to 2
				// hides it. Positions include the header rows.
				if (themeList.size() > 0 && firstVisibleItem != mListViewFirstItem) {
					if (firstVisibleItem > mListViewFirstItem) {
						isScrollToUp = true;
					} else {
						isScrollToUp = false;
					}

					mListViewFirstItem = firstVisibleItem;
					if (mListViewFirstItem >= 3) {
						scrollTop.setVisibility(View.VISIBLE);
					} else {
						scrollTop.setVisibility(View.GONE);
					}
				}

			}
		});

		// Both lists exist before any request is sent, so the scroll check and the reply handler
		// never meet null.
		tabsList = new ArrayList<ThemeTab>();
		themeList = new ArrayList<ThemeItem>();
	}

	/**
	 * 查询标签
	 */
	private void getTabs() {
		progress.show();
		loadView.setVisibility(View.VISIBLE);
		// The request body is an empty map; the parameters for this call travel nowhere else.
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.JSONRequestPost(TaskName.THEME_TABS, mRequestQueue,
				"https://api.demo-service.example/topic_category_list.html", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 获取专题列表
	 */
	private void getThemeList(int pid, int pagenum) {
		progress.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userIds = session.getUserId();
		String userId;
		// A user id of 0 is sent as an empty userId parameter rather than as "0".
		if (userIds == 0) {
			userId = "";
		} else {
			userId = String.valueOf(userIds);
		}
		// Example query for category 5, page 2: categoryId=5&limit=10&page=2&userId=. The page
		// size of 10 matches the size checks in the reply handler and the last-item listener.
		VolleyRequest.StringRequestPost(TaskName.THEME_LIST, mRequestQueue,
				"https://api.demo-service.example/topic_list.html" + "?categoryId=" + pid + "&limit=10&page=" + pagenum
						+ "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void onClick(View v) {
		// Selection 0 is the first row of the list, which is the refresh header, not the first
		// topic.
		if (v == scrollTop) {
			themeListView.getRefreshableView().setSelection(0);
		} else if (v == noNetBtn) {
			progress.show();
			loadView.setVisibility(View.VISIBLE);
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				getTabs();
			} else {
				progress.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.THEME_TABS.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if ("success".equals(code)) {
				String catList = response.getString("model");
				ThemeTabData tabData = JSON.parseObject(catList, ThemeTabData.class);
				tabsList.clear();
				tabsList.addAll(tabData.getCategories());
				// A success reply with no categories shows the empty message in the full error
				// view, with no retry button.
				if (tabsList.size() > 0) {
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					themeLayout.removeAllViews();
					for (int i = 0; i < tabsList.size(); i++) {
						ThemeTab item = tabsList.get(i);
						ThemeTabView view = new ThemeTabView(mActivity, item);
						// The tag carries the tab's ThemeTab, which refreshTab matches by id to
						// mark the selected tab.
						view.setTag(item);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								refreshTab((ThemeTab) v.getTag());
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("tab", String.valueOf(((ThemeTab) v.getTag()).getId()));
								MobclickAgent.onEvent(mActivity, "tabClick", map);
							}
						});
						themeLayout.addView(view);
					}
					refreshTab(tabsList.get(0));
				} else {
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			} else {
				// On a non-success code the server's message is shown, and the tabs and list stay
				// as they were.
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}
		}
		// A separate if rather than else-if; each reply matches only one task name.
		if (TaskName.THEME_LIST.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if ("success".equals(code)) {
			
				String list = response.getString("model");
				ThemesData themesData = JSON.parseObject(list, ThemesData.class);

				ArrayList<ThemeItem> dataItems = new ArrayList<ThemeItem>();
				dataItems.addAll(themesData.getTopics());
				if (dataItems.size() > 0) {
					errorView.setVisibility(View.GONE);
					smallErrorView.setVisibility(View.GONE);
					if (!isPullUp) {
						notContinue = false;
						themeList.clear();
						adapter.clear();
					} else {
						// Example: a pull-up page of 7 sets both flags, so the last-item listener
						// stops asking for more; a page of 10 keeps paging open.
						if (dataItems != null && dataItems.size() < 10) {
							noMore = true;
							notContinue = true;
						} else {
							noMore = false;
						}
					}
					if (dataItems != null && dataItems.size() > 0) {
						themeList.addAll(dataItems);
					}
					adapter.clear();
					adapter.addAll(themeList);
					adapter.notifyDataSetChanged();
				} else if (themeList.size() == 0) {
					errorView.setVisibility(View.GONE);
					smallErrorView.setVisibility(View.VISIBLE);
				} else if (isPullUp) {
					// An empty pull-up page, after a last page of exactly 10, ends the paging.
					noMore = true;
					notContinue = true;
				}
			} else {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			}
			// Ends the pull indicator whatever the code was, so a failed reply does not leave it
			// spinning.
			themeListView.onRefreshComplete();
		}
		// This shared tail hides the loading UI after either task answers.
		progress.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// An error hides the loading UI and leaves the current content in place; a failed
		// pull-up page is asked for again on the next pull-up.
		progress.cancel();
		loadView.setVisibility(View.GONE);
		// A failed tabs request only hides the loading UI; the retry button is not shown here.
		if (TaskName.THEME_LIST.equals(task_name)) {
			themeListView.onRefreshComplete();
			if (isPullUp) {
				pagenum = pagenum - 1;
			}
		}
	}

	/**
	 * 刷新标签
	 */
	private void refreshTab(ThemeTab category) {
		// Matches by id against the ThemeTab stored in each view's tag, so exactly the tab views
		// with the chosen id are marked.
		for (int i = 0; i < themeLayout.getChildCount(); i++) {
			ThemeTabView itemView = (ThemeTabView) themeLayout.getChildAt(i);
			ThemeTab mCat = (ThemeTab) itemView.getTag();
			if (category.getId() == mCat.getId()) {
				itemView.isSelect();
			} else {
				itemView.unSelect();
			}
		}
		// Resets paging and empties the list before the request, so the new category's reply
		// replaces the old items instead of being appended to them.
		isPullUp = false;
		pagenum = 1;
		categoryId = category.getId();
		themeList.clear();
		adapter.clear();
		getThemeList(categoryId, pagenum);
	}

	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// At least 10 items are needed, so a first page shorter than one full page never
			// triggers paging. Example: with 10 loaded and paging not blocked, page 2 is
			// requested, and isPullUp is set first so the reply is appended.
			if (!notContinue && (themeList.size() >= 10)) {
				isPullUp = true;
				pagenum = pagenum + 1;
				getThemeList(categoryId, pagenum);
			} else {
				// The toast appears only after the end is reached and while the first visible
				// position is rising, so scrolling back up stays silent.
				if (noMore && isScrollToUp) {
					Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳过下拉刷新头和标签头两个头部项
			int themeId = themeList.get(position - 2).getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "themeListItemCLick", map);
			Bundle bundle = new Bundle();
			bundle.putInt("themeId", themeId);
			jumpTo(ThemeInfoActivity.class, bundle);
		}
	};

	/**
	 * Time of the last back press that showed the hint; its start value of 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	// 连续点击返回键计时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a second press 1500 ms after the first exits; one 2500 ms after shows the
			// hint again and restarts the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				MobclickAgent.onKillProcess(mActivity);
				SystemUtil.exit(this);
			}
		}
		// Menu presses are consumed here; every other key goes to the superclass, including a back
		// press after the exit call.
		return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyDown(keyCode, event);
	}
}
