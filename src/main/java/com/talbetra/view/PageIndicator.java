/*
 * Contract for a page indicator that listens to ViewPager page changes, binds to a pager and can
 * pass page events on to another listener.
 */
package com.talbetra.view;

import android.support.v4.view.ViewPager;

/**
 * PageIndicator对ViewPager在上面数字的处理
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();
}
