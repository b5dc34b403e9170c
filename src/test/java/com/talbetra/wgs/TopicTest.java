package com.talbetra.wgs;

import static com.talbetra.wgs.Host.click;
import static com.talbetra.wgs.Host.frames;
import static com.talbetra.wgs.Host.pump;
import static com.talbetra.wgs.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draderen.activity.ThemeInfoActivity;
import com.draderen.activity.ThemePageActivity;
import com.draderen.view.ThemeTabView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	static void pullDown(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		frames();
	}

	@Test
	public void topicListPagesRefreshesSwitchesTabsAndOpensATopic() {
		Host.server();
		ThemePageActivity page = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
		assertTrue(pump(() -> page.themeList.size() == 10));
		ViewGroupTabs tabs = new ViewGroupTabs(page);
		assertEquals(2, tabs.count());
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red_fc4a1e), tabs.label(0).getCurrentTextColor());
		assertEquals("日本的保温杯", page.themeList.get(0).getTitle());

		PullToRefreshListView view = (PullToRefreshListView) page.findViewById(R.id.theme_list_view);
		ListView list = view.getRefreshableView();
		scrollToEnd(list);
		assertTrue(pump(() -> page.themeList.size() == 12));
		assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_top).getVisibility());
		list.setSelection(5);
		frames();
		scrollToEnd(list);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, page.themeList.size());

		list.setSelection(0);
		frames();
		pullDown(view);
		assertTrue(pump(() -> page.themeList.size() == 10));

		tabs.tab(1).performClick();
		assertTrue(pump(() -> page.themeList.size() == 3));
		assertEquals(2, page.themeList.get(0).getCategoryId());

		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ThemeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(page.themeList.get(0).getId(), open.getIntExtra("themeId", 0));
	}

	@Test
	public void withoutNetworkTheTopicListShowsTheRetryView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ThemePageActivity page = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.again_btn).getVisibility());
	}

	/** The category tabs in the list's header. */
	static class ViewGroupTabs {
		private final android.view.ViewGroup group;

		ViewGroupTabs(ThemePageActivity page) {
			ListView list = ((PullToRefreshListView) page.findViewById(R.id.theme_list_view)).getRefreshableView();
			group = (android.view.ViewGroup) findTabs(list);
		}

		private static View findTabs(ListView list) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View found = list.getChildAt(i).findViewById(R.id.theme_tab_list);
				if (found != null) {
					return found;
				}
			}
			throw new AssertionError("no tab header");
		}

		int count() {
			return group.getChildCount();
		}

		ThemeTabView tab(int i) {
			return (ThemeTabView) group.getChildAt(i);
		}

		TextView label(int i) {
			return (TextView) tab(i).findViewById(R.id.theme_tag_item_tv);
		}
	}
}
