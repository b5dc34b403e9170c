/*
 * Drives the account screens against the StubServer from Host.server(): phone login, SMS-code
 * registration and password reset, the me page, password change, profile editing and feedback.
 * Each test builds an activity with Robolectric, fills fields with Host.type and taps with
 * Host.click. Where the answer needs the server, it then calls Host.pump, which runs the main
 * looper until the condition holds. The tests check the latest toast, the activity that was
 * started, Session and the server's user records. Host.newPhone gives each test a number no
 * earlier one used, so users never collide on the shared server.
 */
package com.talbetra.wgs;

import static com.talbetra.wgs.Host.click;
import static com.talbetra.wgs.Host.pump;
import static com.talbetra.wgs.Host.started;
import static com.talbetra.wgs.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draderen.activity.AboutActivity;
import com.draderen.activity.ChangePsdActivity;
import com.draderen.activity.FeedBackActivity;
import com.draderen.activity.LoginActivity;
import com.draderen.activity.MainActivity;
import com.draderen.activity.MePageActivity;
import com.draderen.activity.MeThemeActivity;
import com.draderen.activity.SendCodeActivity;
import com.draderen.activity.UserInfoActivity;
import com.talbetra.util.Session;
import com.talbetra.view.WheelView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Host.server() returns the running StubServer from ensureStarted; if it cannot start, the
	 * IllegalStateException fails the test when the instance is built.
	 */
	private final StubServer server = Host.server();

	/**
	 * A new Session on each call reads the application's stored state, so it shows whatever the
	 * screens last wrote.
	 */
	private static Session session() {
		return new Session(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the latest toast counts: an older toast with the same text gives false, as does no
	 * toast at all.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * setup() takes the activity through create, start and resume. The screen is returned without
	 * waiting, so a caller pumps when the login needs a server answer.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_num, phone);
		type(login, R.id.login_phone_psd, password);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void phoneLogin() {
		// A malformed phone and an empty password are rejected without pumping, so these toasts
		// must appear during the click itself.
		login("12345", "abc123");
		assertTrue(toast("请输入正确的手机号码"));
		login("13900000000", "");
		assertTrue(toast("请输入密码"));

		String phone = Host.newPhone();
		server.addUser(phone, "abc123");
		// A wrong password needs the server's answer, hence the pump; the screen then stays open.
		LoginActivity wrong = login(phone, "abc999");
		assertTrue(pump(() -> toast("手机号码或密码错误")));
		assertFalse(wrong.isFinishing());

		LoginActivity right = login(phone, "abc123");
		// A successful login finishes the screen and stores the flag "normal", the phone, and the
		// token the server issued to that user.
		assertTrue(pump(right::isFinishing));
		assertTrue(session().isLogin());
		assertEquals("normal", session().loginFlag());
		assertEquals(phone, session().getUserPhone());
		assertEquals(server.userByPhone(phone).token, session().getToken());
	}

	/** Opens the code screen and asks for a code, which the server has sent when this returns. */
	private SendCodeActivity codeScreen(String todo, String phone) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCodeActivity.class).putExtra("todoTag", todo);
		SendCodeActivity screen = Robolectric.buildActivity(SendCodeActivity.class, intent).setup().get();
		type(screen, R.id.login_phone_num, phone);
		askCode(screen, phone);
		return screen;
	}

	/** Taps get-code; the server has sent a new code when this returns. */
	private void askCode(SendCodeActivity screen, String phone) {
		// The code from before the tap is kept so that a second request counts only once the
		// server holds a different, non-null code for the phone.
		String before = server.lastCode(phone);
		click(screen, R.id.get_code);
		assertTrue(pump(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before)));
	}

	private void submitCode(SendCodeActivity screen, String phone, String password) {
		// The server's last code for the phone is the one just sent, so this submits a valid code.
		submit(screen, server.lastCode(phone), password);
	}

	/**
	 * The same password goes into both password fields, so only the code decides the result.
	 */
	private static void submit(SendCodeActivity screen, String code, String password) {
		type(screen, R.id.login_code_num, code);
		type(screen, R.id.regist_phone_psd, password);
		type(screen, R.id.com_phone_psd, password);
		click(screen, R.id.regist_btn);
	}

	@Test
	public void registerWithAnSmsCode() {
		String phone = Host.newPhone();
		SendCodeActivity reg = codeScreen("reg", phone);
		Button getCode = (Button) reg.findViewById(R.id.get_code);
		// Right after a code is sent, the button is disabled and within 2 s shows a countdown of
		// the form "N秒后重发".
		assertFalse(getCode.isEnabled());
		assertTrue(pump(() -> getCode.getText().toString().matches("\\d+秒后重发"), 2));
		assertEquals("注册", ((TextView) reg.findViewById(R.id.send_title_tv)).getText().toString());

		// "1234567" is not the code the server sent, so it answers with the wrong-code toast.
		submit(reg, "1234567", "abc123");
		assertTrue(pump(() -> toast("验证码错误")));
		// Advancing the main looper's clock by 60 s ends the countdown, which re-enables the
		// button for a second request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		askCode(reg, phone);
		submitCode(reg, phone, "abc123");
		assertTrue(pump(reg::isFinishing));
		// Registration finishes the screen, opens MainActivity and logs in as the id the server
		// gave the new user.
		assertEquals(MainActivity.class.getName(), started(reg));
		assertTrue(session().isLogin());
		assertEquals(server.userByPhone(phone).userId, session().getUserId());

		// Registering the same phone again is refused by the server, and the screen stays open.
		SendCodeActivity again = codeScreen("reg", phone);
		submitCode(again, phone, "abc123");
		assertTrue(pump(() -> toast("该手机号码已被注册")));
		assertFalse(again.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		// The user exists before the reset; the "forget" tag changes the title, and a wrong code
		// is rejected as in registration.
		String phone = Host.newPhone();
		server.addUser(phone, "old123");
		SendCodeActivity forget = codeScreen("forget", phone);
		assertEquals("找回密码", ((TextView) forget.findViewById(R.id.send_title_tv)).getText().toString());
		submit(forget, "1234567", "new123");
		assertTrue(pump(() -> toast("验证码错误")));
		submitCode(forget, phone, "new123");
		assertTrue(pump(forget::isFinishing));
		// A reset sends the user to LoginActivity. Logging in with the new password then proves
		// the server stored it.
		assertEquals(LoginActivity.class.getName(), started(forget));

		LoginActivity login = login(phone, "new123");
		assertTrue(pump(login::isFinishing));
		assertEquals(phone, session().getUserPhone());
	}

	@Test
	public void mePageShowsTheUserAndOpensEachScreen() {
		// signIn writes the session directly, while the name is changed only on the server record.
		// The me page must therefore fetch it, and it stores it into Session.
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		user.userName = "小明";
		MePageActivity me = Robolectric.buildActivity(MePageActivity.class).setup().get();
		TextView name = (TextView) me.findViewById(R.id.me_name);
		assertTrue(pump(() -> "小明".equals(name.getText().toString())));
		assertEquals("小明", session().getUserName());
		// With the "normal" flag the change-password row is shown; with "qq" it and its divider
		// are hidden, as checked below.
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_change_psd_view).getVisibility());

		// rows and screens are parallel arrays: tapping rows[i] must start screens[i]. started()
		// takes the intent off the queue, so each pass sees only the intent from its own click.
		int[] rows = { R.id.me_coll_view, R.id.me_change_psd_view, R.id.me_change_me_view, R.id.me_about_view,
				R.id.me_call_back_view };
		Class<?>[] screens = { MeThemeActivity.class, ChangePsdActivity.class, UserInfoActivity.class,
				AboutActivity.class, FeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(me, rows[i]);
			assertEquals(screens[i].getName(), started(me));
		}
		// Logging out clears the session during the click itself and opens the login screen.
		click(me, R.id.login_out);
		assertFalse(session().isLogin());
		assertEquals(LoginActivity.class.getName(), started(me));

		Host.signIn("abc123", "qq");
		MePageActivity qq = Robolectric.buildActivity(MePageActivity.class).setup().get();
		assertEquals(View.GONE, qq.findViewById(R.id.me_change_psd_view).getVisibility());
		assertEquals(View.GONE, qq.findViewById(R.id.change_psd_line).getVisibility());
	}

	@Test
	public void changePassword() {
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class).setup().get();
		// The checks run in this order: empty old password, then the 6–16 letters-and-digits rule
		// ("abcdef" has no digit), then mismatched confirmation. The confirmation still holds
		// "abcdef" when the new password becomes "xyz789".
		click(change, R.id.change_btn);
		assertTrue(toast("请输入旧密码"));
		type(change, R.id.ord_psd, "abc123");
		type(change, R.id.new_psd, "abcdef");
		type(change, R.id.com_psd, "abcdef");
		click(change, R.id.change_btn);
		assertTrue(toast("请输入6-16位数字字母组合密码"));
		type(change, R.id.new_psd, "xyz789");
		click(change, R.id.change_btn);
		assertTrue(toast("请输入相同的密码"));

		type(change, R.id.com_psd, "xyz789");
		// A successful change logs out and opens LoginActivity; logging in with "xyz789" shows the
		// server took the new password.
		click(change, R.id.change_btn);
		assertTrue(pump(change::isFinishing));
		assertFalse(session().isLogin());
		assertEquals(LoginActivity.class.getName(), started(change));
		LoginActivity login = login(user.userPhone, "xyz789");
		assertTrue(pump(login::isFinishing));
	}

	@Test
	public void profileSavesNicknameSexAndBirthday() {
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(info, R.id.nick_edit, "新名字");
		// Checking woman_check is saved as sex 2 on the server and in Session.
		click(info, R.id.woman_check);
		click(info, R.id.birthday_view);
		assertEquals(View.VISIBLE, info.findViewById(R.id.select_birthday_view).getVisibility());
		WheelView year = (WheelView) info.findViewById(R.id.year);
		// Month index 4 and day index 8 show as "05" and "09", so those wheels count from one. The
		// year comes from item 0 moved by the three-item drag.
		year.setCurrentItem(0);
		drag(year, -3);
		((WheelView) info.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) info.findViewById(R.id.day)).setCurrentItem(8);
		click(info, R.id.btn_set);
		assertEquals("1958-05-09", ((TextView) info.findViewById(R.id.birthday)).getText().toString());

		// com_btn sends the profile to the server, then copies it into Session before the screen
		// finishes.
		click(info, R.id.com_btn);
		assertTrue(pump(info::isFinishing));
		assertEquals("新名字", user.userName);
		assertEquals(2, user.userSex);
		assertEquals("1958-05-09", user.userBirthday);
		assertEquals("新名字", session().getUserName());
		assertEquals(2, session().getUserSex());
		assertEquals("1958-05-09", session().getUserBirthday());

		// For an account with the "qq" flag, the phone field is editable and its value is saved on
		// that user's record.
		StubServer.UserRecord qq = Host.signIn("abc123", "qq");
		UserInfoActivity other = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		String phone = Host.newPhone();
		type(other, R.id.phone_edit, phone);
		click(other, R.id.com_btn);
		assertTrue(pump(other::isFinishing));
		assertEquals("a QQ account's new phone is saved", phone, qq.userPhone);
	}

	/** Drags the wheel by whole items, a finger moving up for later ones. */
	private static void drag(WheelView wheel, int items) {
		// The exact 200 px width with an unspecified height lets the wheel take its own height.
		// Dividing it by 5 treats five items as visible.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		float step = wheel.getMeasuredHeight() / 5f;
		// The extra half step carries the wheel past the midpoint toward the target item. For
		// example, a step of 40 and items -3 give -120 - 20 = -140 px, a finger moving down.
		// signum(0) makes a zero drag move nothing.
		float distance = items * step + Math.signum(items) * step / 2;
		long t = SystemClock.uptimeMillis();
		float y = 300;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Twenty moves 100 ms apart, with the release at 2100 ms, make a slow drag rather than a
		// quick flick.
		for (int i = 1; i <= 20; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100,
					y + distance * i / 20f, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100, y + distance, 0));
	}

	@Test
	public void feedbackIsSent() {
		StubServer.UserRecord user = Host.signIn("abc123", "normal");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.feed_back, "希望多一些数码专题");
		click(feedback, R.id.commet_btn);
		assertTrue(pump(feedback::isFinishing));
		assertTrue(toast("反馈成功"));
		boolean stored = false;
		// Each feedback row holds the user id then the text. The |= scan passes if any row
		// matches, so earlier feedback does not matter.
		for (String[] each : server.feedbacks()) {
			stored |= each[0].equals(String.valueOf(user.userId)) && each[1].equals("希望多一些数码专题");
		}
		assertTrue(stored);
	}
}
