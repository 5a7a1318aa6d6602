/*
 * Shows a map centred on given coordinates, with markers for places and metro stations read from
 * the content provider. newInstance stores the camera position in the arguments, and onViewCreated
 * applies it and starts two cursor loaders. Each load result replaces that loader's markers
 * wholesale. Two maps keyed by marker id link each marker back to its Place or Subway. The shared
 * info-window adapter and the click listener use them to fill the popup and open place details.
 * When the map is unavailable, no camera move or load happens.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.api.entity.Subway;
import com.dorvania.minsk2014.utils.PreferenceUtils;
import com.dorvania.minsk2014.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HockeyMapFragment extends MapFragment {

	private static final int LOADER_PLACES = 0;
	private static final int LOADER_METRO = 1;
	/**
	 * This is set in onAttach; the loaders and the info-window inflation use it, so they must not
	 * run before attach.
	 */
	private Context mAppContext;
	private static final String PARAM_LATITUDE = "param_latitude";
	private static final String PARAM_LONGITUDE = "param_longitude";
	private static final String PARAM_ZOOM = "param_zoom";
	/**
	 * Maps a marker id to its entity; it is rebuilt on each load so ids of removed markers do not
	 * linger.
	 */
	private Map<String, Place> mPlacesMap = new HashMap<String, Place>();
	private Map<String, Subway> mSubwayMap = new HashMap<String, Subway>();
	/**
	 * Kept so the previous markers can be removed from the map before a reload adds new ones.
	 */
	private List<Marker> mPlacesMarkerList = new ArrayList<Marker>();
	private List<Marker> mSubwayMarkerList = new ArrayList<Marker>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity.getApplicationContext();
	}

	public static HockeyMapFragment newInstance(double latitude, double longitude, int zoom) {
		HockeyMapFragment mapFragment = new HockeyMapFragment();
		Bundle args = new Bundle();
		args.putDouble(PARAM_LATITUDE, latitude);
		args.putDouble(PARAM_LONGITUDE, longitude);
		args.putInt(PARAM_ZOOM, zoom);
		mapFragment.setArguments(args);
		return mapFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GoogleMap map = getMap();
		if (map != null) {

			// These arguments come from newInstance and hold the starting camera target and zoom.
			double latitude = getArguments().getDouble(PARAM_LATITUDE);
			double longitude = getArguments().getDouble(PARAM_LONGITUDE);
			int zoom = getArguments().getInt(PARAM_ZOOM);

			map.setMyLocationEnabled(true);
			map.setInfoWindowAdapter(mInfoWindowAdapter);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
			// Both loaders share one callback object and are told apart by id.
			getLoaderManager().initLoader(LOADER_PLACES, null, mCallbacks);
			getLoaderManager().initLoader(LOADER_METRO, null, mCallbacks);
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			CursorLoader loader = null;
			// Places come from the filter URI and metro stations from the full subway table; any
			// other id yields a null loader.
			switch (loaderId) {
			case LOADER_PLACES:
				loader = new CursorLoader(mAppContext, HockeyContract.Places.CONTENT_FILTER_URI, null, null, null,
						null);
				break;
			case LOADER_METRO:
				loader = new CursorLoader(mAppContext, HockeyContract.Subways.CONTENT_URI, null, null, null, null);
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (loader.getId() == LOADER_PLACES) {
				if (data != null) {
					MarkerOptions markerOptions = null;
					GoogleMap map = getMap();
					Place place = null;
					// Old place markers are taken off the map and forgotten before the new cursor
					// is drawn, so a reload does not duplicate them.
					for (Marker marker : mPlacesMarkerList) {
						marker.remove();
					}
					mPlacesMarkerList.clear();
					mPlacesMap.clear();
					Marker marker;
					int resource;
					if (data.moveToFirst()) {
						do {
							place = new Place(data);
							markerOptions = new MarkerOptions().position(place.latLng).title(place.name)
									.snippet(place.description);
							resource = Place.getPlaceIconForCategory(mAppContext, place.category);
							// A category without a known icon (resource 0 or less) keeps the map's
							// default marker.
							if (resource > 0) {
								markerOptions.icon(BitmapDescriptorFactory.fromResource(resource));
							}
							marker = map.addMarker(markerOptions);
							mPlacesMarkerList.add(marker);
							mPlacesMap.put(marker.getId(), place);
							// The click listener acts only on markers found in mPlacesMap, so
							// tapping a metro popup opens nothing.
							map.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
						} while (data.moveToNext());
					}
				}
			} else if (loader.getId() == LOADER_METRO) {
				if (data != null) {
					MarkerOptions markerOptions = null;
					GoogleMap map = getMap();
					Subway subway = null;
					for (Marker marker : mSubwayMarkerList) {
						marker.remove();
					}
					mSubwayMarkerList.clear();
					mSubwayMap.clear();
					Marker marker;
					// With the subway preference off, old station markers are still removed but
					// none are added, so the map shows no metro.
					if (PreferenceUtils.isSubwayOn(mAppContext)) {
						if (data.moveToFirst()) {
							do {
								subway = new Subway(data);
								markerOptions = new MarkerOptions().position(subway.latLng).title(subway.name)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_subway));
								marker = map.addMarker(markerOptions);
								mSubwayMap.put(marker.getId(), subway);
								mSubwayMarkerList.add(marker);
							} while (data.moveToNext());
						}
					}
				}
			}
		}
	};

	private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			if (mPlacesMap.containsKey(marker.getId())) {
				Place place = mPlacesMap.get(marker.getId());
				PlaceDetailsActivity.launch(getActivity(), place);
			}
		}
	};

	private GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		private View mWindowView;

		@Override
		public View getInfoWindow(Marker marker) {
			// One view is inflated lazily and reused for every marker; each call resets which
			// parts are visible.
			if (mWindowView == null) {
				mWindowView = LayoutInflater.from(mAppContext).inflate(R.layout.info_window_place, null, false);
			}
			ImageView imageView = (ImageView) mWindowView.findViewById(R.id.place_logo);
			if (mPlacesMap.containsKey(marker.getId())) {
				Place place = mPlacesMap.get(marker.getId());
				String urlImage = null;

				((TextView) mWindowView.findViewById(R.id.title)).setText(place.name);
				((TextView) mWindowView.findViewById(R.id.description)).setText(place.address);

				// Only the first image is shown; with no URL, Picasso shows just the category
				// placeholder.
				if (place.imageUrls != null && !place.imageUrls.isEmpty()) {
					urlImage = place.imageUrls.get(0);
				}

				imageView.setVisibility(View.VISIBLE);
				Picasso.with(getActivity()).load(urlImage).fit().centerCrop()
						.placeholder(ResourceUtils.getDefaultPlacePhoto(mAppContext.getResources(), place.category))
						.into(imageView);

				mWindowView.findViewById(R.id.place_text_description_container).setVisibility(View.VISIBLE);
				mWindowView.findViewById(R.id.subway_container).setVisibility(View.GONE);
			} else if (mSubwayMap.containsKey(marker.getId())) {
				Subway subway = mSubwayMap.get(marker.getId());
				((TextView) mWindowView.findViewById(R.id.subway_name)).setText(subway.name);
				mWindowView.findViewById(R.id.subway_container).setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				mWindowView.findViewById(R.id.place_text_description_container).setVisibility(View.GONE);
			}

			return mWindowView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// getInfoWindow always returns a view, so the map never needs contents from here.
			return null;
		}
	};

}
