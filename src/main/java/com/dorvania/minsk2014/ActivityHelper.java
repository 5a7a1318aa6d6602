/*
 * Turns a navigation menu id into a launch of the matching screen, then finishes the calling
 * activity. Screens switched this way replace each other instead of stacking up.
 */
package com.dorvania.minsk2014;

import android.app.Activity;

import com.dorvania.minsk2014.activity.BakersActivity;
import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.activity.CityInfoActivity;
import com.dorvania.minsk2014.activity.CookiesActivity;
import com.dorvania.minsk2014.activity.MapActivity;
import com.dorvania.minsk2014.activity.MinskGuideActivity;
import com.dorvania.minsk2014.activity.SettingsActivity;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;

public class ActivityHelper {

	/**
	 * Each case starts one activity through that activity's own launch helper. An id that matches
	 * no case starts nothing, but the caller is still finished below.
	 */
	public static void launchActivity(Activity currentActivity, int menuId) {
		switch (menuId) {
		case HockeyMenuItem.ID_CHAMPIONSHIP:
			ChampionshipActivity.launch(currentActivity);
			break;
		case HockeyMenuItem.ID_MINSK_GUIDE:
			MinskGuideActivity.launch(currentActivity);
			break;
		case HockeyMenuItem.ID_MAP:
			MapActivity.launch(currentActivity);
			break;
		case HockeyMenuItem.ID_COOKIES:
			CookiesActivity.launch(currentActivity);
			break;

		case HockeyMenuItem.ID_CITY_INFO:
			CityInfoActivity.launch(currentActivity);
			break;
		case HockeyMenuItem.ID_SETTINGS:
			SettingsActivity.launch(currentActivity);
			break;

		case HockeyMenuItem.ID_BAKERS:
			BakersActivity.launch(currentActivity);
			break;
		}
		currentActivity.finish();
	}

}
