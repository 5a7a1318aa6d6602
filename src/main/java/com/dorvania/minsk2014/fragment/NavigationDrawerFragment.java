/*
 * Builds the navigation drawer as a ListView of the entries from HockeyMenuItem.getItems() and
 * forwards taps to the hosting BaseDrawerActivity. onAttach must run before onCreateView, because
 * the view setup uses the application context and the activity's current menu id. The activity
 * reference is cleared on detach, and selectItem drops clicks while it is null.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.BaseDrawerActivity;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    private BaseDrawerActivity mActivity;

    private ListView mDrawerListView;

    private MenuAdapter mMenuAdapter;

    private Context mAppContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of the inflated layout is itself the ListView, and it is returned as the
        // fragment's view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mMenuAdapter = new MenuAdapter(mAppContext);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(mMenuAdapter.getItem(position));
            }
        });

        mDrawerListView.setAdapter(mMenuAdapter);

        // getMenuId is used as a list position, so the checked row is correct only while menu ids
        // match the order returned by getItems().
        mDrawerListView.setItemChecked(mActivity.getMenuId(), true);

        return mDrawerListView;
    }


    private void selectItem(HockeyMenuItem item) {
        if (mActivity != null) {
            mActivity.onNavigationDrawerItemSelected(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();

        // The cast throws ClassCastException if the host activity is not a BaseDrawerActivity.
        mActivity = (BaseDrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public static class MenuAdapter extends BaseAdapter {


        /**
         * The initial empty list is replaced in the constructor.
         */
        private List<HockeyMenuItem> mItems = new ArrayList<HockeyMenuItem>();

        private LayoutInflater mInflater;

        /**
         * Takes the inflater from the given context and the item list from
         * HockeyMenuItem.getItems().
         */
        public MenuAdapter(Context context) {

            mInflater = LayoutInflater.from(context);

            mItems = HockeyMenuItem.getItems();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public HockeyMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are stable only while the item list keeps its
            // order.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // A recycled row view is reused as it is. Inflation happens only when none is passed
            // in.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_item_menu_drawer, viewGroup, false);
            }

            final HockeyMenuItem menuItem = getItem(position);

            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(menuItem.textId);

            // Menu item 6 is highlighted in red
            if (menuItem.menuId == HockeyMenuItem.ID_BAKERS) {
                // Both branches set a color, because a recycled row keeps the color of the item it
                // last showed.
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.WHITE);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            // Text and icon are set on every call, so a recycled row never shows a previous item's
            // content.
            imageView.setImageResource(menuItem.iconId);
            return view;
        }
    }

}
