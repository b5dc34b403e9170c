package com.talbetra.wgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.draderen.bean.User;
import com.talbetra.util.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** What the tests and the start run share: the stand-in server, the main looper, the screen's texts. */
public final class Host {
	private Host() {
	}

	public static StubServer server() {
		try {
			return StubServer.ensureStarted();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive meanwhile), 15 s at most. */
	public static boolean pump(BooleanSupplier until) {
		return pump(until, 15);
	}

	public static boolean pump(BooleanSupplier until, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (until.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets the display draw a few frames: layout, scrolling and animations move on. */
	public static void frames() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** A request of another client of the stand-in server, e.g. another user's comment. */
	public static String call(String path, String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return server().call(path, params);
	}

	private static int phones = 0;

	/** A phone number no earlier test used. */
	public static synchronized String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
	}

	/** Registers a user on the server and signs the app in as them with the given login flag. */
	public static StubServer.UserRecord signIn(String password, String flag) {
		StubServer.UserRecord record = server().addUser(newPhone(), password);
		User user = new User();
		user.setUserId(record.userId);
		user.setUserName(record.userName);
		user.setUserPhone(record.userPhone);
		user.setToken(record.token);
		Session session = new Session(RuntimeEnvironment.getApplication());
		session.setLoginFlag(flag);
		session.login(user);
		return record;
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The class name of the next activity that this one started, or null. */
	public static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown text views, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
