/*
 * Holds one subway station's id, name and coordinates and converts them to and from a database row
 * with matching column names.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.dorvania.minsk2014.utils.CursorUtils;

import org.osmdroid.util.GeoPoint;

public class Subway {
	
	public final int id;
	public final String name;
	public final LatLng latLng;
	
	public Subway(int id, String name, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.latLng = latLng;
	}
	
	public Subway(Cursor cursor) {
		id = CursorUtils.getInt(cursor, "_id");
		name = CursorUtils.getString(cursor, "name");
		double lat = CursorUtils.getDouble(cursor, "latitude");
		double lng = CursorUtils.getDouble(cursor, "longitude");
		latLng = new LatLng(lat, lng);
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("name", name);
		cv.put("latitude", latLng.latitude);
		cv.put("longitude", latLng.longitude);
		return cv;
	}
	
	/**
	 * Builds a new osmdroid GeoPoint from the stored latitude and longitude on each call, for code
	 * that works with osmdroid maps rather than LatLng.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint(latLng.latitude, latLng.longitude);
	}
}
