/*
 * Holds a short text about one country's team and moves it between a database row, with columns
 * id, name and short_desc, and a Parcel.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvania.minsk2014.utils.CursorUtils;

public class TeamHistory implements Parcelable {

	public final String countryId;
	public final String countryName;
	public final String shortDescription;

	public TeamHistory(String id, String name, String shortDescr) {
		this.countryId = id;
		this.countryName = name;
		this.shortDescription = shortDescr;
	}

	public TeamHistory(Cursor cursor) {
		countryId = CursorUtils.getString(cursor, "id");
		countryName = CursorUtils.getString(cursor, "name");
		shortDescription = CursorUtils.getString(cursor, "short_desc");
	}

	/**
	 * Reads the three strings in the same order writeToParcel writes them. Reordering only one of
	 * the two methods would put each value into the wrong field.
	 */
	public TeamHistory(Parcel in) {
		countryId = in.readString();
		countryName = in.readString();
		shortDescription = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(countryId);
		dest.writeString(countryName);
		dest.writeString(shortDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", countryId);
		cv.put("name", countryName);
		cv.put("short_desc", shortDescription);
		return cv;
	}

	/**
	 * Android uses this to recreate TeamHistory objects from a Parcel through the Parcel
	 * constructor. newArray returns an array with every slot null.
	 */
	public static Parcelable.Creator<TeamHistory> CREATOR = new Parcelable.Creator<TeamHistory>() {
		@Override
		public TeamHistory createFromParcel(Parcel source) {
			return new TeamHistory(source);
		}

		@Override
		public TeamHistory[] newArray(int size) {
			return new TeamHistory[size];
		}
	};
}
