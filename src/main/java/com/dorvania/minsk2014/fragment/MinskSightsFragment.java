/*
 * Shows a list of places in the sights category, read from the content provider by a CursorLoader,
 * and keeps that list informed of the device location. onViewCreated builds the adapter before
 * starting the loader. onLoadFinished turns every cursor row into a Place and hands the whole list
 * to the adapter. While the fragment is started, a LocationClient passes the last known fix on
 * connect, then periodic updates, to the same adapter. onStop removes the updates before
 * disconnecting.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.adapter.PlaceListAdapter;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;

import java.util.ArrayList;
import java.util.List;

public class MinskSightsFragment extends Fragment {

    /**
     * Category key appended to the places category URI. It is public, so other code can refer to
     * the same category.
     */
    public static final String CATEGORY_SIGHTS = "t_sight";

    /**
     * Resolves to the category URI with CATEGORY_SIGHTS as its last path segment.
     */
    private static final Uri CONTENT_URI = Uri.withAppendedPath(HockeyContract.Places.CONTENT_CATEGORY_URI, CATEGORY_SIGHTS);

    /**
     * Application context taken in onAttach, so the loader and the location client never hold the
     * activity.
     */
    private Context mContext;

    private ListView mListView;

    private PlaceListAdapter mAdapter;

    private LocationClient mLocationClient;

    /**
     * High-accuracy updates requested about every 5000 ms and delivered only after the device has
     * moved at least 20 metres.
     */
    private LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)
            .setSmallestDisplacement(20);

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The adapter position maps straight to a Place in the adapter's data, so the details
            // screen gets the tapped entry.
            PlaceDetailsActivity.launch(getActivity(), mAdapter.getItem(position));
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Null projection, selection, arguments and sort order ask for every column of every
            // row under CONTENT_URI.
            return new CursorLoader(mContext, CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A fresh list is built on every load, so setData replaces the old data rather than
            // appending to it. An empty or null cursor yields an empty list.
            final List<Place> places = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Place is built from the current cursor row. The cursor belongs to the loader
                    // and is not closed here.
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

            // getLastLocation can return null when no fix is cached. The adapter then waits for
            // the first update.
            Location location = mLocationClient.getLastLocation();
            if (location != null) {
                Log.i("zzz", "got location: " + location);
                mAdapter.setLocation(location);
            }

            // Updates are requested only after the connection succeeds, so the request goes to a
            // connected client.
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);

        }

        @Override
        public void onDisconnected() {

        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Skips updates that arrive while no adapter exists yet.
            if (mAdapter != null) {
                Log.i("zzz", "get new location : " + location);
                mAdapter.setLocation(location);
            }
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_minsk_sights, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);

        // The adapter must exist before initLoader, because onLoadFinished dereferences mAdapter
        // and may run with a cached cursor straight away.
        mAdapter = new PlaceListAdapter(getActivity());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // initLoader with id 0 reuses an existing loader when the view is recreated and delivers
        // its last cursor again.
        getLoaderManager().initLoader(0, null, mCallbacks);

    }

    @Override
    public void onStart() {
        super.onStart();

        // A new client is created on every start and released in onStop, so location work runs
        // only while the fragment is started.
        mLocationClient = new LocationClient(mContext, mConnectionCallbacks, mConnectionFailedListener);
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        // Any Throwable from removing updates is swallowed, so disconnect still runs.
        try {
            mLocationClient.removeLocationUpdates(mLocationListener);
        } catch (Throwable e) {

        }

        mLocationClient.disconnect();

        super.onStop();
    }

}
