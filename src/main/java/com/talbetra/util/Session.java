/*
 * Stores the logged-in user's profile, token, login state and login source in one private
 * preferences file, next to a first-start flag. login writes the profile through updateUser and
 * then the token and login state; logout wipes everything but the first-start flag. Each write is
 * committed synchronously, and getters return an empty string or 0 when nothing is stored.
 */
package com.talbetra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draderen.bean.User;

/**
 * The signed-in user and the first-start flag, kept in SharedPreferences.
 */
public class Session {
	private static final String PREFS = "session";
	private final SharedPreferences prefs;

	public Session(Context context) {
		// The application context keeps a Session made from a short-lived activity from holding
		// that activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** True on the app's first start only: the first call records that the app has started. */
	public boolean isFirst() {
		boolean first = prefs.getBoolean("isFirst", true);
		if (first) {
			// commit writes before returning, so a second call on this or any other Session
			// instance sees false.
			prefs.edit().putBoolean("isFirst", false).commit();
		}
		return first;
	}

	public void login(User user) {
		updateUser(user.getUserId(), user.getUserName(), user.getUserSex(), user.getUserBirthday(),
				user.getUserAvatar(), user.getUserScore(), user.getUserPhone(), user.isNewPeople());
		// A second commit after the profile, so isLogin turns true only once the profile has been
		// saved.
		prefs.edit().putString("token", user.getToken()).putBoolean("isLogin", true).commit();
	}

	public void updateUser(int userId, String userName, int userSex, String userBirthday,
			String userAvatar, int userScore, String userPhone, boolean newPeople) {
		prefs.edit().putInt("userId", userId).putString("userName", userName)
				.putInt("userSex", userSex).putString("userBirthday", userBirthday)
				.putString("userAvatar", userAvatar).putInt("userScore", userScore)
				.putString("userPhone", userPhone).putBoolean("newPeople", newPeople).commit();
	}

	/** "normal", "qq" or "wx" */
	public void setLoginFlag(String flag) {
		prefs.edit().putString("loginFlag", flag).commit();
	}

	public String loginFlag() {
		return prefs.getString("loginFlag", "");
	}

	public boolean isLogin() {
		return prefs.getBoolean("isLogin", false);
	}

	/** Forgets the user; the first-start flag stays. */
	public void logout() {
		boolean first = prefs.getBoolean("isFirst", true);
		// SharedPreferences applies clear before the puts of the same editor, so the saved flag
		// survives: a user past the first start keeps isFirst false after logout.
		prefs.edit().clear().putBoolean("isFirst", first).commit();
	}

	public int getUserId() {
		// 0 when no user is stored, including right after logout.
		return prefs.getInt("userId", 0);
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public int getUserSex() {
		return prefs.getInt("userSex", 0);
	}

	public String getUserBirthday() {
		return prefs.getString("userBirthday", "");
	}

	public String getUserAvatar() {
		return prefs.getString("userAvatar", "");
	}

	public String getUserPhone() {
		return prefs.getString("userPhone", "");
	}
}
