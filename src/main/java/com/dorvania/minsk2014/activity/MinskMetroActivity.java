/*
 * Shows only the metro scheme layout under the subway scheme title, with the analytics tracking
 * that BaseActivity adds.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvania.minsk2014.R;

/**
 * Shows the metro scheme.
 */
public class MinskMetroActivity extends BaseActivity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MinskMetroActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_metro_map);
		getActionBar().setTitle(R.string.cookie_subway_scheme);
	}
}
