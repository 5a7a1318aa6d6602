/*
 * Splash screen that decides where the app opens. It waits at least the splash delay. When the
 * offline content check says loading is needed, it also imports the bundled XML resources into the
 * content provider on a background task while a progress view fills. Two volatile flags meet in
 * the synchronized nextActivity: one is set by the delayed runnable, the other by the import or
 * the skip path. nextActivity reopens the screen saved by the drawer exactly once.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.dorvania.minsk2014.ActivityHelper;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.PreferencesContract;
import com.dorvania.minsk2014.api.db.HockeyContentProvider;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.api.xml.AnthemsParser;
import com.dorvania.minsk2014.api.xml.FeaturedPlacesParser;
import com.dorvania.minsk2014.api.xml.MatchEventsParser;
import com.dorvania.minsk2014.api.xml.MatchesParser;
import com.dorvania.minsk2014.api.xml.PlacesParser;
import com.dorvania.minsk2014.api.xml.RankingsParser;
import com.dorvania.minsk2014.api.xml.SubwaysParser;
import com.dorvania.minsk2014.api.xml.TeamHistoryParser;
import com.dorvania.minsk2014.ui.PiqProgressView;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.FileUtils;
import com.dorvania.minsk2014.utils.PreferenceUtils;
import com.dorvania.minsk2014.utils.PreferenceVersions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Launcher extends Activity {

	/**
	 * Number of progress steps. Each published value n is shown as n/29, so step 14 shows about
	 * 0.48 and step 29 shows a full bar.
	 */
	private static final int PROGRESS_MAX = 29;

	/**
	 * Minimum splash time in milliseconds, kept even when content is ready sooner.
	 */
	private static final int SPLASH_DELAY = 1700;

	private SharedPreferences mPrefs;

	private PiqProgressView mPacmanProgress;

	private int menuId;

	private Handler mHandler = new Handler();

	private volatile boolean mIsContentReady = false;

	private volatile boolean mIsSplashShown = false;

	/**
	 * Read and written only inside the synchronized nextActivity, so it needs no volatile.
	 */
	private boolean mIsLaunched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launcher);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Written by BaseDrawerActivity.onCreate. Defaults to the championship on the first run.
		menuId = mPrefs.getInt(PreferencesContract.EXTRA_SELECTED_MENU_ID, HockeyMenuItem.ID_CHAMPIONSHIP);

		// The splash timer runs alongside the import, and whichever finishes second triggers the
		// launch.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mIsSplashShown = true;
				nextActivity();
			}
		}, SPLASH_DELAY);

		int contentVersion = getResources().getInteger(R.integer.offline_content_version);
		String lang = Locale.getDefault().getLanguage();

		// When this returns true, the progress bar is shown and the import runs. Otherwise content
		// counts as ready at once and only the splash timer is awaited.
		if (PreferenceUtils.checkOfflineContentVersion(getApplicationContext(), contentVersion, lang)) {
			mPacmanProgress = (PiqProgressView) findViewById(R.id.pacman_progress);
			findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
			new InitDataTask().execute();
		} else {
			mIsContentReady = true;
			nextActivity();
		}
	}

	/**
	 * Called from both the splash runnable and the import. It launches once, when both flags are
	 * set.
	 */
	private synchronized void nextActivity() {
		Log.i("zzz", "nextActivty: " + mIsContentReady + ", " + mIsSplashShown);
		// Both flags must be set. mIsLaunched blocks a second launch when both callers arrive
		// after the flags are already true.
		if (mIsContentReady && mIsSplashShown && !mIsLaunched) {
			mIsLaunched = true;
			// Runs once per launch, just before the chosen screen opens, after which
			// ActivityHelper finishes this activity.
			HockeyHttpService.checkVersions(getApplicationContext());
			ActivityHelper.launchActivity(Launcher.this, menuId);
		}
	}

	private class InitDataTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An IOException while unpacking is ignored, and the database import still runs.
				FileUtils.unpackContent(getApplicationContext());
			} catch (IOException e) {
			}
			publishProgress(1);

			long time = SystemClock.uptimeMillis();
			ArrayList<ContentProviderOperation> operations = null;
			try {
				// Places are cleared before the six place batches below are applied. No other
				// table is cleared here.
				getContentResolver().delete(HockeyContract.Places.CONTENT_URI, null, null);

				// Even steps are published before a file is parsed and odd steps after parsing,
				// before its batch is applied, so the bar moves twice per file.
				publishProgress(2);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.food_places));
				publishProgress(3);

				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(4);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.night_life));
				publishProgress(5);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(6);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.recreation));
				publishProgress(7);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(8);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.wc));
				publishProgress(9);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(10);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.medicine_and_stores));
				publishProgress(11);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(12);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.banks));
				publishProgress(13);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(14);
				operations = (new MatchesParser()).parse(getResources().getXml(R.xml.matches));
				publishProgress(15);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(16);
				operations = (new RankingsParser()).parse(getResources().getXml(R.xml.standings));
				publishProgress(17);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(18);
				operations = (new TeamHistoryParser()).parse(getResources().getXml(R.xml.teams));
				publishProgress(19);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(20);
				operations = (new PlacesParser()).parse(getResources().getXml(R.xml.sights));
				publishProgress(21);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(22);
				operations = (new AnthemsParser()).parse(getResources().getXml(R.xml.anthems));
				publishProgress(23);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(24);
				operations = (new SubwaysParser()).parse(getResources().getXml(R.xml.subway));
				publishProgress(25);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(26);
				operations = (new FeaturedPlacesParser()).parse(getResources().getXml(R.xml.featured_places));
				publishProgress(27);
				getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);

				publishProgress(28);
				operations = (new MatchEventsParser()).parse(getResources().getXml(R.xml.match_events));
				// This last file publishes no step after parsing, so the bar goes from 28 straight
				// to 29 once the counters are set.
				ContentProviderResult[] result = getContentResolver().applyBatch(HockeyContentProvider.AUTHORITY, operations);
				Log.i("zzz", "result:" + result.length);
				Log.i("zzz", "result: " + result);

				// Runs after every batch has been applied, so the counters see all imported
				// places.
				AppUtils.initCategoryCounters(getApplicationContext());

				publishProgress(29);

				PreferenceVersions.init(getApplicationContext());

			} catch (Exception e) {
				// Any exception skips the remaining steps and is logged here. The launcher still
				// moves on with whatever was imported before the failure.
				Log.e("zzz", "error in launcher: ", e);
			}

			Log.i("zzz", "parsing: " + (SystemClock.uptimeMillis() - time));

			// Set on the worker thread; volatile makes the value visible to the splash runnable on
			// the main thread. nextActivity is then called from this background thread.
			mIsContentReady = true;
			nextActivity();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread and turns the step into a fraction of PROGRESS_MAX. For
			// example, step 7 gives 7/29, about 0.24.
			mPacmanProgress.animateValue().to(values[0] / (float) PROGRESS_MAX).start();
		}

	}

}
