/*
 * Walks an XML stream of anthem elements and turns each one into an insert for the anthems table.
 * Text of the child elements is collected into four local strings as the parser moves forward. The
 * closing anthem tag builds an Anthem from them, queues its insert and clears them. Nothing is
 * written here: the caller gets the list of operations, in document order, to apply.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Anthem;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AnthemsParser implements CommonParser {

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception {
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        
        // These values are reset after each anthem, so a field missing from one anthem stays null.
        String country_id = null;
        String country_name = null;
        String anthem_name = null;
        String anthem_text = null;
        // Name of the most recent start tag, used to decide which field a text event belongs to;
        // null between elements.
        String token = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    token = xpp.getName();
                    break;
                case XmlPullParser.TEXT:
                    // Trimmed so that indentation around the value is not stored; text under any
                    // other element is ignored.
                    String text = xpp.getText().trim();
                    if (TextUtils.equals(token, Tags.COUNTRY_NAME)) {
                        country_name = text;
                    }
                    else if (TextUtils.equals(token, Tags.COUNTRY_ID)) {
                        country_id = text;
                    }
                    else if (TextUtils.equals(token, Tags.ANTHEM_TITLE)) {
                        anthem_name = text;
                    }
                    else if (TextUtils.equals(token, Tags.ANTHEM_TEXT)) {
                        anthem_text = text;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String name = xpp.getName();
                    if (TextUtils.equals(name, Tags.ANTHEM)) {
                        Anthem anthem = new Anthem(country_id, country_name, anthem_name, anthem_text);
                        list.add(getOperation(anthem));
                        country_id = country_name = anthem_name = anthem_text = null;
                    }
                    // Cleared on every end tag, so whitespace between a closing and the next
                    // opening tag, e.g. after </country>, is not written into the country name.
                    token = null;
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }
    
    private ContentProviderOperation getOperation(Anthem anthem) {
        ContentValues cv = anthem.toContentValues();
        // Each anthem becomes an insert only; nothing here removes rows already in the table.
        return ContentProviderOperation.newInsert(HockeyContract.Anthems.CONTENT_URI).withValues(cv).build();
    }

    
    private interface Tags {
        String ANTHEM = "anthem";
        String COUNTRY_NAME = "country";
        String COUNTRY_ID = "country_id";
        String ANTHEM_TITLE = "anthem_name";
        String ANTHEM_TEXT = "anthem_text";
    }
}
