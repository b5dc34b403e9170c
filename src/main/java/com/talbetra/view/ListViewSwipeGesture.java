/*
 * Sorts a finished touch on a pull-to-refresh list into swipe, tap or long press, from where the
 * finger went down and where it lifted. The down position is remembered, and on lift it is checked
 * against the header and footer rows; only item rows get a callback, which then consumes the
 * event. Everything before the lift is left to the list.
 */
package com.talbetra.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Touch handling for a pull-to-refresh list's rows: a tap calls OnClickListView, a long press
 * onItemLongClick, and a sideways swipe HalfSwipeListView (SwipeType Double) or FullSwipeListView,
 * each with the row's ListView position, header rows included. Other moves stay with the list.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {
	/** A sideways swipe calls HalfSwipeListView; any other SwipeType calls FullSwipeListView. */
	public static final int Double = 2;

	/**
	 * Public and mutable, so callers switch between the two swipe callbacks by assigning it.
	 */
	public int SwipeType = Double;

	private final PullToRefreshListView listView;
	private final TouchCallbacks callbacks;
	private final int touchSlop;
	private float downX, downY;
	private long downTime;
	private int downPosition = ListView.INVALID_POSITION;

	public ListViewSwipeGesture(PullToRefreshListView listView, TouchCallbacks callbacks, Activity activity) {
		this.listView = listView;
		this.callbacks = callbacks;
		// Touch slop is the distance a finger may drift before the system counts the move as a
		// drag.
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public interface TouchCallbacks {
		void FullSwipeListView(int position);

		void HalfSwipeListView(int position);

		void LoadDataForScroll(int count);

		void onDismiss(PullToRefreshListView listView, int[] reverseSortedPositions);

		void OnClickListView(int position);

		void onItemLongClick(int position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ListView list = listView.getRefreshableView();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = event.getEventTime();
			downPosition = list.pointToPosition((int) downX, (int) downY);
			// Returns false so the list still gets the down and can scroll or refresh.
			return false;
		case MotionEvent.ACTION_UP:
			int position = downPosition;
			// Cleared so an up without a fresh down has position -1, which fails the row check
			// below.
			downPosition = ListView.INVALID_POSITION;
			// Excludes header and footer rows: with one header, one footer and ten items, getCount
			// is 12 and only positions 1 to 10 pass.
			boolean isRow = position >= list.getHeaderViewsCount()
					&& position < list.getCount() - list.getFooterViewsCount();
			if (!isRow) {
				return false;
			}
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// A swipe needs more than twice the slop sideways and a sideways move over twice the
			// vertical one: with slop 16, dx 40 and dy 15 is a swipe, dx 40 and dy 25 is not.
			if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 2) {
				if (SwipeType == Double) {
					callbacks.HalfSwipeListView(position);
				} else {
					callbacks.FullSwipeListView(position);
				}
				return true;
			}
			if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
				// A press held at least the system long-press timeout counts as a long press; this
				// is judged only at lift.
				if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
					callbacks.onItemLongClick(position);
				} else {
					callbacks.OnClickListView(position);
				}
				return true;
			}
			// A move between tap and swipe, such as a vertical scroll, stays with the list.
			return false;
		default:
			return false;
		}
	}
}
