/*
 * Lists the anthems from the provider's anthems table, sorted by country name, each with its team
 * logo, and opens the tapped one in AnthemActivity. onCreate builds the adapter and the list first
 * and starts the loader last, so the loader callbacks always find mAdapter set. The loader hands
 * each fresh cursor to the adapter and clears it on reset. The click handler rebuilds an Anthem
 * from the adapter's cursor row.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Anthem;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

/**
 * The anthems of the teams; a tap opens one.
 */
public class AnthemListActivity extends BaseActivity {

	private CursorAdapter mAdapter;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getApplicationContext(), HockeyContract.Anthems.CONTENT_URI, null, null, null,
					HockeyContract.Anthems.COUNTRY_NAME);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The loader owns the cursor: swapCursor hands back the old one without closing it,
			// and the loader closes that itself.
			mAdapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.swapCursor(null);
		}
	};

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, AnthemListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anthems_list);
		getActionBar().setTitle(R.string.menu_anthems);
		// Flag 0 turns off the adapter's own requery and content observer, so fresh rows arrive
		// only through the loader.
		mAdapter = new CursorAdapter(this, null, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.list_item_anthem, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				Anthem anthem = new Anthem(cursor);
				// A country with no known team gets the generic logo instead of failing.
				Team team = TeamUtils.getTeam(anthem.countryId);
				((ImageView) view.findViewById(R.id.logo)).setImageResource(team != null ? team.logoId : R.drawable.logo_unknown);
				((TextView) view.findViewById(R.id.name)).setText(anthem.countryName);
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem moves the adapter's cursor to the position, so the Anthem reads the
				// tapped row.
				AnthemActivity.launch(AnthemListActivity.this, new Anthem((Cursor) mAdapter.getItem(position)));
			}
		});
		getLoaderManager().initLoader(0, null, mCallbacks);
	}
}
