/*
 * Maps a place-category key resource to a shared item holding that category's display string and
 * logo drawable. The items are built once as static instances and handed out by reference from
 * `getItem`. Since both fields are final, sharing one instance between callers cannot leak
 * changes.
 */
package com.dorvania.minsk2014.api.entity;

import com.dorvania.minsk2014.R;

public class CategoryItem {
	public final int textId;
	public final int logoId;

	/**
	 * Returned for any key the switch does not list. It reuses the app name and launcher icon, so
	 * unknown categories still render something.
	 */
	private static CategoryItem DEFAULT_ITEM = new CategoryItem(R.string.app_name, R.drawable.ic_launcher);
	private static CategoryItem CAFE_ITEM = new CategoryItem(R.string.category_cafe, R.drawable.logo_cafes_general);
	private static CategoryItem BAR_ITEM = new CategoryItem(R.string.category_pubs, R.drawable.logo_bars_general);
	private static CategoryItem RESTAURANT_ITEM = new CategoryItem(R.string.category_restaurant, R.drawable.logo_restaurants_general);
	private static CategoryItem WC_ITEM = new CategoryItem(R.string.category_toilets, R.drawable.list_category_logo_wc);
	private static CategoryItem CINEMA_ITEM = new CategoryItem(R.string.category_cinemas, R.drawable.list_category_logo_cinema);
	private static CategoryItem SIGHT_ITEM = new CategoryItem(R.string.category_sights, R.drawable.logo_sights_general);
	private static CategoryItem NIGHT_CLUB_ITEM = new CategoryItem(R.string.category_night_clubs, R.drawable.logo_nightclubs_general);
	private static CategoryItem CASINO_ITEM = new CategoryItem(R.string.category_casino, R.drawable.logo_casinos_general);
	private static CategoryItem POOL_ITEM = new CategoryItem(R.string.category_pool, R.drawable.logo_billiards_general);
	private static CategoryItem APPAREL_STORE_ITEM = new CategoryItem(R.string.category_apparel_store, R.drawable.list_category_logo_apparel_store);
	private static CategoryItem GROCERY_STORE_ITEM = new CategoryItem(R.string.category_grocery_store, R.drawable.logo_grocery_general);
	private static CategoryItem PHARMACY_ITEM = new CategoryItem(R.string.category_drugstore, R.drawable.list_category_logo_pharmacy);
	private static CategoryItem BANK_ITEM = new CategoryItem(R.string.category_banks, R.drawable.list_category_logo_bank);
	private static CategoryItem KARAOKE_ITEM = new CategoryItem(R.string.category_karaoke, R.drawable.list_category_logo_caraoke);
	private static CategoryItem BOWLING_ITEM = new CategoryItem(R.string.category_bowling, R.drawable.list_category_logo_bowling);
	private static CategoryItem MED_CENTER_ITEM = new CategoryItem(R.string.category_health_center, R.drawable.list_category_logo_medcenter);
	private static CategoryItem HOTEL_ITEM = new CategoryItem(R.string.category_hotel, R.drawable.logo_hotels_general);
	private static CategoryItem HOOKAH_ITEM = new CategoryItem(R.string.category_hookah, R.drawable.logo_hookahs_general);
	private static CategoryItem SAUNA_ITEM = new CategoryItem(R.string.category_sauna, R.drawable.logo_saunas_general);
	private static CategoryItem STRIP_CLUB_ITEM = new CategoryItem(R.string.category_strip_club, R.drawable.logo_stripclubs_general);

	public CategoryItem(int textId, int logoId) {
		this.textId = textId;
		this.logoId = logoId;
	}

	/**
	 * The argument is a `key_category_*` resource id, not the display text id. The returned item's
	 * `textId` is a different `category_*` string. For example, `R.string.key_category_club`
	 * yields `NIGHT_CLUB_ITEM`, whose text is `R.string.category_night_clubs`.
	 */
	public static CategoryItem getItem(int textId) {
		switch (textId) {
		case R.string.key_category_cafe:
			return CAFE_ITEM;
		case R.string.key_category_bar:
			return BAR_ITEM;
		case R.string.key_category_restaurant:
			return RESTAURANT_ITEM;
		// The key is named "club" but maps to the night-club item.
		case R.string.key_category_club:
			return NIGHT_CLUB_ITEM;
		case R.string.key_category_wc:
			return WC_ITEM;
		case R.string.key_category_cinema:
			return CINEMA_ITEM;
		case R.string.key_category_sights:
			return SIGHT_ITEM;
		case R.string.key_category_casino:
			return CASINO_ITEM;
		case R.string.key_category_pool:
			return POOL_ITEM;
		case R.string.key_category_apparel_store:
			return APPAREL_STORE_ITEM;
		case R.string.key_category_grocery_store:
			return GROCERY_STORE_ITEM;
		case R.string.key_category_pharmacy:
			return PHARMACY_ITEM;
		case R.string.key_category_bank:
			return BANK_ITEM;
		case R.string.key_category_karaoke:
			return KARAOKE_ITEM;
		case R.string.key_category_bowling:
			return BOWLING_ITEM;
		case R.string.key_category_health_center:
			return MED_CENTER_ITEM;
		case R.string.key_category_hotel:
			return HOTEL_ITEM;
		case R.string.key_category_hookah:
			return HOOKAH_ITEM;
		case R.string.key_category_sauna:
			return SAUNA_ITEM;
		case R.string.key_category_strip_club:
			return STRIP_CLUB_ITEM;
		}
		// Reached for every unlisted id, so this method never returns null.
		return DEFAULT_ITEM;
	}
}
