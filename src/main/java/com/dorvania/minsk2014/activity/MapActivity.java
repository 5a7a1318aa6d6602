/*
 * Shows the city map screen inside the drawer layout, choosing between two map fragments from a
 * boolean shared preference. onCreate reads the default preferences, puts the matching fragment
 * into the container view and then creates the layers popup. While the activity is started, a
 * preference listener swaps the fragment again whenever that preference changes. The options
 * menu's filter item opens the layers popup, sized from the map container.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.PreferencesContract;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.fragment.HockeyMapFragment;
import com.dorvania.minsk2014.fragment.OfflineMapFragment;
import com.dorvania.minsk2014.ui.LayerPopupWindow;

public class MapActivity extends BaseDrawerActivity {
    
    private Fragment mCurrentFragment;
    
    /**
     * Start position and zoom are handed to every new map fragment. Nothing here updates them, so
     * each switch opens the map at these values rather than where the user had panned.
     */
    private double mLatitude = 53.88;
    
    private double mLongitude = 27.52;
    
    private int mZoomLevel = 12;
    
    private LayerPopupWindow mLayersPopup;
    
    private View mMapContainer;
    
    private ListView mLayersList;
    
    private SharedPreferences mPrefs;
    
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.equals(key, PreferencesContract.PREF_ONLINE_OFFLINE_MAP)) {
                switchMapFragment();
            }
        }
    };
    
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        // mPrefs must already be set, because switchMapFragment reads the offline flag from it.
        switchMapFragment();
        
        initUI();
    }
    
    private void initUI() {
        mMapContainer = findViewById(R.id.container);
        mLayersPopup = new LayerPopupWindow(getApplicationContext());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means preference changes swap the fragment
        // only while the activity is started.
        mPrefs.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }
    
    @Override
    protected void onStop() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        super.onStop();
    }
    
    private void switchMapFragment() {
        // A missing preference reads as false, so the HockeyMapFragment branch is taken until the
        // flag is set.
        boolean isOffline = mPrefs.getBoolean(PreferencesContract.PREF_ONLINE_OFFLINE_MAP, false);
        if (isOffline) {
            mCurrentFragment = OfflineMapFragment.newInstance(mLatitude, mLongitude, mZoomLevel);
        } else {
            mCurrentFragment = HockeyMapFragment.newInstance(mLatitude, mLongitude, mZoomLevel);
        }
        
        // replace drops whatever fragment is in the container, so toggling back and forth never
        // stacks map fragments.
        getFragmentManager().beginTransaction().replace(R.id.container, mCurrentFragment).commit();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.layout_map;
    }

    @Override
    public int getMenuId() {
        return HockeyMenuItem.ID_MAP;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.map_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                showLayersPopup();
                break;
        }
        // The base class is still called after the popup is shown, so its return value decides
        // whether the selection counts as handled.
        return super.onOptionsItemSelected(item);
    }
    
    private void showLayersPopup() {
        if (mMapContainer != null) {
            // The margin is 6% of the container width. For a 1000x1600 container the offset is 60,
            // so the popup is 820 wide and 1480 tall, placed at the right edge and 60 px down.
            // With a container of zero width the offset is 0 and the popup takes the container's
            // size.
            int offset = (int) (0.06f * mMapContainer.getWidth());
            mLayersPopup.setHeight(mMapContainer.getHeight() - offset * 2);
            mLayersPopup.setWidth(mMapContainer.getWidth() - offset * 3);
            mLayersPopup.showAtLocation(mMapContainer, Gravity.RIGHT, 0, offset);
        }
        
    }
}
