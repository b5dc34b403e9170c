/*
 * Splash screen that records a start event with the analytics library. After 3 seconds it opens
 * GuideActivity when the session reports a first launch, or MainActivity otherwise, then finishes
 * itself.
 */
package com.draderen.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.talbetra.activity.BaseActivity;
import com.talbetra.wgs.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开启动画
 */
public class StartActivity extends BaseActivity {
	private ImageView startImage;
	private Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入设置
		setContentView(R.layout.start_activity);
		// 初始化控件
		initView();
		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(false);// 加密设置
		MobclickAgent.onEvent(this, "startApp");
		// 三秒之后跳转

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (session.isFirst()) {
					jumpTo(GuideActivity.class);// 首次登录
				} else {
					jumpTo(MainActivity.class);
				}
				StartActivity.this.finish();
			}
		};
		// The task runs once on the Timer's own thread, 3000 ms after onCreate.
		timer.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops the pending task, so leaving before 3 seconds prevents the
		// jump.
		super.onDestroy();
		// 界面关闭后不再跳转
		timer.cancel();
	}

	private void initView() {
		startImage = (ImageView) findViewById(R.id.start_pic);

	}
}
