/*
 * Shows an osmdroid map drawn only from downloaded offline tiles, with place and metro markers
 * from the content provider and a live my-location marker. Two loaders feed marker lists that are
 * swapped out of and back into the map overlays on each load. A ContentState decides whether the
 * ViewSwitcher shows the map (child 0) or a download panel (child 1). A background check sets the
 * state at view creation, the download button sets IN_PROCESS and queues a DownloadManager
 * request, and a local broadcast sets READY. Location updates and the receiver are active only
 * between onStart and onStop.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.api.entity.Subway;
import com.dorvania.minsk2014.ui.MetroMarker;
import com.dorvania.minsk2014.ui.MyLocationMarker;
import com.dorvania.minsk2014.ui.PlaceMarker;
import com.dorvania.minsk2014.ui.PlaceMarkerInfoWindow;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.CursorUtils;
import com.dorvania.minsk2014.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class OfflineMapFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String PARAM_LATITUDE = "param_latitude";
    private static final String PARAM_LONGITUDE = "param_longitude";
    private static final String PARAM_ZOOM = "param_zoom";

    /**
     * Loader ids shared by onCreateLoader and onLoadFinished to tell the two queries apart.
     */
    private static final int LOADER_PLACES = 0;
    private static final int LOADER_METRO = 1;

    /**
     * READY shows the map. MISSED shows the download panel with its button. IN_PROCESS shows a
     * progress message with the button hidden.
     */
    private enum ContentState {
        READY,
        MISSED,
        IN_PROCESS
    }

    private MapView mapView;

    private MyLocationMarker mMyLocationMarker;

    private PlaceMarkerInfoWindow mPlaceMarkerInfoWindow;

    private LocationClient mLocationClient;

    private TextView mDownloadTextView;
    
    private View mDownloadButton;
    
    private DownloadManager mDownloadManager;

    private ViewSwitcher mViewSwitcher;
    
    private LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)
            .setSmallestDisplacement(20);

    private Context mAppContext;

    /**
     * Stays MISSED until checkOfflineContent has looked at the file and the download status.
     */
    private ContentState mState = ContentState.MISSED;

    private View.OnClickListener mMyLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the location client has connected and created the marker, or
            // while that marker holds no location.
            if (mMyLocationMarker != null) {
                final Location location = mMyLocationMarker.getLocation();
                if (location != null) {
                    // Zoom 16 is the same as the maximum set in onViewCreated.
                    mapView.getController().setZoom(16);
                    mapView.getController().setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                }
            }
        }
    };

    /**
     * Metro markers currently on the map, kept so each reload removes exactly these overlays
     * before adding new ones.
     */
    private List<MetroMarker> mMetroMarkers = new ArrayList<>();

    
    /**
     * Place markers currently on the map, kept for the same remove-then-add swap.
     */
    private List<PlaceMarker> mPlaceMarkers = new ArrayList<>();
    
    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The state is switched on the UI thread first, so the button hides at once, before
            // the worker thread runs.
            updateState(ContentState.IN_PROCESS);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Any existing file with the target name is deleted before the new download is
                    // queued to the same place.
                    final File file = new File(mAppContext.getExternalFilesDir(null), AppUtils.OFFLINE_FILE_NAME);
                    if (file.isFile()) {
                        file.delete();
                    }

                    final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AppUtils.OFFLINE_MAP_URL));
                    request.setDestinationInExternalFilesDir(mAppContext, null, AppUtils.OFFLINE_FILE_NAME);
                    // The returned id is stored so that checkOfflineContent can later query this
                    // download's status, even from a new fragment instance.
                    long id = mDownloadManager.enqueue(request);

                    PreferenceUtils.setDownloadId(mAppContext, id);

                }
            }).start();


        }
    };

    /**
     * Coordinates and zoom go into the arguments bundle, which the framework restores along with
     * the fragment.
     */
    public static OfflineMapFragment newInstance(double lat, double lon, int zoom) {
        final Bundle args = new Bundle();
        args.putDouble(PARAM_LATITUDE, lat);
        args.putDouble(PARAM_LONGITUDE, lon);
        args.putInt(PARAM_ZOOM, zoom);
        final OfflineMapFragment fragment = new OfflineMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_offline_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDownloadManager = (DownloadManager) mAppContext.getSystemService(Context.DOWNLOAD_SERVICE);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        mDownloadButton = view.findViewById(R.id.btn_download);
        mDownloadButton.setOnClickListener(mDownloadClickListener);
        
        mDownloadTextView = (TextView) view.findViewById(R.id.txt_download);
        
        view.findViewById(R.id.btn_my_location).setOnClickListener(mMyLocationClickListener);

        // These are read from arguments that newInstance sets. Without them the getters return 0.
        final double latitude = getArguments().getDouble(PARAM_LATITUDE);
        final double longitude = getArguments().getDouble(PARAM_LONGITUDE);
        final int zoom = getArguments().getInt(PARAM_ZOOM);

        mapView = (MapView) view.findViewById(R.id.mapview);
        // With data connection off, the map draws only tiles already available on the device.
        mapView.setUseDataConnection(false);

        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        mapView.getController().setZoom(zoom);
        // Zoom is held between levels 11 and 16.
        mapView.setMaxZoomLevel(16);
        mapView.setMinZoomLevel(11);
        mapView.getController().setCenter(new GeoPoint(latitude, longitude));

        // One info window is shared by all place and metro markers, and each load closes it first.
        mPlaceMarkerInfoWindow = new PlaceMarkerInfoWindow(getActivity(), mapView);

        // Both loaders share mCallbacks, and the loader id picks the query.
        getLoaderManager().initLoader(LOADER_PLACES, null, mCallbacks);
        getLoaderManager().initLoader(LOADER_METRO, null, mCallbacks);

        // Runs last, because updateState uses the switcher, text view and button found above.
        checkOfflineContent();
    }

       
    @Override
    public void onStart() {
        // The receiver is registered at the start of onStart, and onStop unregisters it as its
        // first step.
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mContentLoadedReceiver, new IntentFilter(AppUtils.ACTION_OFFLINE_CONTENT_READY));
        super.onStart();

        // A new client is created per start and disconnected in onStop.
        mLocationClient = new LocationClient(mAppContext, mConnectionCallbacks, mConnectionFailedListener);
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mContentLoadedReceiver);

        // Any Throwable from removing updates is swallowed, so disconnect still runs.
        try {
            mLocationClient.removeLocationUpdates(mLocationListener);
        } catch (Throwable e) {

        }
        
        mLocationClient.disconnect();

        super.onStop();
    }
    
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // An unknown id leaves the loader null.
            CursorLoader loader = null;
            switch (i) {
                case LOADER_PLACES:
                    loader = new CursorLoader(mAppContext, HockeyContract.Places.CONTENT_FILTER_URI, null, null, null, null);
                    break;
                case LOADER_METRO:
                    loader = new CursorLoader(mAppContext, HockeyContract.Subways.CONTENT_URI, null, null, null, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The shared info window is closed before markers are replaced, so it does not stay
            // open over a marker that is about to be removed.
            mPlaceMarkerInfoWindow.close();
            if (loader.getId() == LOADER_PLACES) {
                if (cursor != null) {
                    // Old markers leave the overlays before the list is cleared. Clearing first
                    // would lose the references and leave them drawn on the map.
                    mapView.getOverlays().removeAll(mPlaceMarkers);
                    mPlaceMarkers.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            PlaceMarker marker = new PlaceMarker(mAppContext, mapView, new Place(cursor), mPlaceMarkerInfoWindow);
                            mPlaceMarkers.add(marker);
                        } while (cursor.moveToNext());
                    }
                    mapView.getOverlays().addAll(mPlaceMarkers);
                }
            } else if (loader.getId() == LOADER_METRO) {
                if (cursor != null) {
                    mapView.getOverlays().removeAll(mMetroMarkers);
                    mMetroMarkers.clear();
                    // The preference is read on every metro load. When it is off the list stays
                    // empty, so earlier metro markers disappear and none are added.
                    final boolean subwayOn = PreferenceUtils.isSubwayOn(mAppContext);
                    if (subwayOn && cursor.moveToFirst()) {
                        do {
                            final Subway subway = new Subway(cursor);
                            mMetroMarkers.add(new MetroMarker(mAppContext, mapView, subway, mPlaceMarkerInfoWindow));
                        } while (cursor.moveToNext());
                        mapView.getOverlays().addAll(mMetroMarkers);
                    }
                }
            }

            // Redraws once after the overlays have changed, whichever loader finished.
            mapView.invalidate();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {

            // getLastLocation may be null. The marker is still created with it and gets a position
            // from the first update.
            Location location = mLocationClient.getLastLocation();
            // Removing the earlier marker first means a reconnect after onStart leaves only one
            // my-location marker on the map.
            mapView.getOverlays().remove(mMyLocationMarker);
            mMyLocationMarker = new MyLocationMarker(mAppContext, mapView, location);
            mapView.getOverlays().add(mMyLocationMarker);

            // Updates are requested only once connected and are removed in onStop.
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
        }

        @Override
        public void onDisconnected() {

        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocationMarker.setPosition(location);
            // Remove then add moves the marker to the end of the overlay list, so it is drawn
            // after the place and metro markers.
            mapView.getOverlays().remove(mMyLocationMarker);
            mapView.getOverlays().add(mMyLocationMarker);
        }
    };


    private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };

    private BroadcastReceiver mContentLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires only while the fragment is started, since the receiver is registered in
            // onStart and unregistered in onStop.
            updateState(ContentState.READY);
        }
    };

    private void checkOfflineContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing file means READY without querying the download.
                final File file = new File(AppUtils.OFFLINE_MAP_DESTINATION, AppUtils.OFFLINE_FILE_NAME);
                if (file.isFile()) {
                    mState = ContentState.READY;
                } else {
                    // Stays -1 when no id is stored or the query returns no row, which leads to
                    // MISSED.
                    int downloadStatus = -1;
                    long id = PreferenceUtils.getDownloadId(mAppContext);
                    // Ids of 0 or less count as no stored download.
                    if (id > 0) {
                        final DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor cursor = mDownloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            downloadStatus = CursorUtils.getInt(cursor, DownloadManager.COLUMN_STATUS);
                        }
                        CursorUtils.close(cursor);
                    }
                    // For example, a queued download reports STATUS_PENDING and shows the progress
                    // panel. A failed download, or one that finished without the file being found
                    // here, falls to MISSED and offers the button again.
                    if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
                        mState = ContentState.IN_PROCESS;
                    } else {
                        mState = ContentState.MISSED;
                    }


                }

                // The check runs off the UI thread. The result is posted back only while the
                // fragment is attached, because updateState touches views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateState(mState);
                        }
                    });
                }
            }
        }).start();
    }

    private void updateState(ContentState state) {
        switch (state) {
            case READY:
                // Child 0 holds the map. The invalidate redraws it now that tiles are expected to
                // be present.
                mViewSwitcher.setDisplayedChild(0);
                mapView.invalidate();
                break;
            case MISSED:
                // Child 1 is the download panel, shared with IN_PROCESS, which differs only in
                // message and button visibility.
                mViewSwitcher.setDisplayedChild(1);
                mDownloadTextView.setText(R.string.need_to_download_content);
                mDownloadButton.setVisibility(View.VISIBLE);
                break;
            case IN_PROCESS:
                mViewSwitcher.setDisplayedChild(1);
                mDownloadTextView.setText(R.string.download_in_progress);
                mDownloadButton.setVisibility(View.GONE);
                break;
        }
    }

}
