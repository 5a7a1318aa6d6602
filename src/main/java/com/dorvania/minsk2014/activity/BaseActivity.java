/*
 * Reports every screen's start and stop to the analytics tracker; activityStop runs before
 * super.onStop, mirroring activityStart running after super.onStart.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base for screens without the drawer.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		super.onStop();
	}
}
