/*
 * Turns a list of featured places into priority updates on the places table. The first operation
 * always sets priority to 0 on every place. Each featured_place element then adds an update giving
 * one place its priority. Applying the list in order therefore leaves only the listed places with
 * a nonzero priority, unless their listed priority is 0.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FeaturedPlacesParser implements CommonParser {

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception {
        // сначала сбрасываем приоритет у всех мест, затем выставляем его для избранных
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        
        ContentValues cv = new ContentValues();
        cv.put("priority", 0);
        // A null selection matches all rows, so this update clears priority everywhere; it must
        // stay first in the list or it would wipe the values set below.
        ContentProviderOperation resetPlaces = ContentProviderOperation.newUpdate(HockeyContract.Places.CONTENT_URI)
                                                                       .withSelection(null, null)
                                                                       .withValues(cv)
                                                                       .build();
        list.add(resetPlaces);

        int id;
        int priority;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String token = xpp.getName();
                    if (TextUtils.equals(token, Tags.FEATURED_PLACE)) {
                        // Both attributes are required: a missing or non-numeric id or priority
                        // throws NumberFormatException and aborts the whole parse.
                        id = Integer.parseInt(xpp.getAttributeValue(null, Attrs.ID));
                        priority = Integer.parseInt(xpp.getAttributeValue(null, Attrs.PRIORITY));
                        list.add(getOperation(id, priority));                        
                    }
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }
    
    private ContentProviderOperation getOperation(int id, int priority) {
        return ContentProviderOperation.newUpdate(HockeyContract.Places.CONTENT_URI)
                                       .withValue("priority", priority)
                                       .withSelection("_id = " + id, null)
                                       .build();
    }
    
    private interface Tags {
        String FEATURED_PLACE = "featured_place";
    }
    
    private interface Attrs {
        String ID = "id";
        String PRIORITY = "priority";
    }

}
