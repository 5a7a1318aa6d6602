/*
 * Shows the city guide's tiles of place categories inside the drawer layout. onCreate fills each
 * tile from its view id. getCategoryTextId maps that id to a string resource whose text is the
 * category key, and the key drives the CategoryItem lookup, the stored place count and the screens
 * opened on tap. Tapping a tile opens the place list for its category, and tapping its location
 * view opens the places map.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.PlaceCategoriesAdapter;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.CategoryItem;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.utils.PreferenceUtils;

public class MinskGuideActivity extends BaseDrawerActivity {
    
    private PlaceCategoriesAdapter mAdapter;
    
    private ListView mGridView;
    
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MinskGuideActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id here must also be mapped in getCategoryTextId, since fillItem gets the tile's
        // key from it. The order of tiles on screen comes from the layout, not from these calls.
        fillItem(R.id.category_bar);
        fillItem(R.id.category_cafe);
        fillItem(R.id.category_restaurant);
        fillItem(R.id.category_wc);
        fillItem(R.id.category_cinema);
        fillItem(R.id.category_sight);
        fillItem(R.id.category_night_clubs);
        fillItem(R.id.category_casino);
        fillItem(R.id.category_pool);
        fillItem(R.id.category_apparel_store);
        fillItem(R.id.category_grocery_store);
        fillItem(R.id.category_pharmacy);
        fillItem(R.id.category_bank);
        fillItem(R.id.category_karaoke);
        fillItem(R.id.category_bowling);
        fillItem(R.id.category_medcenter);
        fillItem(R.id.category_hotels);
        fillItem(R.id.category_sauna);
        fillItem(R.id.category_hookah);
        fillItem(R.id.category_strip_club);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.layout_places_new;
    }
    
    @Override
    public int getMenuId() {
        return HockeyMenuItem.ID_MINSK_GUIDE;
    }
    
    /**
     * Binds one tile: title and photo come from the CategoryItem for its key, the count comes from
     * preferences, and two click listeners are attached.
     */
    private void fillItem(int id) {
        View categoryContainer = findViewById(id);
        // fillItem needs a mapped id, because 0 is not a valid resource for the getString call
        // below.
        final int categoryKeyId = getCategoryTextId(id);
        final CategoryItem item = CategoryItem.getItem(categoryKeyId);
        final String key = getString(categoryKeyId);
        ((TextView) categoryContainer.findViewById(R.id.category_title)).setText(item.textId);
        ((ImageView) categoryContainer.findViewById(R.id.category_photo)).setImageResource(item.logoId);
        TextView categoryCount = (TextView) categoryContainer.findViewById(R.id.category_count);
        if (categoryCount != null) {
            // Joining with "" passes a String to setText; passing the int would make TextView
            // treat it as a string resource id. The count is set only where the tile's layout has
            // the count view.
            categoryCount.setText("" + PreferenceUtils.getCategoryCount(getApplicationContext(), key));
        }
        // One shared listener serves all tiles and finds the category from the clicked view's id,
        // so the tile container's id must be the category id.
        categoryContainer.setOnClickListener(mOnClickListener);
        
        categoryContainer.findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is captured when the tile is bound; the map screen gets the raw key plus
                // the display name.
                String categoryName = getString(item.textId);
                PlaceMapActivity.launch(MinskGuideActivity.this, key, categoryName);
            }
        });
    }
    
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int textId = getCategoryTextId(v.getId());
            // A 0 here means the view id is not a known category, so nothing opens.
            if (textId > 0) {
                PlacesCategoryListActivity.launch(MinskGuideActivity.this, getString(textId));
            }
        }
    };
    
    // Maps a category view id to the string id of its category key, or 0 if unknown.
    private int getCategoryTextId(int id) {
        // The text of the resource, read through getString by the callers, is the category key
        // given to PreferenceUtils and to the launched screens. Some view ids map to keys with
        // other names, for example category_sight to key_category_sights and category_medcenter to
        // key_category_health_center.
        int textId = 0;
        switch (id) {
            case R.id.category_bar:
                textId = R.string.key_category_bar;
                break;
            case R.id.category_cafe:
                textId = R.string.key_category_cafe;
                break;
            case R.id.category_sight:
                textId = R.string.key_category_sights;
                break;
            case R.id.category_wc:
                textId = R.string.key_category_wc;
                break;
            case R.id.category_night_clubs:
                textId = R.string.key_category_club;
                break;
            case R.id.category_casino:
                textId = R.string.key_category_casino;
                break;
            case R.id.category_pool:
                textId = R.string.key_category_pool;
                break;
            case R.id.category_pharmacy:
                textId = R.string.key_category_pharmacy;
                break;
            case R.id.category_grocery_store:
                textId = R.string.key_category_grocery_store;
                break;
            case R.id.category_restaurant:
                textId = R.string.key_category_restaurant;
                break;
            case R.id.category_apparel_store:
                textId = R.string.key_category_apparel_store;
                break;
            case R.id.category_hotels:
                textId = R.string.key_category_hotel;
                break;
            case R.id.category_bank:
                textId = R.string.key_category_bank;
                break;
            case R.id.category_strip_club:
                textId = R.string.key_category_strip_club;
                break;
            case R.id.category_karaoke:
                textId = R.string.key_category_karaoke;
                break;
            case R.id.category_sauna:
                textId = R.string.key_category_sauna;
                break;
            case R.id.category_bowling:
                textId = R.string.key_category_bowling;
                break;
            case R.id.category_hookah:
                textId = R.string.key_category_hookah;
                break;
            case R.id.category_medcenter:
                textId = R.string.key_category_health_center;
                break;
                
            case R.id.category_cinema:
                textId = R.string.key_category_cinema;
                break;
        }
        return textId;
    }
}
