/*
 * Wraps the app's default SharedPreferences for four concerns: whether the subway category is
 * selected, the version and language of downloaded offline content, the per-category place counts
 * written by AppUtils.initCategoryCounters under a "count_" prefix, and the id of the offline
 * download. Setters use apply(), so reads in the same process see a value at once while the disk
 * write happens later.
 */
package com.dorvania.minsk2014.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.PreferencesContract;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {

    private static final String CATEGORY_SUBWAY = "t_sub";
    private static final String PREFIX_COUNT = "count_";

    public static boolean isSubwayOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference yields an empty set, so the check is false until some categories are
        // selected.
        Set<String> categories = preferences.getStringSet(PreferencesContract.PREF_SELECT_CATEGORY, new HashSet<String>());
        return categories.contains(CATEGORY_SUBWAY);
    }

    /**
     * Returns true only when the stored version or language differs, and stores the new pair in
     * the same call; a second call with the same arguments returns false, so the caller must act
     * on the first true. Before anything is stored the version reads 0 and the language null, so
     * for example (3, "en") returns true.
     */
    public static boolean checkOfflineContentVersion(Context context, int version, String lang) {
        boolean needOfflineMapUpdate = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int preferencesVersion = preferences.getInt(OFFLINE_CONTENT_VERSION, 0);
        String preferencesLang = preferences.getString(OFFLINE_CONTENT_LANG, null);
        if (version != preferencesVersion ||
                !TextUtils.equals(preferencesLang, lang)) {
            preferences.edit().putInt(OFFLINE_CONTENT_VERSION, version)
                    .putString(OFFLINE_CONTENT_LANG, lang)
                    .apply();
            needOfflineMapUpdate = true;
        }
        return needOfflineMapUpdate;
    }

    public static void setCategoryCount(Context context, String category, int count) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(PREFIX_COUNT + category, count).apply();
    }

    public static int getCategoryCount(Context context, String category) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 for a category that was never counted.
        return preferences.getInt(PREFIX_COUNT + category, 0);
    }

    private static final String OFFLINE_DOWNLOAD_ID = "offline_download_id";

    public static void setDownloadId(Context context, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(OFFLINE_DOWNLOAD_ID, id).apply();
    }

    private static final String OFFLINE_CONTENT_VERSION = "offline_content_version";
    private static final String OFFLINE_CONTENT_LANG = "offline_content_lang";

    public static long getDownloadId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no download id has been stored.
        return preferences.getLong(OFFLINE_DOWNLOAD_ID, 0);
    }
}
