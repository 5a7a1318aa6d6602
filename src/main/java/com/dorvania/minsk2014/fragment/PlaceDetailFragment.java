/*
 * Shows one place, passed in the arguments, as a list whose header holds the name, description,
 * address, a swipeable image pager, a distance line and a subway line, with the rows below it
 * coming from PlaceDetailAdapter. onAttach keeps the application context, onCreateView builds the
 * list and attaches the header, and onViewCreated reads the Place and fills everything in. Each
 * onStart connects a new location client, and when it connects, the last known position becomes a
 * distance to the place; onStop disconnects it. A subway name is loaded through a CursorLoader
 * only when the place names a subway, and tapping a phone row dials that number.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceMapActivity;
import com.dorvania.minsk2014.adapter.PlaceDetailAdapter;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.CursorUtils;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

public class PlaceDetailFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the Place and onViewCreated reads it back.
     */
    private static final String PARAM_PLACE = "param_place";

    /**
     * Loader id for the subway query; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_SUBWAY = 1;
    private static final int INTERVAL = 5000;
    private static final int DISTANCE = 500;

    private ViewPager mViewPager;
    private TextView mDistanceView;
    private ListView mListView;
    private View mHeaderView;
    /**
     * Set in onViewCreated, which runs before onStart, so the place is in hand before the location
     * client connects or the loader runs.
     */
    private Place mPlace;

    private Context mContext;

    private LocationClient mLocationClient;

    private LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(INTERVAL)
            .setSmallestDisplacement(DISTANCE);

    private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // The distance is worked out once per connection, from the last known position; when
            // that is null the distance view keeps whatever text it had.
            Location currentLocation = mLocationClient.getLastLocation();
            if (currentLocation != null) {
                Log.i("zzz", "location: " + currentLocation);
                // distanceBetween writes the distance in metres into results[0]; one slot is
                // enough because the bearings it can also return are not needed.
                float[] results = new float[1];
                Location.distanceBetween(
                        currentLocation.getLatitude(), currentLocation.getLongitude(),
                        mPlace.latLng.latitude, mPlace.latLng.longitude,
                        results);
                mDistanceView.setText(ResourceUtils.getRoundDistance(mContext, results[0]));
            }
        }

        @Override
        public void onDisconnected() {
            //unused
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_SUBWAY:
                    // Asks for the single subway row whose id is mPlace.subway, so subway 7 gives
                    // CONTENT_URI with /7 appended; the null projection and selection request
                    // every column of that row.
                    return new CursorLoader(
                            mContext,
                            ContentUris.withAppendedId(HockeyContract.Subways.CONTENT_URI, mPlace.subway),
                            null,
                            null,
                            null,
                            null);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // With an empty cursor the subway container's visibility is left unchanged; it is only
            // shown once a row with a name has been found.
            if (data.moveToFirst()) {
                TextView subwayName = (TextView) getView().findViewById(R.id.subway_name);
                subwayName.setText(CursorUtils.getString(data, "name"));
                getView().findViewById(R.id.subway_container).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            //unused
        }
    };

    /**
     * Puts the place in the arguments as a Parcelable, so the framework can recreate the fragment
     * with the same place.
     */
    public static PlaceDetailFragment newInstance(Place place) {
        PlaceDetailFragment fragment = new PlaceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity, and the loader, the adapters and
        // the location client all use it.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fgt_place_detail, container, false);
        mListView = (ListView) view.findViewById(R.id.list);
        // Inflated with the list as its parent but not attached to it, so its layout params suit
        // the list; addHeaderView then makes it list position 0.
        mHeaderView = inflater.inflate(R.layout.fgt_place_detail_header, mListView, false);
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.images_pager);
        mListView.addHeaderView(mHeaderView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlace = getArguments().getParcelable(PARAM_PLACE);

        TextView nameView = (TextView) mHeaderView.findViewById(R.id.name);
        nameView.setText(mPlace.name);

        TextView descriptionView = (TextView) mHeaderView.findViewById(R.id.description);
        descriptionView.setText(mPlace.description);

        TextView addressView = (TextView) mHeaderView.findViewById(R.id.address);
        addressView.setText(mPlace.address);

        mDistanceView = (TextView) mHeaderView.findViewById(R.id.distance);

        mHeaderView.findViewById(R.id.show_on_map).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlaceMapActivity.launch(getActivity(), mPlace);
            }
        });

        // A subway id of zero or below means there is no subway, so no loader starts and the
        // subway container stays as it is.
        if (mPlace.subway > 0) {
            getLoaderManager().initLoader(LOADER_SUBWAY, null, mCallbacks);
        }

        final PlaceDetailAdapter adapter = new PlaceDetailAdapter(mContext, mPlace);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come first in list positions, so their count is subtracted to get
                // the adapter position; a negative result means the header was tapped.
                int viewPosition = position - mListView.getHeaderViewsCount();
                if (viewPosition >= 0) {
                    if (adapter.getItemViewType(viewPosition) == PlaceDetailAdapter.TYPE_PHONE) {
                        // Phones are indexed one below their adapter position. With one header, a
                        // tap at list position 2 gives adapter position 1 and phones.get(0).
                        String phone = mPlace.phones.get(viewPosition - 1);
                        AppUtils.makePhoneCall(getActivity(), phone);
                    }
                }
            }
        });

        // The pager gets one page per image URL of the same place.
        mViewPager.setAdapter(new PlaceImageAdapter(mContext, mPlace));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh client is built on every start, so the one disconnected in onStop is never
        // reconnected.
        mLocationClient = new LocationClient(mContext, mConnectionCallbacks, mConnectionFailedListener);
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        mLocationClient.disconnect();
        super.onStop();
    }

    /**
     * Pages through the place's image URLs with one inflated view per page, which Picasso fills
     * and crops, showing a placeholder chosen by category until the image loads.
     */
    private static class PlaceImageAdapter extends PagerAdapter {

        private Context mContext;
        private Resources mResources;
        private LayoutInflater mInflater;
        private Place mPlace;

        public PlaceImageAdapter(Context context, Place place) {
            mContext = context;
            mResources = context.getResources();
            mInflater = LayoutInflater.from(context);
            mPlace = place;
        }

        @Override
        public int getCount() {
            return mPlace.imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's root view as its key, so a page matches when the
            // view and the key are the same object.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View root = mInflater.inflate(R.layout.place_detail_image_item, container, false);
            ImageView placePhotoView = (ImageView) root.findViewById(R.id.place_image);
            Picasso.with(mContext)
                    .load(mPlace.imageUrls.get(position))
                    .placeholder(ResourceUtils.getDefaultPlacePhoto(mResources, mPlace.category))
                    .fit()
                    .centerCrop()
                    .into(placePhotoView);
            // Added at index 0; ViewPager places pages by their position, not by child order.
            container.addView(root, 0);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the root view that instantiateItem returned, so removing it drops the
            // page.
            container.removeView((View) object);
        }
    }
}
