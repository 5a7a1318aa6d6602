package com.dorvania.minsk2014;

import android.app.Activity;

import com.dorvania.minsk2014.activity.BakersActivity;
import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.activity.CityInfoActivity;
import com.dorvania.minsk2014.activity.CookiesActivity;
import com.dorvania.minsk2014.activity.MapActivity;
import com.dorvania.minsk2014.activity.MinskGuideActivity;
import com.dorvania.minsk2014.activity.SettingsActivity;

public class ActivityHelper {

	/**
	 * Maps a drawer menu id to its screen; each id must match that activity's getMenuId(). An id
	 * outside 0-6 starts nothing, but the caller is still finished.
	 */
	public static void launchActivity(Activity currentActivity, int menuId) {
		switch (menuId) {
		case 0:
			ChampionshipActivity.launch(currentActivity);
			break;
		case 1:
			MinskGuideActivity.launch(currentActivity);
			break;
		case 2:
			MapActivity.launch(currentActivity);
			break;
		case 3:
			CookiesActivity.launch(currentActivity);
			break;

		case 4:
			CityInfoActivity.launch(currentActivity);
			break;
		case 5:
			SettingsActivity.launch(currentActivity);
			break;

		case 6:
			BakersActivity.launch(currentActivity);
			break;
		}
		// Finishing the caller keeps only one drawer screen on the back stack.
		currentActivity.finish();
	}

}
