/*
 * Stand-in for the pull-to-refresh list library (not served by a registry): a small working
 * replacement. The ListView holds exactly one header row, the refresh indicator. The last row
 * coming into view calls the OnLastItemVisibleListener; scroll events also reach the listener set
 * with setOnScrollListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView indicator;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private AbsListView.OnScrollListener onScrollListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		indicator.setPadding(0, padding, 0, padding);
		indicator.setText("下拉刷新");
		list.addHeaderView(indicator, null, false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				boolean visible = totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
					lastItemVisible = true;
					onLastItemVisibleListener.onLastItemVisible();
				}
				lastItemVisible = visible;
			}
		});
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		// At the top when the indicator shows, or the first row below it shows whole.
		ListView list = getRefreshableView();
		int first = list.getFirstVisiblePosition();
		return first == 0 || first == 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		indicator.setText(refreshing ? "正在刷新…" : "下拉刷新");
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}
}
