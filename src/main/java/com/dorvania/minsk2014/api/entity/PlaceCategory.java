/*
 * Finds a category's display name by locating the key in the values array and returning the entry
 * at the same index, or null when no value matches.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.minsk2014.R;

public class PlaceCategory {

	public static String getCategoryName(Context context, String categoryId) {

		String[] categoryIds = context.getResources().getStringArray(R.array.map_categories_values);
		String[] categoryNames = context.getResources().getStringArray(R.array.map_categories_entries);
		
		final int size = categoryIds.length;
		for (int i = 0; i < size; i++) {
			if (TextUtils.equals(categoryId, categoryIds[i])) {
				return categoryNames[i];
			}
		}
		
		return null;
	}
	
}
