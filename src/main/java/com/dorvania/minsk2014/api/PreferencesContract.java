/*
 * Holds shared preference keys and an extra key naming the selected menu item.
 */
package com.dorvania.minsk2014.api;

public class PreferencesContract {

    public static final String PREF_ONLINE_OFFLINE_MAP = "pref_online_offline_map";
    public static final String PREF_SELECT_CATEGORY = "pref_select_category";

    public static final String EXTRA_SELECTED_MENU_ID = "selected_menu_id";
}
