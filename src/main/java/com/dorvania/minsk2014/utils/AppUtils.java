/*
 * Holds app-wide constants for the offline map download plus two helpers. makePhoneCall reduces a
 * number to digits, logs an analytics event and opens the dialer. initCategoryCounters counts
 * places per category from the places content provider and writes each count through
 * PreferenceUtils.setCategoryCount, where getCategoryCount can read it back.
 */
package com.dorvania.minsk2014.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    public static final boolean IS_DEBUG = true;

    /**
     * Resolved once when the class loads, from the external storage root at that moment.
     */
    public static final File OFFLINE_MAP_DESTINATION = new File(
            Environment.getExternalStorageDirectory(), "osmdroid");
    public static final String OFFLINE_MAP_URL = "http://maps.example/map/minsk_map.zip";
    public static final String OFFLINE_FILE_NAME = "minsk_map.zip";

    public static final String ACTION_OFFLINE_CONTENT_READY = "com.dorvania.minsk2014.ACTION_OFFLINE_CONTENT_READY";

    public static void makePhoneCall(Context context, String phone) {
        try {
            // The plus sign is noted before the strip below removes it and is put back afterwards,
            // e.g. "+12 (34) 56-78" becomes "+12345678".
            boolean isInternationalCall = phone.startsWith("+");
            phone = phone.replaceAll("[^\\d]", "");
            if (isInternationalCall) {
                phone = "+" + phone;
            }

            // The event is sent before the dialer starts, so it is recorded even when no dialer
            // exists and the toast is shown.
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.send(MapBuilder
                    .createEvent("Open screen",               // Event category (required)
                            "Make phone call",                  // Event action (required)
                            phone,  // Event label
                            null)           // Event value
                    .build()
            );
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call. Only ActivityNotFoundException is caught, so a null phone throws out of
            // the method.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.your_device_not_support_phone_calls, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void initCategoryCounters(Context context) {
        // Every listed category starts at zero, so one with no places still gets 0 stored,
        // replacing any older count.
        Map<String, Integer> categoryCounts = new HashMap<String, Integer>();
        String[] keys = context.getResources().getStringArray(R.array.map_categories_values);
        for (String key : keys) {
            categoryCounts.put(key, 0);
        }
        Cursor cursor = context.getContentResolver().query(
                HockeyContract.Places.CONTENT_URI,
                new String[]{"category"},
                null, null, null);
        // With a null cursor nothing is counted and every listed category is stored as 0.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = CursorUtils.getString(cursor, "category");
                    // A category missing from the resource array is still counted from zero, e.g.
                    // array [a, b] with rows a, a, c stores a=2, b=0, c=1.
                    Integer value = categoryCounts.get(key);
                    if (value == null) {
                        value = 0;
                    }
                    value++;
                    categoryCounts.put(key, value);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        for (String key : categoryCounts.keySet()) {
            PreferenceUtils.setCategoryCount(context, key, categoryCounts.get(key));
        }
    }
}
