/*
 * Holds one country's anthem title and text. It can be read from a cursor row, written as
 * `ContentValues`, or passed between Android components as a `Parcelable`. The cursor constructor
 * and `toContentValues` use the same four column names, so a stored anthem reads back with the
 * same fields.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvania.minsk2014.utils.CursorUtils;

public class Anthem implements Parcelable {
	public final String countryId;
	public final String countryName;
	public final String anthemTitle;
	public final String anthemText;


	public Anthem(String countryId, String countryName, String anthemTitle, String anthemText) {
		this.countryId = countryId;
		this.countryName = countryName;
		this.anthemTitle = anthemTitle;
		this.anthemText = anthemText;
	}

	public Anthem(Cursor cursor) {
		countryId = CursorUtils.getString(cursor, "country_id");
		countryName = CursorUtils.getString(cursor, "country_name");
		anthemTitle = CursorUtils.getString(cursor, "anthem_title");
		anthemText = CursorUtils.getString(cursor, "anthem_text");
	}

	/**
	 * Reads the four strings in exactly the order `writeToParcel` writes them. Parcels carry no
	 * field names, so reordering either method silently swaps values, for example title and text.
	 */
	public Anthem(Parcel in) {
		countryId = in.readString();
		countryName = in.readString();
		anthemTitle = in.readString();
		anthemText = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(countryId);
		dest.writeString(countryName);
		dest.writeString(anthemTitle);
		dest.writeString(anthemText);
	}

	/**
	 * Android looks up this static `CREATOR` by name to rebuild an `Anthem` from a parcel.
	 * `newArray` only sizes an empty array for the framework.
	 */
	public static Parcelable.Creator<Anthem> CREATOR = new Parcelable.Creator<Anthem>() {
		@Override
		public Anthem createFromParcel(Parcel source) {
			return new Anthem(source);
		}

		@Override
		public Anthem[] newArray(int size) {
			return new Anthem[size];
		}
	};

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("anthem_text", anthemText);
		values.put("anthem_title", anthemTitle);
		values.put("country_id", countryId);
		values.put("country_name", countryName);
		return values;
	}
}
