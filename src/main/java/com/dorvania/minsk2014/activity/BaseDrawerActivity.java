/*
 * Base class for every screen reached from the navigation drawer. Subclasses supply a content
 * layout and their own menu id, and setContentView wraps that layout inside a shared drawer layout
 * with a drawer toggle. Picking a drawer entry only records its id. The switch to that screen
 * happens when the drawer finishes closing, through ActivityHelper, which also finishes this
 * activity. The current screen id is saved to preferences on every create, so the launcher can
 * reopen it.
 */
package com.dorvania.minsk2014.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorvania.minsk2014.ActivityHelper;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.PreferencesContract;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;

public abstract class BaseDrawerActivity extends Activity {

	/**
	 * Tracks whether the drawer has already been shown open on launch.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * Assigned in setContentView and null until then.
	 */
	protected DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	protected SharedPreferences mPrefs;

	/**
	 * The pending drawer choice. It equals getMenuId() until the user picks a different entry.
	 */
	private int mMenuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting from this screen's own id means that closing the drawer without a new choice
		// goes nowhere.
		mMenuId = getMenuId();
		ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The launcher reads this key to reopen the same screen on the next start.
		mPrefs.edit().putInt(PreferencesContract.EXTRA_SELECTED_MENU_ID, getMenuId()).apply();

		// Must run before the drawer check below, because the overridden setContentView is what
		// assigns mDrawerLayout.
		setContentView(getLayoutId());

		// On the first drawer screen ever shown, the drawer opens once. The flag is then saved, so
		// later screens start with the drawer closed.
		if (!mPrefs.getBoolean(PREF_USER_LEARNED_DRAWER, false)) {
			mDrawerLayout.openDrawer(Gravity.START);
			mPrefs.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
		}
	}
	
	protected abstract int getLayoutId();

	/**
	 * Pages the pager behind action-bar tabs named by the tabs array, tabs and pages kept in step.
	 */
	protected void setUpTabs(final ViewPager pager, PagerAdapter adapter, int tabsArrayId) {
		final ActionBar actionBar = getActionBar();
		pager.setAdapter(adapter);
		// The index checks stop each listener from re-triggering the other.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position != actionBar.getSelectedNavigationIndex()) {
					actionBar.setSelectedNavigationItem(position);
				}
			}
		});
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (tab.getPosition() != pager.getCurrentItem()) {
					pager.setCurrentItem(tab.getPosition());
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adds one tab per array string, in array order, so tab i and page i stay matched by
		// index.
		for (String tab : getResources().getStringArray(tabsArrayId)) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(tabListener));
		}
	}
	
	@Override
	public void setContentView(int layoutResId) {
		// The given layout is not set directly. The base drawer layout is set instead, and the
		// given layout is inflated into it at index 0, because DrawerLayout expects the main
		// content as its first child with the drawer after it.
		super.setContentView(R.layout.layout_base);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		View v = LayoutInflater.from(this).inflate(layoutResId, mDrawerLayout, false);
		mDrawerLayout.addView(v, 0);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				// Launching only when the id has changed avoids restarting the current screen when
				// the drawer closes with no new choice.
				if (mMenuId != getMenuId()) {
					ActivityHelper.launchActivity(BaseDrawerActivity.this, mMenuId);
					invalidateOptionsMenu();
				}
				
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			        super.onDrawerSlide(drawerView, slideOffset);

			        // Keeps the drawer drawn above the content while it slides.
			        mDrawerLayout.bringChildToFront(drawerView);
			        mDrawerLayout.requestLayout();
			}
		};
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // syncState is posted so that it runs after the drawer has been laid out and its open
        // state restored.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Only records the choice. Closing the drawer then calls onDrawerClosed, which performs the
	 * switch.
	 */
	public void onNavigationDrawerItemSelected(HockeyMenuItem hockeyMenuItem) {
		mMenuId = hockeyMenuItem.menuId;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawers();
		}
	}

	public abstract int getMenuId();

	@Override
	public void onBackPressed() {
		// The championship screen is the root. Back there leaves the app normally, while back on
		// any other screen opens the championship and finishes this one.
		if (getMenuId() == HockeyMenuItem.ID_CHAMPIONSHIP) {
			super.onBackPressed();
		} else {
			ActivityHelper.launchActivity(BaseDrawerActivity.this, HockeyMenuItem.ID_CHAMPIONSHIP);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported in matched pairs for analytics screen tracking.
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the action-bar home tap to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
