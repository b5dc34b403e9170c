/*
 * Hosts two tabs, each backed by its own activity, and switches back to the first tab whenever a
 * "GoFirstAction" broadcast arrives. onCreate builds both tabs and registers the receiver,
 * onTabChanged sends a logged-out user from the second tab to LoginActivity, and onDestroy
 * unregisters the receiver.
 */
package com.draderen.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TabHost;

import com.talbetra.util.Session;
import com.talbetra.wgs.R;

/**
 * The home: tabs 专题 and 我的. 我的 while logged out opens the login, and the login's
 * "GoFirstAction" on back brings 专题 back.
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String TAB_THEME = "theme";
	private static final String TAB_ME = "me";
	private TabHost tabHost;

	/**
	 * Reads tabHost, which onCreate sets before registering this receiver, so it is never null
	 * here.
	 */
	private final BroadcastReceiver goFirstReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tabHost.setCurrentTab(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_THEME).setIndicator("专题")
				.setContent(new Intent(this, ThemePageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ME).setIndicator("我的")
				.setContent(new Intent(this, MePageActivity.class)));
		tabHost.setOnTabChangedListener(this);
		IntentFilter filter = new IntentFilter("GoFirstAction");
		// From API 33 a runtime receiver must say whether other apps may reach it;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(goFirstReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(goFirstReceiver, filter);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Checked on every switch to the me tab; the tab still changes, and the login screen opens
		// on top of it.
		if (TAB_ME.equals(tabId) && !new Session(this).isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(goFirstReceiver);
		super.onDestroy();
	}
}
