/*
 * Stand-in for the pull-to-refresh list library (not served by a registry): a small working
 * replacement. It wraps a refreshable view; pulling down while the view is at its top, further
 * than PULL_DISTANCE_DP, starts a refresh and calls the OnRefreshListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE_DP = 60;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float downY;
	private boolean downAtTop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very beginning. */
	protected abstract boolean isReadyForPull();

	/** Shows whether a refresh is under way. */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			onRefreshingChanged(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downAtTop = isReadyForPull();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = (event.getY() - downY) / getResources().getDisplayMetrics().density;
			if (downAtTop && !refreshing && pulled > PULL_DISTANCE_DP && onRefreshListener != null) {
				refreshing = true;
				onRefreshingChanged(true);
				onRefreshListener.onRefresh(this);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
