/*
 * Stand-in for Umeng analytics' MobclickAgent (an analytics service, not rebuilt here): the
 * members the app calls, each writing one log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "event " + eventId + " " + map);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "kill process");
	}

	public static void onProfileSignIn(String userId) {
		Log.d(TAG, "sign in " + userId);
	}

	public static void onProfileSignIn(String provider, String userId) {
		Log.d(TAG, "sign in " + provider + " " + userId);
	}
}
