/*
 * Vertical picker that draws the adapter's items around a highlighted middle band and turns drags
 * and flings into changes of the current item. Touches go to a GestureDetector: a down stops any
 * fling, a drag moves the items by pixels through doScroll, and a fling is stepped every 16 ms
 * from a Scroller. doScroll turns each whole item height of movement into one item step and
 * notifies the changing listeners through setCurrentItem. finishScrolling drops the leftover
 * offset and tells the scrolling listeners.
 */
package com.talbetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talbetra.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the current item sits in the middle band with its label after it; a drag or a
 * fling turns the wheel, which settles on the nearest item.
 */
public class WheelView extends View {
	/**
	 * Rows the measured height makes room for; onDraw also paints a third item above and below,
	 * which slides in during a drag.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * About one frame at 60 fps between fling steps.
	 */
	private static final int FLING_STEP_MS = 16;

	private WheelAdapter adapter;
	private int currentItem;
	private String label = "";
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final GestureDetector gestures;
	private final Scroller scroller;
	/** How far the items are moved from their resting place, in pixels; positive is down. */
	private int scrollingOffset;
	private int lastScrollY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		bandPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch halts a running fling so the finger takes over.
				scroller.forceFinished(true);
				startScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated: moving up 10
				// px gives a delta of -10.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from 0, so each step passes only the change since the previous
				// step.
				lastScrollY = 0;
				// Only the vertical axis moves; the wide bounds keep the Scroller from stopping
				// early, as doScroll pins the ends itself.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
				postDelayed(flingStep, FLING_STEP_MS);
				return true;
			}
		});
	}

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Stops when the Scroller has run out; finishScrolling then drops any part-item
			// offset.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FLING_STEP_MS);
			} else {
				finishScrolling();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		// The old adapter stops being told of changes, and a new adapter that listens, such as
		// NumericWheelAdapter, starts tracking the current item.
		if (this.adapter instanceof OnWheelChangedListener) {
			removeChangingListener((OnWheelChangedListener) this.adapter);
		}
		this.adapter = adapter;
		if (adapter instanceof OnWheelChangedListener) {
			addChangingListener((OnWheelChangedListener) adapter);
		}
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem keeps its value.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 10 items, index 15 becomes 9 and -2 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Listeners hear only real changes; setting the current index again does nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	/** Shown after the current value, e.g. " 年". */
	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Twice the text size: 18 dp text at density 2 is 36 px, so an item is 72 px.
		return (int) (textPaint.getTextSize() * 2);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// The part-item offset is dropped, so the items snap straight to the current item's
		// resting place.
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Moves the items by delta pixels; each whole item height moves the current item by one. */
	private void doScroll(int delta) {
		if (adapter == null) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole items count: with item height 72,
		// an offset of 150 gives 2 steps and keeps 6.
		int steps = scrollingOffset / itemHeight();
		if (steps != 0) {
			// A positive offset moves items down, bringing earlier items into the middle, so it
			// lowers the index.
			int target = currentItem - steps;
			int last = adapter.getItemsCount() - 1;
			// Past either end the offset is dropped and the index pinned, so the wheel cannot move
			// beyond its first or last item.
			if (target < 0 || target > last) {
				scrollingOffset = 0;
				target = Math.max(0, Math.min(target, last));
			} else {
				scrollingOffset -= steps * itemHeight();
			}
			setCurrentItem(target);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		// gestures sees the event first, so a fling started by this lift is already running and is
		// left for flingStep to finish; a plain drag ends here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			finishScrolling();
		}
		// Always true so the wheel receives the rest of the gesture after the down.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five item heights unless the parent fixes the height.
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = itemHeight();
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		// Half of ascent plus descent, subtracted from the y, centres the text vertically on its
		// row.
		float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// Indexes past the ends go to the adapter, which must return null for them to be
			// skipped; NumericWheelAdapter does.
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				if (i == 0) {
					text = text + label;
				}
				// Row i sits i item heights from the centre, shifted by the current drag offset.
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollingOffset - baseline,
						textPaint);
			}
		}
	}
}
