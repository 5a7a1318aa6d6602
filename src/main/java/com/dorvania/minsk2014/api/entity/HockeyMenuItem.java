/*
 * Describes the entries of the app's main menu. Each entry has a fixed id, icon and label.
 * `getItems` builds the full ordered list, and `getItem` picks one entry by position from a
 * freshly built list.
 */
package com.dorvania.minsk2014.api.entity;

import com.google.common.collect.Lists;
import com.dorvania.minsk2014.R;

import java.util.List;

public class HockeyMenuItem {
	public final int menuId;
	public final int iconId;
	public final int textId;

	/**
	 * Each id equals that item's index in `getItems`, from 0 for the championship to 6 for the
	 * last item. Inserting an item or reordering breaks any code that treats positions as ids.
	 */
	public static final int ID_CHAMPIONSHIP = 0;
	public static final int ID_MINSK_GUIDE = 1;
	public static final int ID_MAP = 2;
	public static final int ID_COOKIES = 3;
	public static final int ID_CITY_INFO = 4;
	public static final int ID_SETTINGS = 5;
	public static final int ID_BAKERS = 6;

	public HockeyMenuItem(int menuId, int iconId, int textId) {
		this.menuId = menuId;
		this.iconId = iconId;
		this.textId = textId;
	}

	public static List<HockeyMenuItem> getItems() {
		// Allocates new item objects on every call, so callers may modify the returned list
		// without affecting later calls.
		return Lists.newArrayList(
				new HockeyMenuItem(ID_CHAMPIONSHIP, R.drawable.menu_icon_championship, R.string.menu_championship),
				new HockeyMenuItem(ID_MINSK_GUIDE, R.drawable.menu_icon_places, R.string.menu_minsk_guide),
				new HockeyMenuItem(ID_MAP, R.drawable.menu_icon_maps, R.string.menu_map),
				new HockeyMenuItem(ID_COOKIES, R.drawable.menu_icon_helpful, R.string.menu_useful),
				new HockeyMenuItem(ID_CITY_INFO, R.drawable.menu_icon_minsk, R.string.menu_city_info),
				new HockeyMenuItem(ID_SETTINGS, R.drawable.menu_icon_settings, R.string.menu_settings),
				new HockeyMenuItem(ID_BAKERS, R.drawable.ic_launcher, R.string.menu_bakers)
				);
	}

	public static HockeyMenuItem getItem(int position) {
		// Rebuilds the whole list just to index it. A position outside 0 to 6 throws
		// `IndexOutOfBoundsException`.
		return getItems().get(position);
	}
}
