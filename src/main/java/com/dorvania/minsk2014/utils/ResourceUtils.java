/*
 * Turns place data into display values: a default drawable for a place category and a rounded
 * distance label. Both read resources at call time, so category keys and distance formats follow
 * the current configuration.
 */
package com.dorvania.minsk2014.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dorvania.minsk2014.R;

public class ResourceUtils {

    /**
     * Compares the category with each of twenty category key strings from resources in turn and
     * returns the drawable of the first match; an unknown category falls through to the launcher
     * icon after all twenty lookups. E.g. if the category equals the bar key, the restaurant test
     * fails, the bar test matches and logo_bars_general is returned. A new category needs one
     * test-and-result pair before the final fallback; if two keys had the same text, the earlier
     * pair would win.
     */
    public static int getDefaultPlacePhoto(Resources resources, String category) {
        // TextUtils.equals treats null against a non-null string as unequal, so a null category
        // never matches a loaded key and gets the fallback.
        return TextUtils.equals(resources.getString(R.string.key_category_restaurant), category) ?
                R.drawable.logo_restaurants_general :
                TextUtils.equals(resources.getString(R.string.key_category_bar), category) ?
                        R.drawable.logo_bars_general :
                        TextUtils.equals(resources.getString(R.string.key_category_cafe), category) ?
                                R.drawable.logo_cafes_general :
                                TextUtils.equals(resources.getString(R.string.key_category_casino), category) ?
                                        R.drawable.logo_casinos_general :
                                        TextUtils.equals(resources.getString(R.string.key_category_club), category) ?
                                                R.drawable.logo_nightclubs_general :
                                                TextUtils.equals(resources.getString(R.string.key_category_hotel), category) ?
                                                        R.drawable.logo_hotels_general :
                                                        TextUtils.equals(resources.getString(R.string.key_category_sights), category) ?
                                                                R.drawable.logo_sights_general :
                                                                TextUtils.equals(resources.getString(R.string.key_category_strip_club), category) ?
                                                                        R.drawable.logo_stripclubs_general :
                                                                        TextUtils.equals(resources.getString(R.string.key_category_sauna), category) ?
                                                                                R.drawable.logo_saunas_general :
                                                                                TextUtils.equals(resources.getString(R.string.key_category_pool), category) ?
                                                                                        R.drawable.logo_billiards_general :
                                                                                        TextUtils.equals(resources.getString(R.string.key_category_hookah), category) ?
                                                                                                R.drawable.logo_hookahs_general :
                                                                                                TextUtils.equals(resources.getString(R.string.key_category_grocery_store), category) ?
                                                                                                        R.drawable.logo_grocery_general :
                                                                                                        TextUtils.equals(resources.getString(R.string.key_category_bank), category) ?
                                                                                                                R.drawable.logo_banks_general :
                                                                                                                TextUtils.equals(resources.getString(R.string.key_category_apparel_store), category) ?
                                                                                                                        R.drawable.logo_boutiques_general :
                                                                                                                        TextUtils.equals(resources.getString(R.string.key_category_bowling), category) ?
                                                                                                                                R.drawable.logo_bowling_general :
                                                                                                                                TextUtils.equals(resources.getString(R.string.key_category_health_center), category) ?
                                                                                                                                        R.drawable.logo_healthcent_general :
                                                                                                                                        TextUtils.equals(resources.getString(R.string.key_category_karaoke), category) ?
                                                                                                                                                R.drawable.logo_karaoke_general :
                                                                                                                                                TextUtils.equals(resources.getString(R.string.key_category_pharmacy), category) ?
                                                                                                                                                        R.drawable.logo_pharma_general :
                                                                                                                                                        TextUtils.equals(resources.getString(R.string.key_category_wc), category) ?
                                                                                                                                                                R.drawable.logo_wc_general :
                                                                                                                                                                TextUtils.equals(resources.getString(R.string.key_category_cinema), category) ?
                                                                                                                                                                        R.drawable.logo_cinemas_general :
                                                                                                                                                                        R.drawable.ic_launcher;
    }

    /**
     * Picks unit and precision by size: whole meters below 20, meters cut down to tens below 1000,
     * and kilometers with one decimal from 1000 up. distance_meters receives an int and
     * distance_kilometers an already formatted string.
     */
    public static String getRoundDistance(Context context, float distanceInMeters) {
        if (distanceInMeters < 20) {
            // The cast truncates toward zero, so 17.8 shows as 17; negative input also lands here,
            // e.g. -5.5 shows as -5.
            return context.getString(R.string.distance_meters, (int) distanceInMeters);
        } else if (distanceInMeters < 1000) {
            // The cast binds before the division, so whole meters are cut to tens: 347.6 becomes
            // 347, then 34, then 340, and 999.9 shows as 990 rather than as a kilometer value.
            int distance = (int) distanceInMeters / 10 * 10;
            return context.getString(R.string.distance_meters, distance);
        } else {
            // String.format rounds half up and uses the default locale, so 2460 meters becomes
            // "2.5", written with a comma in locales whose decimal separator is a comma.
            String distance = String.format("%.1f", distanceInMeters / 1000);
            return context.getString(R.string.distance_kilometers, distance);
        }
    }
}
