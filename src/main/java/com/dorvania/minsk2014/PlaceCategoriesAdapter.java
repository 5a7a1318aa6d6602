/*
 * Fills a list with map place categories taken from two parallel string arrays. Each row shows the
 * display entry, while getItem returns the value key at the same index.
 */
package com.dorvania.minsk2014;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PlaceCategoriesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private String[] mKeys;

	private String[] mValues;

	public PlaceCategoriesAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mKeys = context.getResources().getStringArray(R.array.map_categories_values);

		mValues = context.getResources().getStringArray(R.array.map_categories_entries);
	}

	@Override
	public int getCount() {
		return mKeys != null ? mKeys.length : 0;
	}

	@Override
	public String getItem(int position) {
		// An index past the end returns null instead of throwing.
		return mKeys != null && position < mKeys.length ? mKeys[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_place_category, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.name);
		// Indexes the entries array with the same position as the keys array, so both arrays must
		// have the same length.
		textView.setText(mValues[position]);

		return convertView;
	}
}
