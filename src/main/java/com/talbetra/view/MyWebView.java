/*
 * WebView that passes each scroll change to an optional callback as the change since the last
 * position, not the absolute offset.
 */
package com.talbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling.
 */
public class MyWebView extends WebView {
	private OnScrollChangedCallback onScrollChangedCallback;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		onScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null) {
			// Deltas: scrolling from y 100 to 140 reports dy 40; scrolling back up gives negative
			// values.
			onScrollChangedCallback.onScroll(l - oldl, t - oldt);
		}
	}

	public interface OnScrollChangedCallback {
		void onScroll(int dx, int dy);
	}
}
