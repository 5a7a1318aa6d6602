/*
 * Drawer screen that shows the app's preferences from R.xml.preferences in a PreferenceFragment
 * added to R.id.container. The fragment is added only on a fresh start, because after recreation
 * the fragment manager restores it.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;

/**
 * Drawer screen 5: the map preferences.
 */
public class SettingsActivity extends BaseDrawerActivity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	public int getMenuId() {
		return HockeyMenuItem.ID_SETTINGS;
	}

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A PreferenceFragment stores values in the default shared preferences by default, and
			// that is where PlaceMapActivity reads its map setting.
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
