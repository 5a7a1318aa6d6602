/*
 * Shows a popup with a switch for online/offline map mode and a checkable list of map categories,
 * both backed by the default shared preferences. Each show call reloads the saved category set
 * into mSelectedSet, and LayerAdapter reads that set to check each row. A row click flips one key
 * in the set and writes the set back under the category preference. It then notifies the place
 * filter and subway content URIs. The switch writes its state straight to its own preference.
 */
package com.dorvania.minsk2014.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.PreferencesContract;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;

import java.util.HashSet;
import java.util.Set;

public class LayerPopupWindow extends PopupWindow {

    /**
     * Labels and preference keys come from two parallel string arrays: row i shows mCategories[i]
     * and stores mCategoryKeys[i], so both arrays must keep the same length and order.
     */
    private String[] mCategories;
    private String[] mCategoryKeys;

    private Context mContext;
    private SharedPreferences mPrefs;
    private ListView mLvLayersList;
    /**
     * Null until the popup is first shown; getView and the click handler both read it, so rows
     * must not be built before a show call.
     */
    private Set<String> mSelectedSet;
    private LayerAdapter mAdapter;
    private Switch mModeSwitch;

    public LayerPopupWindow(Context context) {
        // The layout is inflated without a parent, since the popup window supplies its own
        // container.
        super(((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.layers_popup, null));
        mContext = context;
        setFocusable(true);
        Drawable background = context.getResources().getDrawable(R.drawable.bg_white_round);
        // Alpha 245 of 255 leaves the rounded white background slightly see-through.
        background.setAlpha(245);
        setBackgroundDrawable(background);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCategories = context.getResources().getStringArray(R.array.map_categories_entries);
        mCategoryKeys = context.getResources().getStringArray(R.array.map_categories_values);
        mLvLayersList = (ListView) getContentView().findViewById(R.id.lv_layers);
        mAdapter = new LayerAdapter();
        mLvLayersList.setAdapter(mAdapter);
        mLvLayersList.setOnItemClickListener(mToggleChangeListener);
        mModeSwitch = (Switch) getContentView().findViewById(R.id.switcher_mode);
        // Defaults to false when the mode has never been saved.
        mModeSwitch.setChecked(mPrefs.getBoolean(PreferencesContract.PREF_ONLINE_OFFLINE_MAP, false));
        mModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefs.edit().putBoolean(PreferencesContract.PREF_ONLINE_OFFLINE_MAP, isChecked).apply();
            }
        });
    }

    /**
     * Each show overload reloads the selection after showing, so the list reflects the preference
     * as it stands at that moment.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        invalidateData();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        invalidateData();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        invalidateData();
    }

    private void invalidateData() {
        // With no saved selection the set starts empty, so every category is unchecked. It is a
        // copy, as the set that the preferences hand out must not be changed.
        mSelectedSet = new HashSet<String>(mPrefs.getStringSet(PreferencesContract.PREF_SELECT_CATEGORY, new HashSet<String>()));
        mLvLayersList.deferNotifyDataSetChanged();
    }

    private class LayerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategories.length;
        }

        @Override
        public Object getItem(int i) {
            return mCategories[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if(view == null) {

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_popup_window_layer, viewGroup, false);
            }

            CheckBox cbToggle = (CheckBox) view.findViewById(R.id.tb_layer_category_toggle);
            TextView name = (TextView) view.findViewById(R.id.tv_layer_category);
            ImageView img = (ImageView) view.findViewById(R.id.iv_marker_image);
            // The checked state is also stored as the row view's tag, which the click handler
            // reads to decide whether to remove or add the key.
            boolean checked = mSelectedSet.contains(mCategoryKeys[i]);
            cbToggle.setChecked(checked);
            view.setTag(checked);
            name.setText(mCategories[i]);
            // Key "t_sub" gets the subway icon directly; every other key asks Place for its
            // category icon.
            img.setImageResource(TextUtils.equals(mCategoryKeys[i], "t_sub")
                    ? R.drawable.icon_subway
                    : Place.getPlaceIconForCategory(mContext, mCategoryKeys[i])
            );
            return view;
        }
    }
    
    private AdapterView.OnItemClickListener mToggleChangeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            
            // Example: a row drawn checked has tag true, so its key is removed from the set; a row
            // drawn unchecked has its key added.
            boolean value = (boolean) view.getTag();
            if(value) {
                mSelectedSet.remove(mCategoryKeys[i]);
            } else {
                mSelectedSet.add(mCategoryKeys[i]);
            }
            mPrefs.edit().remove(PreferencesContract.PREF_SELECT_CATEGORY).apply();
            mPrefs.edit().putStringSet(PreferencesContract.PREF_SELECT_CATEGORY, mSelectedSet).apply();
            // Observers of both the place filter URI and the subway URI are told of the change,
            // and then the adapter redraws its rows from the updated set.
            mContext.getContentResolver().notifyChange(HockeyContract.Places.CONTENT_FILTER_URI, null);
            mContext.getContentResolver().notifyChange(HockeyContract.Subways.CONTENT_URI, null);
            mAdapter.notifyDataSetChanged();
        }
    };
}
