/*
 * Shows places on an osmdroid map that uses only local tiles, and switches between the map and a
 * download prompt according to whether the offline map file is present, still downloading or
 * missing. onViewCreated sets up the map and place markers, then checkOfflineContent works out the
 * state on a background thread and applies it on the UI thread through updateState. The download
 * button queues the map archive with DownloadManager and saves its id for later checks. A local
 * broadcast of AppUtils.ACTION_OFFLINE_CONTENT_READY, received between onStart and onStop,
 * switches to the map. A location client connected in onStart keeps a my-location marker on the
 * map, and the my-location button centres on it.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.ui.MyLocationMarker;
import com.dorvania.minsk2014.ui.PlaceMarker;
import com.dorvania.minsk2014.ui.PlaceMarkerInfoWindow;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.CursorUtils;
import com.dorvania.minsk2014.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class PlaceMapOsmFragment extends Fragment {

    private static final String PARAM_PLACE = "param_place";

    private Context mAppContext;
    private DownloadManager mDownloadManager;

    private ViewSwitcher mViewSwitcher;
    private View mDownloadButton;
    private TextView mDownloadTextView;

    private MapView mapView;

    private PlaceMarkerInfoWindow mPlaceMarkerInfoWindow;
    private MyLocationMarker mMyLocationMarker;

    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)
            .setSmallestDisplacement(20);

    private View.OnClickListener mMyLocationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing until the client has connected and built the marker, or while the
            // marker still has no location.
            if (mMyLocationMarker != null) {
                Location currentLocation = mMyLocationMarker.getLocation();
                if (currentLocation != null) {
                    // 16 is also the maximum zoom set in onViewCreated, so this centres the map
                    // fully zoomed in.
                    mapView.getController().setZoom(16);
                    mapView.getController().setCenter(new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                }
            }
        }
    };

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The prompt switches to its in-progress text and hides the button before the file
            // work starts, so it cannot be tapped again meanwhile.
            updateState(ContentState.IN_PROCESS);
            //--- remove old copy if exists
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs on its own thread so the file deletion and the enqueue stay off the UI
                    // thread; an earlier copy is removed so the new download can take the same
                    // name.
                    File file = new File(mAppContext.getExternalFilesDir(null), AppUtils.OFFLINE_FILE_NAME);
                    if (file.isFile()) {
                        file.delete();
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://offline-maps.example/map/minsk_map.zip"));
                    request.setDestinationInExternalFilesDir(mAppContext, null, AppUtils.OFFLINE_FILE_NAME);
                    long downloadId = mDownloadManager.enqueue(request);
                    // Saved so that checkOfflineContent can later query this download's status.
                    PreferenceUtils.setDownloadId(mAppContext, downloadId);
                }
            }).start();
        }
    };

    private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            Location currentLocation = mLocationClient.getLastLocation();
            // The last location can be null here. After this, updates come at a 5000 ms interval
            // with a 20 m smallest displacement. A marker from an earlier connection is taken off.
            mapView.getOverlays().remove(mMyLocationMarker);
            // Built on every connection, so the marker always belongs to the current client.
            mMyLocationMarker = new MyLocationMarker(mAppContext, mapView, currentLocation);
            mapView.getOverlays().add(mMyLocationMarker);
            // Updates are requested only after the marker exists, and the listener relies on that.
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
        }

        @Override
        public void onDisconnected() {
        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i("zzz", "mLocation: " + location);
            // The marker was built in onConnected before updates were requested, so it is there
            // when updates arrive.
            mMyLocationMarker.setPosition(location);
            // Moved to the top of the overlays, once.
            mapView.getOverlays().remove(mMyLocationMarker);
            mapView.getOverlays().add(mMyLocationMarker);
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };

    private BroadcastReceiver mContentLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any receipt of the broadcast counts as the content being ready, since it carries no
            // state.
            updateState(ContentState.READY);
        }
    };


    /**
     * Written by checkOfflineContent's background thread and then read on the UI thread by the
     * runnable that passes it to updateState.
     */
    private ContentState mState = ContentState.MISSED;


    public static PlaceMapOsmFragment newInstance(ArrayList<Place> defaultPlaces) {
        PlaceMapOsmFragment fragment = new PlaceMapOsmFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(PARAM_PLACE, defaultPlaces);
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
        // Fetched here, before checkOfflineContent's thread or the download button can use it.
        mDownloadManager = (DownloadManager) mAppContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        mDownloadButton = view.findViewById(R.id.btn_download);
        mDownloadButton.setOnClickListener(mDownloadClickListener);
        mDownloadTextView = (TextView) view.findViewById(R.id.txt_download);

        ArrayList<Place> places = getArguments().getParcelableArrayList(PARAM_PLACE);

        view.findViewById(R.id.btn_my_location).setOnClickListener(mMyLocationClickListener);

        mapView = (MapView) view.findViewById(R.id.mapview);
        // Tiles are never fetched over the network, so the map shows only local tile content.
        mapView.setUseDataConnection(false);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        // Zoom starts at 12 and the next two lines hold it between 11 and 16.
        mapView.getController().setZoom(12);
        mapView.setMaxZoomLevel(16);
        mapView.setMinZoomLevel(11);

        // At least one place is needed, because an empty list throws on get(0).
        Place initialPlace = places.get(0);
        mapView.getController().setCenter(initialPlace.getGeoPoint());

        // One info window is shared by every place marker.
        mPlaceMarkerInfoWindow = new PlaceMarkerInfoWindow(getActivity(), mapView);
        for (Place place : places) {
            mapView.getOverlays().add(new PlaceMarker(mAppContext, mapView, place, mPlaceMarkerInfoWindow));
        }

        checkOfflineContent();
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so a ready broadcast sent while the fragment
        // is stopped is missed; the next onViewCreated check picks the file up instead.
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mContentLoadedReceiver,
                new IntentFilter(AppUtils.ACTION_OFFLINE_CONTENT_READY));
        super.onStart();
        mLocationClient = new LocationClient(mAppContext, mConnectionCallbacks, mConnectionFailedListener);
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mContentLoadedReceiver);
        // Catching any Throwable lets onStop still disconnect the client even when removing the
        // updates throws.
        try {
            mLocationClient.removeLocationUpdates(mLocationListener);
        } catch (Throwable t) {
            //--- unused
        }
        mLocationClient.disconnect();
        super.onStop();
    }

    private void checkOfflineContent() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A file already in place means READY, and the download status is then not
                // consulted.
                File file = new File(AppUtils.OFFLINE_MAP_DESTINATION, AppUtils.OFFLINE_FILE_NAME);
                if (file.isFile()) {
                    mState = ContentState.READY;
                } else {
                    // -1 stands for no known download. Every status other than running or pending,
                    // including no saved id, ends as MISSED.
                    int downloadStatus = -1;
                    long downloadId = PreferenceUtils.getDownloadId(mAppContext);
                    // A stored id of zero or below counts as no download, so no query is made.
                    if (downloadId > 0) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor cursor = mDownloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            downloadStatus = CursorUtils.getInt(cursor, DownloadManager.COLUMN_STATUS);
                        }
                        // Closed whether or not a row was found.
                        CursorUtils.close(cursor);
                    }
                    if (downloadStatus == DownloadManager.STATUS_RUNNING ||
                            downloadStatus == DownloadManager.STATUS_PENDING) {
                        mState = ContentState.IN_PROCESS;
                    } else {
                        mState = ContentState.MISSED;
                    }
                }
                // The fragment may have been detached while the state was worked out.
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

    /**
     * READY shows child 0 and redraws the map. MISSED and IN_PROCESS both show child 1, the
     * prompt, and differ only in its text and in whether the download button is visible.
     */
    private void updateState(ContentState state) {
        switch (state) {
            case READY:
                mViewSwitcher.setDisplayedChild(0);
                mapView.invalidate();
                break;

            case MISSED:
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

    /**
     * The three states that checkOfflineContent, the download button and the ready broadcast pass
     * to updateState.
     */
    private enum ContentState {
        READY,
        MISSED,
        IN_PROCESS
    }
}
