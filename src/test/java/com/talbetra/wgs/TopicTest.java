/*
 * Drives the topic screens end to end under Robolectric against the StubServer that Host provides:
 * the paged topic list with its category tabs, a topic's detail page, its comment page, the user's
 * favourites and the share dialog. Each test builds a real activity, then waits on screen or
 * server state through Host.pump, whose boolean result the assertions check. Paging is triggered
 * by scrolling, which depends on the stub PullToRefreshListView calling its last-item listener
 * once each time the last row comes into view. Server-side state is set up through Host.call and
 * checked against the StubServer records.
 */
package com.talbetra.wgs;

import static com.talbetra.wgs.Host.click;
import static com.talbetra.wgs.Host.frames;
import static com.talbetra.wgs.Host.pump;
import static com.talbetra.wgs.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draderen.activity.CommentPageActivity;
import com.draderen.activity.LoginActivity;
import com.draderen.activity.MePageActivity;
import com.draderen.activity.MeThemeActivity;
import com.draderen.activity.ThemeInfoActivity;
import com.draderen.adapter.ThemeListAdapter;
import com.draderen.bean.Comment;
import com.draderen.bean.ThemeCollItem;
import com.draderen.bean.ThemeItem;
import com.draderen.fargment.ShareDialogFragment;
import com.draderen.activity.ThemePageActivity;
import com.draderen.view.ThemeTabView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	/**
	 * Sends a down, move and up gesture to the wrapper rather than the inner list, since the
	 * wrapper's dispatchTouchEvent is what measures the pull. The finger travels from y 10 to y
	 * 300, so 290 pixels divided by density must exceed the 60 dp threshold, and the list must
	 * already be at its top on the down event.
	 */
	static void pullDown(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/**
	 * The last position counts header rows too, so this selects the final data row; frames() lets
	 * layout run so the scroll callback can see that row.
	 */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		frames();
	}

	/**
	 * The ten-item first page and the later counts of 12 and 10 come from the stub server's
	 * fixture data.
	 */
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
		// Loading more appends a second page of two topics, 10 + 2 = 12.
		scrollToEnd(list);
		assertTrue(pump(() -> page.themeList.size() == 12));
		assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_top).getVisibility());
		// Moving away from the end first resets the list's last-item flag; a second scrollToEnd
		// without it would fire no listener, because the callback only runs when the last row
		// newly comes into view.
		list.setSelection(5);
		frames();
		scrollToEnd(list);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, page.themeList.size());

		list.setSelection(0);
		frames();
		pullDown(view);
		assertTrue(pump(() -> page.themeList.size() == 10));

		// The second tab switches the category, so the reloaded list holds category 2.
		tabs.tab(1).performClick();
		assertTrue(pump(() -> page.themeList.size() == 10));
		assertEquals(2, page.themeList.get(0).getCategoryId());

		// Position 2 lands on themeList index 0 because two header rows sit above the data: the
		// refresh indicator and the tab header.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ThemeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(page.themeList.get(0).getId(), open.getIntExtra("themeId", 0));

		// Exactly ten topics: the empty second page ends the paging.
		scrollToEnd(list);
		// The latest dialog closing is used as the sign that the page load started by this scroll
		// has finished.
		assertTrue(pump(() -> !ShadowDialog.getLatestDialog().isShowing()));
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(5);
		frames();
		scrollToEnd(list);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(10, page.themeList.size());
	}

	/**
	 * Loads a real 8 by 8 red PNG into row 0, then rebinds that same row to an item with no image,
	 * so a leftover bitmap from recycling would keep the centre pixel red.
	 */
	@Test
	public void aRecycledTopicRowWithoutAPictureShowsThePlaceholder() throws Exception {
		File png = File.createTempFile("topic", ".png");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ThemeItem pictured = new ThemeItem();
		pictured.setImage("file://" + png.getPath());
		ThemeListAdapter adapter = new ThemeListAdapter(RuntimeEnvironment.getApplication());
		adapter.addAll(Arrays.asList(pictured, new ThemeItem()));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		ImageView image = (ImageView) row.findViewById(R.id.theme_list_item_img);
		// Image loading happens asynchronously, so the test polls until the red pixel appears
		// before recycling the row.
		assertTrue(pump(() -> centre(image) == 0xffff0000));
		adapter.getView(1, row, parent);
		assertFalse(centre(image) == 0xffff0000);
	}

	/**
	 * Returns 0 for any drawable that is not a bitmap, so a placeholder of another drawable type
	 * or no drawable at all never reads as opaque red.
	 */
	private static int centre(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void withoutNetworkTheTopicListShowsTheRetryView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check see no connection while the activity
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		ThemePageActivity page = Robolectric.buildActivity(ThemePageActivity.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.again_btn).getVisibility());
	}

	private static Intent topic(int themeId) {
		return new Intent(RuntimeEnvironment.getApplication(), ThemeInfoActivity.class).putExtra("themeId", themeId);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs against topic 103 from the stub server's fixtures; the counts read before each step
	 * make the checks independent of the starting numbers.
	 */
	@Test
	public void topicPageShowsCountsAndFavouritesSharesAndCounts() {
		StubServer server = Host.server();
		ThemeInfoActivity info = Robolectric.buildActivity(ThemeInfoActivity.class, topic(103)).setup().get();
		// A non-empty favourite count shows the topic details have arrived from the server.
		assertTrue(pump(() -> text(info, R.id.theme_item_coll_num).length() > 0));
		WebView web = (WebView) info.findViewById(R.id.web_view);
		assertEquals("http://m.app.example/#/topicDetail/103", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" AppClient/1.0.0"));
		// Signed out, the favourite button sends the user to the login screen instead of calling
		// the server.
		click(info, R.id.theme_item_coll);
		assertEquals(LoginActivity.class.getName(), started(info));

		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		int favourites = server.topic(103).favoriteNum;
		click(info, R.id.theme_item_coll);
		// Favouriting raises the shown count by one and marks the topic on the server; the second
		// click below reverses both, so the server count returns to its start.
		assertTrue(pump(() -> text(info, R.id.theme_item_coll_num).equals(String.valueOf(favourites + 1))));
		assertTrue(server.isFavorite(user.userId, 103));
		assertEquals(View.VISIBLE, info.findViewById(R.id.theme_item_coll_press_icon).getVisibility());
		click(info, R.id.theme_item_coll);
		assertTrue(pump(() -> text(info, R.id.theme_item_coll_num).equals(String.valueOf(favourites))));
		assertFalse(server.isFavorite(user.userId, 103));
		assertEquals(favourites, server.topic(103).favoriteNum);

		int shares = server.topic(103).shareNum;
		click(info, R.id.theme_item_share);
		// Sharing both bumps the server's share count and shows the dialog fragment under its tag.
		assertTrue(pump(() -> server.topic(103).shareNum == shares + 1));
		assertTrue(info.getSupportFragmentManager().findFragmentByTag("shareDialogFragment") instanceof ShareDialogFragment);

		int comments = Integer.parseInt(text(info, R.id.theme_item_comm_num));
		click(info, R.id.theme_item_comm);
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals(CommentPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(103, open.getIntExtra("themeId", 0));
		// Topics use comment type 2, the same value the comments helper posts for a themeId.
		assertEquals(2, open.getIntExtra("type", 0));
		// A result of 1000 carrying comNum 2 must add 2 to the shown comment count, for example 5
		// becoming 7.
		shadowOf(info).receiveResult(open, 1000, new Intent().putExtra("comNum", 2));
		assertEquals(String.valueOf(comments + 2), text(info, R.id.theme_item_comm_num));

		// Back passes the received comment delta on to this activity's own caller with the same
		// result code 1000.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
		assertEquals(1000, shadowOf(info).getResultCode());
		assertEquals(2, shadowOf(info).getResultIntent().getIntExtra("comNum", 0));

		// Topic 999 is unknown to the server, so the page toasts, and the favourite and share
		// clicks must start nothing.
		ThemeInfoActivity missing = Robolectric.buildActivity(ThemeInfoActivity.class, topic(999)).setup().get();
		assertTrue(pump(() -> "专题不存在".equals(ShadowToast.getTextOfLatestToast())));
		click(missing, R.id.theme_item_coll);
		click(missing, R.id.theme_item_share);
		assertEquals("no topic, nothing to favourite or share", null, shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void topicPageRoutesCommentsAndGoodsPages() {
		Host.server();
		ThemeInfoActivity info = Robolectric.buildActivity(ThemeInfoActivity.class, topic(105)).setup().get();
		assertTrue(pump(() -> text(info, R.id.theme_item_coll_num).length() > 0));
		WebView web = (WebView) info.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Finishing the topic's own detail URL opens nothing, while a comment URL for the same id
		// opens the comment page.
		client.onPageFinished(web, "http://m.app.example/#/topicDetail/105");
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		client.onPageFinished(web, "http://m.app.example/#/comment/105");
		assertEquals(CommentPageActivity.class.getName(), started(info));

		// A URL on another host switches the page into goods mode: the title changes and the
		// bottom bar hides.
		client.onPageFinished(web, "http://shop.example/item/9");
		assertEquals("商品详情", text(info, R.id.info_title));
		assertEquals(View.GONE, info.findViewById(R.id.btm_View).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// In goods mode back does not finish the activity; it restores the topic title and bar and
		// reloads the topic URL.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(info.isFinishing());
		assertEquals("专题详情", text(info, R.id.info_title));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btm_View).getVisibility());
		assertEquals("http://m.app.example/#/topicDetail/105", shadowOf(web).getLastLoadedUrl());

		// A trailing hash on the goods URL still counts as the goods page.
		client.onPageFinished(web, "http://shop.example/item/9#");
		assertEquals("商品详情", text(info, R.id.info_title));
	}

	/** Posts that many comments by the user on the item, then opens its comment screen. */
	private static CommentPageActivity comments(StubServer.UserRecord by, int count, int type, String idExtra, int id) {
		// Posts go through the stub HTTP endpoint with an empty replyId, so each one is a plain
		// comment rather than a reply.
		for (int i = 0; i < count; i++) {
			Host.call("/comment.html", "op", "add", "userId", String.valueOf(by.userId), "replyId", "", "type",
					String.valueOf(type), "dataId", String.valueOf(id), "content", "评论" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentPageActivity.class).putExtra("type", type)
				.putExtra(idExtra, id);
		return Robolectric.buildActivity(CommentPageActivity.class, intent).setup().get();
	}

	/**
	 * Twelve comments are posted so the first page of ten and the second page of two can be told
	 * apart.
	 */
	@Test
	public void commentsPageRefreshPostAndReply() {
		StubServer server = Host.server();
		StubServer.UserRecord other = server.addUser(Host.newPhone(), "abc123");
		// The bracket in the name must survive unchanged into the prefilled @ text, the stored
		// replyUsername and the shown reply.
		other.userName = "老王(";
		CommentPageActivity page = comments(other, 12, 2, "themeId", 106);
		PullToRefreshListView view = (PullToRefreshListView) page.findViewById(R.id.commet_list_view);
		ListView list = view.getRefreshableView();
		// 11 rows are the header plus the first ten comments, newest first, which is why position
		// 1 holds 评论11.
		assertTrue(pump(() -> list.getCount() == 11));
		assertEquals("评论11", ((Comment) list.getItemAtPosition(1)).getContent());
		scrollToEnd(list);
		assertTrue(pump(() -> list.getCount() == 13));
		list.setSelection(0);
		frames();
		pullDown(view);
		assertTrue(pump(() -> list.getCount() == 11));

		// Sending while signed out opens the login screen; after signing in, a blank message only
		// gets a toast.
		Host.type(page, R.id.comm_edit, "好");
		click(page, R.id.send_btn);
		assertEquals(LoginActivity.class.getName(), started(page));

		Host.signIn("abc123", "normal");
		Host.type(page, R.id.comm_edit, "  ");
		click(page, R.id.send_btn);
		assertEquals("您还没有写评论内容", ShadowToast.getTextOfLatestToast());

		frames();
		list.getChildAt(1).findViewById(R.id.comm_item_at).performClick();
		// The @ button prefills the name followed by a full-width colon.
		assertEquals("@老王(：", text(page, R.id.comm_edit));
		Host.type(page, R.id.comm_edit, "@老王(：很好");
		click(page, R.id.send_btn);
		// After the reply is sent, the list grows from 11 to 12 rows, and on the server the stored
		// content is stripped of the @ prefix.
		assertTrue(pump(() -> list.getCount() == 12));
		StubServer.Comment reply = server.comments(2, 106).get(0);
		assertEquals("很好", reply.content);
		assertEquals("老王(", reply.replyUsername);
		frames();
		CharSequence shown = ((TextView) list.getChildAt(1).findViewById(R.id.comm_item_content)).getText();
		// The shown reply uses an ASCII colon and a space, with a single colour span, presumably
		// over the @ name.
		assertEquals("@老王(: 很好", shown.toString());
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);

		// The returned comNum counts only the one comment sent from this screen, not the twelve
		// posted through Host.call.
		click(page, R.id.go_back);
		assertEquals(1000, shadowOf(page).getResultCode());
		assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("comNum", 0));

		// Exactly ten comments on goods item 7 make the second page empty; the list must keep its
		// 11 rows and not switch to the error view.
		CommentPageActivity ten = comments(other, 10, 1, "goodId", 7);
		ListView tenList = ((PullToRefreshListView) ten.findViewById(R.id.commet_list_view)).getRefreshableView();
		assertTrue(pump(() -> tenList.getCount() == 11));
		scrollToEnd(tenList);
		assertTrue(pump(() -> ten.findViewById(R.id.load_bg).getVisibility() == View.GONE));
		assertEquals("an empty last page keeps the list", View.GONE, ten.findViewById(R.id.error_view).getVisibility());
		assertEquals(11, tenList.getCount());
	}

	/**
	 * A touch with dx 0 is a tap and a large dx is a horizontal swipe; the row is found relative
	 * to the first visible position, so the position includes the header.
	 */
	private static void touch(ListView list, int position, float dx) {
		frames();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20 + dx, y, 0));
	}

	/**
	 * Three favourites give four rows with the header, listed newest first, so topic 112 sits at
	 * position 1.
	 */
	@Test
	public void myFavouritesOpenSwipeAwayAndDropUnfavourited() {
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		for (String id : new String[] { "101", "102", "112" }) {
			Host.call("/favorite.html", "op", "add", "userId", String.valueOf(user.userId), "type", "2", "dataId", id);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeThemeActivity.class).putExtra("type", 2);
		MeThemeActivity page = Robolectric.buildActivity(MeThemeActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.coll_list_view)).getRefreshableView();
		assertTrue(pump(() -> list.getCount() == 4));
		frames();
		assertEquals(112, ((ThemeCollItem) list.getItemAtPosition(1)).getTopic().getId());
		// Topic 112 is marked overdue in the fixtures, while 102 is not.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.coll_item_overdue).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.coll_item_overdue).getVisibility());

		touch(list, 1, 0);
		assertEquals("an overdue topic does not open", null, shadowOf(page).getNextStartedActivity());
		touch(list, 2, 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ThemeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(102, open.getIntExtra("themeId", 0));
		assertEquals("coll", open.getStringExtra("collTag"));

		// A 200 px swipe right on the overdue row removes the favourite on the server as well as
		// in the list.
		touch(list, 1, 200);
		assertTrue(pump(() -> list.getCount() == 3));
		assertFalse(Host.server().isFavorite(user.userId, 112));

		// A result of 2000 saying 102 is no longer favourited drops that row at once, leaving the
		// header and 101.
		shadowOf(page).receiveResult(open, 2000, new Intent().putExtra("collId", 102).putExtra("isColl", false));
		assertEquals(2, list.getCount());
		// Swiping left also removes a row; with only the header left, the empty view appears.
		touch(list, 1, -200);
		assertTrue(pump(() -> list.getCount() == 1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
		assertEquals("sorry!还没有内容～", text(page, R.id.error_tv));

		StubServer.UserRecord collector = Host.signIn("abc123", "normal");
		for (int id = 101; id <= 110; id++) {
			Host.call("/favorite.html", "op", "add", "userId", String.valueOf(collector.userId), "type", "2", "dataId",
					String.valueOf(id));
		}
		// Ten favourites fill exactly one page, so the page loaded by scrolling comes back empty.
		MeThemeActivity ten = Robolectric.buildActivity(MeThemeActivity.class, intent).setup().get();
		ListView tenList = ((PullToRefreshListView) ten.findViewById(R.id.coll_list_view)).getRefreshableView();
		assertTrue(pump(() -> tenList.getCount() == 11));
		scrollToEnd(tenList);
		// The bounded pump must return false, meaning the error view never appeared while it
		// waited.
		assertFalse("an empty last page keeps the list",
				pump(() -> ten.findViewById(R.id.error_view).getVisibility() == View.VISIBLE, 2));
		assertEquals(11, tenList.getCount());
	}

	@Test
	public void shareDialogSendsTitleContentAndUrlToTheShareSheet() {
		MePageActivity me = Robolectric.buildActivity(MePageActivity.class).setup().get();
		// The share row on the me page opens the same dialog fragment that the topic page uses.
		click(me, R.id.me_share_view);
		frames();
		ShareDialogFragment dialog = (ShareDialogFragment) me.getSupportFragmentManager()
				.findFragmentByTag("shareDialogFragment");
		View shown = dialog.getView();
		assertEquals("歪果说——全球好物收集器", ((TextView) shown.findViewById(R.id.share_title)).getText().toString());
		assertTrue(((TextView) shown.findViewById(R.id.share_content)).getText().toString().startsWith("看好物"));
		shown.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, whose text must carry the title, the content
		// and the index URL.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("歪果说——全球好物收集器") && text.contains("看好物") && text.contains("http://m.app.example/#/index"));
	}

	/** The category tabs in the list's header. */
	static class ViewGroupTabs {
		/**
		 * The tab container found inside the list's tab header; tab and label cast its children
		 * without any checks.
		 */
		private final android.view.ViewGroup group;

		ViewGroupTabs(ThemePageActivity page) {
			ListView list = ((PullToRefreshListView) page.findViewById(R.id.theme_list_view)).getRefreshableView();
			group = (android.view.ViewGroup) findTabs(list);
		}

		/**
		 * Searches only the list's current child views, so the header must be laid out already;
		 * otherwise the AssertionError is thrown.
		 */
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
