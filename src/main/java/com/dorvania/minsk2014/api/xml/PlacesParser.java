/*
 * Turns a list of place elements into inserts for the places table. A start tag for place creates
 * a fresh Place.Builder with the type attribute as its category. The child elements then fill it:
 * location from attributes, the rest from text events matched against the most recent start tag.
 * Single fields are set, so the last one wins, while phones, time options, image URLs and cuisine
 * entries are added one per element. The closing place tag builds the place and queues its insert,
 * and the operations come back in document order.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlacesParser implements CommonParser {
    
    /**
     * Tag used for the coordinate error below; the id and subway messages log under the bare
     * prefix.
     */
    private static final String LOG_TAG = "zzz" + PlacesParser.class.getSimpleName();
    
    public PlacesParser() {    }

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        Place.Builder placeBuilder = null;
        // Name of the latest start tag, cleared on each end tag so that text between elements is
        // not taken as a field value.
        String token = null;
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    token = xpp.getName();
                    
                    if (TextUtils.equals(token, Tags.PLACE)) {
                        String category = xpp.getAttributeValue(null, Attrs.TYPE);
                        placeBuilder = new Place.Builder(category);
                        
                        // set id
                        try {
                            // A bad id is logged and skipped, so the place is still inserted, just
                            // without an id set on the builder.
                            int id = Integer.parseInt(xpp.getAttributeValue(null, Attrs.ID));
                            placeBuilder.setId(id);   
                        }
                        catch (Exception e) {
                            Log.e("zzz", "can't parse id", e);
                        }
                    }
                    
                    else if (TextUtils.equals(token, Tags.LOCATION)) {
                        try {
                            // If either coordinate is not a number, setLatLng is never called, so
                            // the pair is set together or not at all.
                            double latitude = Double.parseDouble(xpp.getAttributeValue(null, Attrs.LATITUDE));
                            double longitude = Double.parseDouble(xpp.getAttributeValue(null, Attrs.LONGITUDE));
                            placeBuilder.setLatLng(latitude, longitude);
                        }
                        catch (NumberFormatException e) {
                            Log.e(LOG_TAG, "error while get coordinates", e);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String text = xpp.getText().trim();

                    // Each branch writes into the builder of the current place; text under
                    // unlisted elements, such as the place element itself, is dropped.
                    if (TextUtils.equals(token, Tags.NAME)) {
                        placeBuilder.setName(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.DESCRIPTION)) {
                        placeBuilder.setDescription(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.ADDRESS)) {
                        placeBuilder.setAddress(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.PHONE)) {
                        // Added rather than set, so a place with two phone elements keeps both
                        // numbers.
                        placeBuilder.addPhone(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.METRO)) {
                        try {
                            // The metro text must be an integer, e.g. "12"; anything else is
                            // logged and the place keeps no subway.
                            placeBuilder.setSubway(Integer.parseInt(text));
                        }
                        catch (NumberFormatException e) {
                            Log.e("zzz", "error while  parsing subway "+ text, e);
                        }
                    }
                    
                    else if (TextUtils.equals(token, Tags.TIME_OPTION)) {
                        placeBuilder.addTimeOption(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.IMAGE_URL)) {
                        placeBuilder.addImageUrl(text);
                    }
                    
                    else if (TextUtils.equals(token, Tags.COUSINE)) {
                        placeBuilder.addCousine(text);
                    }

                    break;
                    
                case XmlPullParser.END_TAG:
                    String name = xpp.getName();
                    // Only the closing place tag emits a row; closing tags of children just clear
                    // the token.
                    if (TextUtils.equals(name, Tags.PLACE) && placeBuilder != null) {
                        list.add(getOperation(placeBuilder.build()));
                    }
                    token = null;
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }

    private ContentProviderOperation getOperation(Place place) {
        ContentValues cv = place.toContentValues();
        return ContentProviderOperation.newInsert(HockeyContract.Places.CONTENT_URI).withValues(cv).build();
    }

    private interface Tags {
        String PLACE = "place";
        String NAME = "name";
        String LOCATION = "location";
        String DESCRIPTION = "description";
        String ADDRESS = "address";
        String PHONE = "phone";
        String TIME_OPTION = "time_option";
        String IMAGE_URL = "image_url";
        String COUSINE = "cousine";
        String METRO = "metro";
    }
    
    private interface Attrs {
        String TYPE = "type";
        String ID = "id";
        String LATITUDE = "lat";
        String LONGITUDE = "lon";
    }
}
