/*
 * Shows places on a map fragment; the offline-map preference chooses between PlaceMapOsmFragment
 * and PlaceGoogleMapFragment. The intent carries either one place, or a category key and name. In
 * the category case onCreate queries the provider for that category's places during creation and
 * reads every row. The collected list goes to the chosen fragment's newInstance, and the fragment
 * is added only on a fresh start.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.PreferencesContract;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.fragment.PlaceGoogleMapFragment;
import com.dorvania.minsk2014.fragment.PlaceMapOsmFragment;
import com.dorvania.minsk2014.utils.CursorUtils;

import java.util.ArrayList;

/**
 * A map of one place, or of every place of a category, online or offline as the settings say.
 */
public class PlaceMapActivity extends BaseActivity {

	/**
	 * The intent holds either EXTRA_PLACE or the two category extras, depending on which launch
	 * built it.
	 */
	private static final String EXTRA_PLACE = "extra_place";
	private static final String EXTRA_CATEGORY_KEY = "extra_category_key";
	private static final String EXTRA_CATEGORY_NAME = "extra_category_name";

	public static void launch(Activity activity, Place place) {
		Intent intent = new Intent(activity, PlaceMapActivity.class);
		intent.putExtra(EXTRA_PLACE, place);
		activity.startActivity(intent);
	}

	public static void launch(Activity activity, String categoryKey, String categoryName) {
		Intent intent = new Intent(activity, PlaceMapActivity.class);
		intent.putExtra(EXTRA_CATEGORY_KEY, categoryKey);
		intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_map);
		Place place = getIntent().getParcelableExtra(EXTRA_PLACE);
		ArrayList<Place> places = new ArrayList<>();
		// A place in the intent wins, and the category extras are then ignored.
		if (place != null) {
			places.add(place);
			getActionBar().setTitle(place.name);
		} else {
			getActionBar().setTitle(getIntent().getStringExtra(EXTRA_CATEGORY_NAME));
			// The same category URI that the list screen builds, with null where that screen
			// passes its search text.
			Cursor cursor = getContentResolver().query(HockeyContract.Places.getQueryCategoryUri(
					getIntent().getStringExtra(EXTRA_CATEGORY_KEY), null), null, null, null, null);
			// A null cursor or one with no rows leaves the list empty, and the map fragment gets
			// no places.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					places.add(new Place(cursor));
				} while (cursor.moveToNext());
			}
			// CursorUtils.close accepts null, so the cursor is closed whatever the query returned.
			CursorUtils.close(cursor);
		}
		// Only a fresh start adds a fragment; after recreation the restored fragment stays, even
		// if the map preference has changed since.
		if (savedInstanceState == null) {
			boolean isOffline = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean(PreferencesContract.PREF_ONLINE_OFFLINE_MAP, false);
			Fragment fragment = isOffline ? PlaceMapOsmFragment.newInstance(places) : PlaceGoogleMapFragment.newInstance(places);
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}
