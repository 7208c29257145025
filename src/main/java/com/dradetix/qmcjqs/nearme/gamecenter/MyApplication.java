/*
 * Application subclass whose onCreate adds nothing beyond the default startup.
 */
package com.dradetix.qmcjqs.nearme.gamecenter;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
