/*
 * Shows the about screen: it fills a text view with the version string from SystemUtil.getVersion
 * and closes itself when the back image is tapped.
 */
package com.draderen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.activity.BaseActivity;
import com.talbetra.util.SystemUtil;
import com.talbetra.wgs.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/** 返回 */
	private ImageView goBack;
	/** 版本号 */
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		versionTv = (TextView) findViewById(R.id.about_version);
		// The version text is set once during onCreate, so it is not refreshed when the activity
		// is later resumed.
		versionTv.setText(SystemUtil.getVersion(this));
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			finish();
		}
	}
}
