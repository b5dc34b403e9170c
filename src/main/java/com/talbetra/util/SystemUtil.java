/*
 * Static helpers for a loading dialog, the app's version name, a connectivity check and closing
 * all of the app's screens.
 */
package com.talbetra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtil {

	/** 加载中的对话框 */
	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Only taps outside the dialog are ignored; cancelling with back keeps the default
		// behaviour.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** The manifest's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package info can't be read.
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Ends the app: every screen of the task, from the tab host down. */
	public static void exit(Context context) {
		Activity activity = (Activity) context;
		// Climbs from an activity embedded in a tab to its top parent, since finishAffinity is
		// called on that top activity.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		activity.finishAffinity();
	}
}
