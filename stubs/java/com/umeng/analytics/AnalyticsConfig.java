/*
 * Stand-in for Umeng analytics' AnalyticsConfig (an analytics service, not rebuilt here).
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
	public static void enableEncrypt(boolean enable) {
		Log.d("AnalyticsConfig", "encrypt " + enable);
	}
}
