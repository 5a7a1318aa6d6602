package com.dorvania.minsk2014.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.fragment.AboutMinskFragment;
import com.dorvania.minsk2014.fragment.MinskSightsFragment;

/**
 * Drawer screen 4: the About Minsk page and the sights, one tab each.
 */
public class CityInfoActivity extends BaseDrawerActivity {

	private ViewPager mPager;

	private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position != getActionBar().getSelectedNavigationIndex()) {
				getActionBar().setSelectedNavigationItem(position);
			}
		}
	};

	private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (tab.getPosition() != mPager.getCurrentItem()) {
				mPager.setCurrentItem(tab.getPosition());
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, CityInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPager.setAdapter(new CityInfoPagerAdapter(getFragmentManager()));
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String tab : getResources().getStringArray(R.array.city_info_tabs)) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(mTabListener));
		}
	}

	/**
	 * Shows the sights page, as the about page's sights link asks.
	 */
	public void swipeToSights() {
		mPager.setCurrentItem(1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_championship;
	}

	@Override
	public int getMenuId() {
		// Must match case 4 in ActivityHelper.launchActivity.
		return 4;
	}

	private static class CityInfoPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public CityInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new AboutMinskFragment() : new MinskSightsFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
