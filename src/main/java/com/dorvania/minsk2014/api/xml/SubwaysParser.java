/*
 * Turns a list of subway stations, each a place element, into inserts for the subways table. A
 * location start tag supplies the coordinates as a LatLng, while number and name come from text
 * events matched against the latest start tag. The closing place tag builds a Subway from the
 * current three values and queues its insert. The list comes back in document order.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Subway;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubwaysParser implements CommonParser {

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        LatLng latLng = null;
        String name = null;
        // These three hold the latest values seen and are not reset after each place.
        int number = 0;
        String token = null;
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    token = xpp.getName();
                    
                    if (TextUtils.equals(token, Tags.LOCATION)) {
                        // Coordinates are required: a missing or non-numeric lat or lon throws
                        // from Double.parseDouble and ends the parse.
                        double latitude = Double.parseDouble(xpp.getAttributeValue(null, Attrs.LATITUDE));
                        double longitude = Double.parseDouble(xpp.getAttributeValue(null, Attrs.LONGITUDE));
                        latLng = new LatLng(latitude, longitude);
                    }
                    break;
                    
                case XmlPullParser.TEXT:
                    String text = xpp.getText().trim();

                    if (TextUtils.equals(token, Tags.NUMBER)) {
                        // A non-numeric number, e.g. "A1", throws NumberFormatException and ends
                        // the parse.
                        number = Integer.parseInt(text);
                    }
                    else if (TextUtils.equals(token, Tags.NAME)) {
                        name = text;
                    }
                    break;
                    
                case XmlPullParser.END_TAG:
                    String tagName = xpp.getName();
                    if (TextUtils.equals(tagName, Tags.PLACE)) {
                        list.add(getOperation(new Subway(number, name, latLng)));
                    }
                    // Cleared on every end tag so that whitespace after a closing tag is not
                    // parsed as a number or name.
                    token = null;
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }

    private ContentProviderOperation getOperation(Subway subway) {
        ContentValues cv = subway.toContentValues();
        return ContentProviderOperation.newInsert(HockeyContract.Subways.CONTENT_URI).withValues(cv).build();
    }

    private interface Tags {
        String PLACE = "place";
        String NUMBER = "number";
        String NAME = "name";
        String LOCATION = "location";
    }
    
    private interface Attrs {
        String LATITUDE = "lat";
        String LONGITUDE = "lon";
    }
}
