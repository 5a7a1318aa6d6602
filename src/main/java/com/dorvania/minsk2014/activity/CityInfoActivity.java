/*
 * Drawer screen with two tabs over a view pager, the About Minsk page and the sights, titled from
 * R.array.city_info_tabs. The pager is kept in a field so that swipeToSights can switch to page 1
 * from outside. The screen reuses the championship layout, so its pager has the same id.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.fragment.AboutMinskFragment;
import com.dorvania.minsk2014.fragment.MinskSightsFragment;

/**
 * Drawer screen 4: the About Minsk page and the sights, one tab each.
 */
public class CityInfoActivity extends BaseDrawerActivity {

	private ViewPager mPager;

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, CityInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPager = (ViewPager) findViewById(R.id.view_pager);
		setUpTabs(mPager, new CityInfoPagerAdapter(getFragmentManager()), R.array.city_info_tabs);
	}

	/**
	 * Shows the sights page, as the about page's sights link asks.
	 */
	public void swipeToSights() {
		// Page 1 is MinskSightsFragment in CityInfoPagerAdapter; changing the page order would
		// send this call to another page.
		mPager.setCurrentItem(1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_championship;
	}

	@Override
	public int getMenuId() {
		return HockeyMenuItem.ID_CITY_INFO;
	}

	private static class CityInfoPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public CityInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the about page, and every other position gives the sights page.
			return position == 0 ? new AboutMinskFragment() : new MinskSightsFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
