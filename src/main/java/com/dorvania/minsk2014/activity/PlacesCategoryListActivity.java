/*
 * Lists the places of the category named in the intent, by descending priority, and keeps each
 * row's distance up to date from the device location. A cursor loader queries the URI built from
 * mCategoryKey and the search text in mQuery. Each search change stores the text and restarts the
 * loader, whose result replaces the adapter's data. Between onStart and onStop a Play Services
 * location client is connected, and the last known fix and then each update go to the adapter.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.adapter.PlaceListAdapter;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.api.entity.PlaceCategory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of one category, with their distances from the device and a search by name.
 */
public class PlacesCategoryListActivity extends BaseActivity {

	private static final String EXTRA_CATEGORY_KEY = "extra_category_key";

	private String mCategoryKey;

	/**
	 * Null until the first search change; the loader reads it only when it is created.
	 */
	private String mQuery;

	private PlaceListAdapter mAdapter;

	private LocationClient mLocationClient;

	/**
	 * Asks for a high-accuracy fix every 5000 ms, delivered only after a move of at least 20 m.
	 */
	private LocationRequest mLocationRequest = LocationRequest.create()
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
			.setInterval(5000)
			.setSmallestDisplacement(20);

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The fields are read when the loader is created, which is why a new query needs
			// restartLoader rather than initLoader.
			return new CursorLoader(getApplicationContext(),
					HockeyContract.Places.getQueryCategoryUri(mCategoryKey, mQuery), null, null, null,
					HockeyContract.Places.PRIORITY + " DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			List<Place> places = new ArrayList<>();
			// A null or empty cursor yields an empty list, which clears the screen.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					places.add(new Place(cursor));
				} while (cursor.moveToNext());
			}
			mAdapter.setData(places);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
			// The last fix can be null just after start-up; distances then wait for the first
			// update.
			Location location = mLocationClient.getLastLocation();
			if (location != null) {
				mAdapter.setLocation(location);
			}
			// Updates are requested only here, because the client must be connected first.
			mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
		}

		@Override
		public void onDisconnected() {
		}
	};

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mAdapter.setLocation(location);
		}
	};

	private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
		}
	};

	private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting follows the same path as typing.
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			mQuery = newText;
			// restartLoader drops the running query and starts a new one that reads the new
			// mQuery.
			getLoaderManager().restartLoader(0, null, mCallbacks);
			return true;
		}
	};

	public static void launch(Activity activity, String categoryKey) {
		Intent intent = new Intent(activity, PlacesCategoryListActivity.class);
		intent.putExtra(EXTRA_CATEGORY_KEY, categoryKey);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_places_category_list);
		// Read before the loader starts, because onCreateLoader builds its URI from it.
		mCategoryKey = getIntent().getStringExtra(EXTRA_CATEGORY_KEY);
		getActionBar().setTitle(PlaceCategory.getCategoryName(this, mCategoryKey));
		mAdapter = new PlaceListAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
		// Called after mAdapter is set, because a cached result can go straight to onLoadFinished.
		getLoaderManager().initLoader(0, null, mCallbacks);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.places_category, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(mOnQueryTextListener);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start makes a new client; the one from the last onStop was disconnected and is
		// dropped.
		mLocationClient = new LocationClient(getApplicationContext(), mConnectionCallbacks, mConnectionFailedListener);
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		// Updates are removed before the disconnect, while the client can still take the request.
		mLocationClient.removeLocationUpdates(mLocationListener);
		mLocationClient.disconnect();
		super.onStop();
	}
}
