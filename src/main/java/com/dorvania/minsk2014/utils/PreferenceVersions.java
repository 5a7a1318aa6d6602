/*
 * Keeps a version number per content set in a private preferences file named "versions", apart
 * from the default preferences. Most content sets have one key per language, and the key methods
 * pick the Russian or English key from the device's default locale on every call, while featured
 * places and anthems use a single key. init wipes the file and seeds the baseline numbers;
 * getVersion and setVersion read and write single entries, with callers taking the key from one of
 * the key methods.
 */
package com.dorvania.minsk2014.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class PreferenceVersions {

    private final static String VERSIONS = "versions";

    private final static String TEAMS_EN = "teams_en";
    private static final String TEAMS_RU = "teams_ru";
    private final static String FEATURED_PLACES = "featured_places";

    private static final String FOOD_PLACES_EN = "food_places_en";
    private static final String FOOD_PLACES_RU = "food_places_ru";
    private static final String SIGHTS_EN = "sights_en";
    private static final String SIGHTS_RU = "sights_ru";
    private static final String MEDICINE_RU = "medicine_and_stores_ru";
    private static final String MEDICINE_EN = "medicine_and_stores_en";
    private static final String RECREATION_EN = "recreation_en";
    private static final String RECREATION_RU = "recreation_ru";
    private static final String NIGHT_LIFE_EN = "night_life_en";
    private static final String NIGHT_LIFE_RU = "night_life_ru";

    private static final String BANKS_EN = "banks_en";
    private static final String BANKS_RU = "banks_ru";

    private static final String SUBWAY_EN = "subway_en";
    private static final String SUBWAY_RU = "subway_ru";

    private static final String WC_RU = "wc_ru";
    private static final String WC_EN = "wc_en";


    private static final String ANTHEMS = "anthems";

    private static final String RU = "ru";

    public static int getVersion(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(VERSIONS, Context.MODE_PRIVATE);
        // A key that was never stored, or that init cleared, reads as 0.
        return preferences.getInt(key, 0);
    }

    public static void setVersion(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(VERSIONS, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(VERSIONS, Context.MODE_PRIVATE);
        // An editor applies clear() before its puts at commit, whatever the call order, so
        // afterwards the file holds exactly the listed values and any version written earlier
        // through setVersion is gone.
        preferences.edit()
                .clear()
                .putInt(FOOD_PLACES_EN, 11)
                .putInt(FOOD_PLACES_RU, 11)
                .putInt(SIGHTS_EN, 2)
                .putInt(SIGHTS_RU, 2)
                .putInt(MEDICINE_EN, 8)
                .putInt(MEDICINE_RU, 8)
                .putInt(RECREATION_EN, 5)
                .putInt(RECREATION_RU, 5)
                .putInt(SUBWAY_EN, 1)
                .putInt(SUBWAY_RU, 1)
                .putInt(NIGHT_LIFE_EN, 5)
                .putInt(NIGHT_LIFE_RU, 5)
                .putInt(BANKS_EN, 1)
                .putInt(BANKS_RU, 1)
                .putInt(TEAMS_EN, 27)
                .putInt(TEAMS_RU, 27)
                .putInt(WC_EN, 1)
                .putInt(WC_RU, 1)
                .putInt(ANTHEMS, 1)
                .putInt(FEATURED_PLACES, 14).apply();
    }

    public static String getTeamsKey() {
        // Only the language "ru" selects the Russian key; any other language, including an empty
        // one, falls back to English. The locale is read on each call, so a language change
        // between calls switches keys and with them the stored version that getVersion returns.
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? TEAMS_RU : TEAMS_EN;
    }

    public static String getFeaturedPlacesKey() {
        // Featured places, like anthems below, use one key for both languages, so their version
        // does not change with the locale.
        return FEATURED_PLACES;
    }

    public static String getFoodPlacesKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? FOOD_PLACES_RU : FOOD_PLACES_EN;
    }

    public static String getSightsKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? SIGHTS_RU : SIGHTS_EN;
    }

    public static String getMedicineKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? MEDICINE_RU : MEDICINE_EN;
    }

    public static String getRecreationKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? RECREATION_RU : RECREATION_EN;
    }

    public static String getNightLifeKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? NIGHT_LIFE_RU : NIGHT_LIFE_EN;
    }

    public static String getBanksKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? BANKS_RU : BANKS_EN;
    }

    public static String getWcKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? WC_RU : WC_EN;
    }

    public static String getSubwayKey() {
        return TextUtils.equals(Locale.getDefault().getLanguage(), RU) ? SUBWAY_RU : SUBWAY_EN;
    }

    public static String getAnthemsKey() {
        return ANTHEMS;
    }
}
