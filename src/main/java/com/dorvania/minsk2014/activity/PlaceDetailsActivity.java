/*
 * Opens one place's detail page: launch puts the place into the intent, and onCreate reads it
 * back, titles the action bar with its name and adds PlaceDetailFragment for it.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.fragment.PlaceDetailFragment;

/**
 * Hosts PlaceDetailFragment for the place in the intent.
 */
public class PlaceDetailsActivity extends BaseActivity {

	private static final String EXTRA_PLACE = "extra_place";

	public static void launch(Activity activity, Place place) {
		Intent intent = new Intent(activity, PlaceDetailsActivity.class);
		intent.putExtra(EXTRA_PLACE, place);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_place_detail);
		Place place = getIntent().getParcelableExtra(EXTRA_PLACE);
		getActionBar().setTitle(place.name);
		// After recreation the fragment manager restores the fragment, so adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, PlaceDetailFragment.newInstance(place)).commit();
		}
	}
}
