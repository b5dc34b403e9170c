/*
 * Application subclass whose onCreate only logs a debug line under tag "APP" before running the
 * platform's own onCreate.
 */
package com.draderen.application;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {  
  
	  private static final String TAG = "APP";
	
	  @Override  
	  public void onCreate() {  
	    	Log.d(TAG, "[MyApplication] onCreate");
	     	super.onCreate();
	  }
}
