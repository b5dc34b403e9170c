/*
 * Covers the splash, the guide pager, the tabbed home, back-key handling and the about screen.
 * Each test reads the activity a screen started from its Robolectric shadow. The splash test
 * relies on the app's stored first-start state: the first splash within the test leads to the
 * guide, and a later one leads to the home. Swipes are real touch events followed by looper
 * frames, so the pager settles as it would on a device.
 */
package com.talbetra.wgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talbetra.wgs.Host.started;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import com.draderen.activity.AboutActivity;
import com.draderen.activity.GuideActivity;
import com.draderen.activity.LoginActivity;
import com.draderen.activity.MainActivity;
import com.draderen.activity.StartActivity;
import com.draderen.activity.ThemePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void splashOpensTheGuideOnTheFirstStartAndTheHomeAfter() {
		// This splash is created and destroyed at once; it must never start anything, even after
		// the first splash's delay has run.
		StartActivity closed = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
		StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull("the splash stays 3 s", shadowOf(first).peekNextStartedActivity());
		// The pump waits up to 6 s for the delayed start, which is longer than the 3 s the splash
		// stays.
		assertTrue(Host.pump(() -> shadowOf(first).peekNextStartedActivity() != null, 6));
		assertEquals(GuideActivity.class.getName(), started(first));
		assertTrue(first.isFinishing());
		// This is checked after the first splash's wait, so a pending start on the destroyed
		// splash would have run by now.
		assertNull("a splash closed within 3 s opens nothing", shadowOf(closed).peekNextStartedActivity());

		// The first start has been recorded, so this splash goes to MainActivity.
		StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(Host.pump(() -> shadowOf(second).peekNextStartedActivity() != null, 6));
		assertEquals(MainActivity.class.getName(), started(second));
	}

	@Test
	public void swipingPastTheLastGuidePictureOpensTheHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		View dots = guide.findViewById(R.id.guide_indicator);
		// Four swipes move from page 0 to page 4, the last picture, which hides the dot indicator.
		// One more swipe past it opens the home and finishes the guide.
		for (int page = 1; page <= 4; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals("no dots on the last picture", View.GONE, dots.getVisibility());
		assertNull(shadowOf(guide).peekNextStartedActivity());
		swipeLeft(pager);
		assertEquals(MainActivity.class.getName(), started(guide));
		assertTrue(guide.isFinishing());
	}

	private static void swipeLeft(ViewPager pager) {
		// The finger runs from 90% to 10% of the pager's width in eight 10 ms moves. A pager with
		// zero width gets no movement.
		int width = pager.getWidth();
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					width * (0.9f - 0.1f * i), 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
		// Fifty 20 ms frames, one second in total, each followed by computeScroll, let the
		// scroller finish before the page is read.
		for (int frame = 0; frame < 50; frame++) {
			// The pager settles as the display draws its frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	@Test
	public void meTabWhileLoggedOutOpensLoginAndBackReturnsToTopics() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		// The first tab's content intent names ThemePageActivity.
		assertEquals(ThemePageActivity.class.getName(),
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		// No session is set in this test, so choosing tab 1 starts LoginActivity instead of the me
		// content.
		tabs.setCurrentTab(1);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Back on the login screen must finish it and return the home to tab 0; the pump allows up
		// to 2 s for that.
		loginScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.pump(() -> tabs.getCurrentTab() == 0, 2);
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(loginScreen.isFinishing());
	}

	@Test
	public void backTwiceOnATabPageEndsTheApp() {
		ThemePageActivity topics = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back does not finish the page and the second does. No time passes between the
		// two presses.
		topics.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(topics.isFinishing());
		topics.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(topics.isFinishing());
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The about screen shows the manifest's version name, "1.0.0".
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
