/*
 * Shows a phrase book in which the action bar's drop-down list holds the topic names and picking a
 * topic fills the list with its phrases. TOPIC_NAMES and TOPIC_PHRASES are parallel by index, so
 * the drop-down position picks a row of three string-array ids: English, Russian and
 * transliteration. Each pick builds a new PhrasesAdapter over the three arrays. The adapter shows
 * one row per English phrase, with its two counterparts at the same index.
 */
package com.dorvania.minsk2014.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;

/**
 * Phrases in English, Russian and transliteration; the action bar's list picks the topic.
 */
public class PhraseBookActivity extends BaseActivity {

	/**
	 * The drop-down labels; each label's index must equal the index of its phrase arrays in
	 * TOPIC_PHRASES.
	 */
	private static final int[] TOPIC_NAMES = {
			R.string.phrasebook_general, R.string.phrasebook_greetings, R.string.phrasebook_dates_and_time,
			R.string.phrasebook_in_the_city, R.string.phrasebook_transport, R.string.phrasebook_hotel,
			R.string.phrasebook_restaurant, R.string.phrasebook_shopping, R.string.phrasebook_emergency
	};

	/**
	 * The English, Russian and transliterated arrays of each topic, in the order of TOPIC_NAMES.
	 */
	private static final int[][] TOPIC_PHRASES = {
			{R.array.phrasebook_general_eng, R.array.phrasebook_general_rus, R.array.phrasebook_general_translit},
			{R.array.phrasebook_greeting_eng, R.array.phrasebook_greeting_rus, R.array.phrasebook_greeting_translit},
			{R.array.phrasebook_dates_and_time_eng, R.array.phrasebook_dates_and_time_rus, R.array.phrasebook_dates_and_time_translit},
			{R.array.phrasebook_in_the_city_eng, R.array.phrasebook_in_the_city_rus, R.array.phrasebook_in_the_city_translit},
			{R.array.phrasebook_transport_eng, R.array.phrasebook_transport_rus, R.array.phrasebook_transport_translit},
			{R.array.phrasebook_hotel_eng, R.array.phrasebook_hotel_rus, R.array.phrasebook_hotel_translit},
			{R.array.phrasebook_restaurant_eng, R.array.phrasebook_restaurant_rus, R.array.phrasebook_restaurant_translit},
			{R.array.phrasebook_shopping_eng, R.array.phrasebook_shopping_rus, R.array.phrasebook_shopping_translit},
			{R.array.phrasebook_emergency_eng, R.array.phrasebook_emergency_rus, R.array.phrasebook_emergency_translit}
	};

	private ListView mListView;

	/**
	 * Runs on each pick; itemPosition comes from the drop-down built from TOPIC_NAMES, so it names
	 * a row of TOPIC_PHRASES as long as both tables have the same length.
	 */
	private ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			int[] phrases = TOPIC_PHRASES[itemPosition];
			// Indexes 0, 1 and 2 are English, Russian and transliteration, in the order the
			// adapter's constructor takes them.
			mListView.setAdapter(new PhrasesAdapter(getResources().getStringArray(phrases[0]),
					getResources().getStringArray(phrases[1]), getResources().getStringArray(phrases[2])));
			return true;
		}
	};

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, PhraseBookActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phrasebook);
		// Found before the navigation callbacks are set, because the listener writes into it.
		mListView = (ListView) findViewById(R.id.list);
		// The names are resolved once here, because the drop-down adapter needs text rather than
		// resource ids.
		String[] topics = new String[TOPIC_NAMES.length];
		for (int i = 0; i < topics.length; i++) {
			topics[i] = getString(TOPIC_NAMES[i]);
		}
		ActionBar actionBar = getActionBar();
		// The topic drop-down takes the title's place in the action bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The action bar's themed context makes the drop-down rows match the bar's styling.
		actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(),
				R.layout.list_item_phrasebook_dropdown, R.id.text, topics), mOnNavigationListener);
	}

	private class PhrasesAdapter extends BaseAdapter {

		private final String[] mEnglish;
		private final String[] mRussian;
		private final String[] mTranslit;

		PhrasesAdapter(String[] english, String[] russian, String[] translit) {
			mEnglish = english;
			mRussian = russian;
			mTranslit = translit;
		}

		@Override
		public int getCount() {
			// The English array sets the row count; the Russian and transliteration arrays need at
			// least as many entries, or getView throws for the last rows.
			return mEnglish.length;
		}

		@Override
		public Object getItem(int position) {
			// Only the English text is given as the item.
			return mEnglish[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its three text views and only gets new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhraseBookActivity.this).inflate(R.layout.list_item_phrasebook, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text_eng)).setText(mEnglish[position]);
			((TextView) convertView.findViewById(R.id.text_rus)).setText(mRussian[position]);
			((TextView) convertView.findViewById(R.id.text_translit)).setText(mTranslit[position]);
			return convertView;
		}
	}
}
