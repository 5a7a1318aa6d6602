/*
 * Holds one map place and converts it among a database row, a Parcel and an osmdroid GeoPoint.
 * toContentValues writes a row under the same column names that the Cursor constructor reads, so a
 * stored place reads back with the same fields. writeToParcel and the Parcel constructor move the
 * same fields in the same order. Places made in code come from Builder, which always leaves
 * priority at 0. getPlaceIconForCategory picks a drawable by comparing a category key with string
 * resources.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * A map place that round-trips through a database row (toContentValues and the Cursor constructor)
 * and through a Parcel. Each of the four list fields is stored as one column joined by
 * LIST_SEPARATOR.
 */
public class Place implements Parcelable {

	public final int id;
	public final String category;
	public final String name;
	public final String description;
	public final String address;
	/**
	 * Builder and the Cursor constructor both create a LatLng here, so places from those two paths
	 * never hold null. toContentValues and getGeoPoint read its fields directly.
	 */
	public final LatLng latLng;
	public final List<String> phones;
	public final List<String> timeOptions;
	public final List<String> cousines;
	public final List<String> imageUrls;
	public final int subway;
	/**
	 * Builder has no setter for this, so a place built in code always gets 0. Only a row or a
	 * parcel can carry a higher value.
	 */
	public final int priority;
	
	/**
	 * This separator is used for all four list columns. An element that itself contains ";" is
	 * split into several elements when read back.
	 */
	private static final String LIST_SEPARATOR = ";";
	
	/**
	 * Called only by Builder.build. The lists are stored as passed, not copied, and priority is
	 * fixed at 0.
	 */
	private Place(int id, String category, String name, String description, String address,
					LatLng latLng, List<String> phones, int subway, List<String> times, List<String> cousines, List<String> imageUrls) {
		this.id = id;
		this.category = category;
		this.name = name;
		this.description = description;
		this.address = address;
		this.latLng = latLng;
		this.phones = phones;
		this.subway = subway;
		this.timeOptions = times;
		this.cousines = cousines;
		this.imageUrls = imageUrls;
		this.priority = 0;
	}
	
	/**
	 * Uses the same column names that toContentValues writes. Each list column goes through
	 * splitStringToList, so a null or empty column yields an empty list rather than null.
	 */
	public Place(Cursor cursor) {
		id = CursorUtils.getInt(cursor, "_id");
		category = CursorUtils.getString(cursor, "category");
		name = CursorUtils.getString(cursor, "name");
		description = CursorUtils.getString(cursor, "description");
		address = CursorUtils.getString(cursor, "address");
		double lat = CursorUtils.getDouble(cursor, "latitude");
		double lng = CursorUtils.getDouble(cursor, "longitude");
		latLng = new LatLng(lat, lng);
		phones = splitStringToList(CursorUtils.getString(cursor, "phone"));
		subway = CursorUtils.getInt(cursor, "subway");
		timeOptions = splitStringToList(CursorUtils.getString(cursor, "time_options"));
		cousines = splitStringToList(CursorUtils.getString(cursor, "cousines"));
		imageUrls = splitStringToList(CursorUtils.getString(cursor, "image_url"));
		priority = CursorUtils.getInt(cursor, "priority");
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, with subway between phones
	 * and timeOptions. Changing the order in only one of the two methods shifts every later field.
	 * Each list is created first because readStringList fills an existing list.
	 */
	public Place(Parcel in) {
		id = in.readInt();
		category = in.readString();
		name = in.readString();
		description = in.readString();
		address = in.readString();
		latLng = in.readParcelable(LatLng.class.getClassLoader());
		phones =  new ArrayList<String>();
		in.readStringList(phones);
		subway = in.readInt();
		timeOptions = new ArrayList<String>();
		in.readStringList(timeOptions);
		cousines = new ArrayList<String>();
		in.readStringList(cousines);
		imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		priority = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(address);
		dest.writeParcelable(latLng, flags);
		dest.writeStringList(phones);
		dest.writeInt(subway);
		dest.writeStringList(timeOptions);
		dest.writeStringList(cousines);
		dest.writeStringList(imageUrls);
		dest.writeInt(priority);
	}
	
	/**
	 * Coordinates become two double columns, and each list becomes one string through joinList.
	 * For example, phones ["1", "2"] is stored as "1;2".
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("category", category);
		cv.put("name", name);
		cv.put("description", description);
		cv.put("address", address);
		cv.put("latitude", latLng.latitude);
		cv.put("longitude", latLng.longitude);
		cv.put("phone", joinList(phones));
		cv.put("subway", subway);
		cv.put("time_options", joinList(timeOptions));
		cv.put("cousines", joinList(cousines));
		cv.put("image_url", joinList(imageUrls));
		cv.put("priority", priority);
		return cv;
	}
	
	/**
	 * A priority of 0 or below means not a favorite.
	 */
	public boolean isFavorite() {
		return priority > 0;
	}
	
	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	public GeoPoint getGeoPoint() {
		return new GeoPoint(latLng.latitude, latLng.longitude);
	}
	
	/**
	 * Compares category with each category key resource in turn and returns the icon of the first
	 * match. A null or unknown category falls through to icon_place_default. Each branch fetches
	 * its own resource string, so a late match or a miss costs one lookup per branch tried.
	 */
	public static int getPlaceIconForCategory(Context c, String category) {
		if (TextUtils.equals(c.getString(R.string.key_category_bar), category)) {
			return R.drawable.icon_place_bar;
		} else if (TextUtils.equals(c.getString(R.string.key_category_restaurant), category)) {
			return R.drawable.icon_place_restaurant;
		} else if (TextUtils.equals(c.getString(R.string.key_category_cafe), category)) {
			return R.drawable.icon_place_cafe;
		} else if (TextUtils.equals(c.getString(R.string.key_category_wc), category)) {
			return R.drawable.icon_place_toilet;
		} else if (TextUtils.equals(c.getString(R.string.key_category_pharmacy), category)) {
			return R.drawable.icon_place_drugstore;
		} else if (TextUtils.equals(c.getString(R.string.key_category_bank), category)) {
			return R.drawable.icon_place_bank;
		} else if (TextUtils.equals(c.getString(R.string.key_category_arena), category)) {
			return R.drawable.icon_place_arena;
		} else if (TextUtils.equals(c.getString(R.string.key_category_bowling), category)) {
			return R.drawable.icon_place_bowling;
		} else if (TextUtils.equals(c.getString(R.string.key_category_casino), category)) {
			return R.drawable.icon_place_casino;
		} else if (TextUtils.equals(c.getString(R.string.key_category_cinema), category)) {
			return R.drawable.icon_place_cinema;
		} else if (TextUtils.equals(c.getString(R.string.key_category_grocery_store), category)) {
			return R.drawable.icon_place_grocery;
		} else if (TextUtils.equals(c.getString(R.string.key_category_health_center), category)) {
			return R.drawable.icon_place_healscenter;
		} else if (TextUtils.equals(c.getString(R.string.key_category_hookah), category)) {
			return R.drawable.icon_place_hokah;
		} else if (TextUtils.equals(c.getString(R.string.key_category_hotel), category)) {
			return R.drawable.icon_place_hotels;
		} else if (TextUtils.equals(c.getString(R.string.key_category_karaoke), category)) {
			return R.drawable.icon_place_karaoke;
		} else if (TextUtils.equals(c.getString(R.string.key_category_pool), category)) {
			return R.drawable.icon_place_pools;
		} else if (TextUtils.equals(c.getString(R.string.key_category_sauna), category)) {
			return R.drawable.icon_place_sauna;
		} else if (TextUtils.equals(c.getString(R.string.key_category_strip_club), category)) {
			return R.drawable.icon_place_stclub;
		} else if (TextUtils.equals(c.getString(R.string.key_category_club), category)) {
			return R.drawable.icon_place_nigthclub;
		} else if (TextUtils.equals(c.getString(R.string.key_category_apparel_store), category)) {
			return R.drawable.icon_place_shopapp;
		} else if (TextUtils.equals(c.getString(R.string.key_category_sights), category)) {
			return R.drawable.icon_place_sight;
		}
		
		return R.drawable.icon_place_default;
	}
	
	/**
	 * ["a", "b"] gives "a;b", and an empty list gives "".
	 */
	private String joinList(List<String> list) {
		StringBuilder sb = new StringBuilder();
		
		int size = list.size();
		for (int i = 0; i < size; i++) {
			sb.append(list.get(i));
			if (i != size - 1) {
				sb.append(LIST_SEPARATOR);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Reverses joinList, but not exactly. String.split treats ";" as a regex and drops trailing
	 * empty strings, so "a;;b" gives [a, "", b] while "a;" gives [a]. A list holding only "" is
	 * written as "" and reads back as empty.
	 */
	private List<String> splitStringToList(String string) {
		List<String> list = new ArrayList<String>();
		// TextUtils.isEmpty is true for both null and "", so neither reaches split.
		if (TextUtils.isEmpty(string))
			return list;
		String[] array = string.split(LIST_SEPARATOR);
		if (array != null)
			list.addAll(Arrays.asList(array));
		return list;
	}
	
	/**
	 * Collects fields for a new Place. Category is required up front. The other fields start at 0,
	 * null, empty lists or coordinates 0.0,0.0. build passes the builder's own list objects to the
	 * Place, so an add call after build also changes that Place's lists.
	 */
	public static class Builder {
		private int mId;
		private String mCategory;
		private String mName;
		private String mDescription;
		private String mAddress;
		private LatLng mLatLng = new LatLng(0.0, 0.0);
		private List<String> mPhones = new ArrayList<String>();
		private List<String> mTimeOptions = new ArrayList<String>();
		private List<String> mCousines = new ArrayList<String>();
		private List<String> mImageUrls = new ArrayList<String>();
		private int mSubway = 0;

		public Builder(String category) {
			mCategory = category;
		}
		
		public Builder setId(int id) {
			mId = id;
			return this;
		}
		
		public Builder setName(String name) {
			mName = name;
			return this;
		}
		
		public Builder setDescription(String descr) {
			mDescription = descr;
			return this;
		}
	
		public Builder setAddress(String addr) {
			mAddress = addr;
			return this;
		}
		
		public Builder setLatLng(double lat, double lng) {
			mLatLng = new LatLng(lat, lng);
			return this;
		}
		
		public Builder addPhone(String phone) {
			mPhones.add(phone);
			return this;
		}
		
		public Builder addImageUrl(String url) {
			mImageUrls.add(url);
			return this;
		}
		
		public Builder addCousine(String cousine) {
			mCousines.add(cousine);
			return this;
		}
		
		public Builder addTimeOption(String timeOption) {
			mTimeOptions.add(timeOption);
			return this;
		}
		
		public Builder setSubway(int subwayId) {
			mSubway = subwayId;
			return this;
		}
		
		public Place build() {
			return new Place(mId, mCategory, mName, mDescription, mAddress, mLatLng, mPhones, mSubway, mTimeOptions, mCousines, mImageUrls);
		}
	}

	/**
	 * Android uses this to recreate Place objects from a Parcel. createFromParcel defers to the
	 * Parcel constructor, and newArray returns an array of the requested size with every slot
	 * null.
	 */
	public static Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
				@Override
				public Place createFromParcel(Parcel source) {
					return new Place(source);
				}

				@Override
				public Place[] newArray(int size) {
					return new Place[size];
				}
			};

}
