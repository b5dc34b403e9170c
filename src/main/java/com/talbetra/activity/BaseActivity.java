/*
 * Base screen that gives each subclass a Session and the process-wide ImageLoader, plus helpers to
 * start another activity with optional extras.
 */
package com.talbetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talbetra.util.Session;

/**
 * Base of every screen: the stored session, the shared image loader and jumpTo.
 */
public class BaseActivity extends FragmentActivity {
	protected Session session;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new Session(this);
		imageLoader = ImageLoader.getInstance();
		// The loader is a singleton shared by all screens; only the first activity created
		// configures it, and later ones reuse that setup.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/** 打开另一个界面 */
	protected void jumpTo(Class<?> cls) {
		jumpTo(cls, null);
	}

	/** 打开另一个界面，bundle 作为 extras */
	protected void jumpTo(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
