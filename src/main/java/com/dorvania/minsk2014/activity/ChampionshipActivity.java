/*
 * Hosts the championship drawer screen: a view pager with three tabs whose titles come from
 * R.array.championship_tabs. The schedule and standings tabs each run a cursor loader on the
 * provider, turn every row into an entity and hand the lists to their adapters. The teams tab
 * reads a fixed list from TeamUtils. The refresh menu only asks HockeyHttpService for fresh
 * matches and standings; the tabs update through their loaders once the provider's data changes.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.adapter.FullRankingsAdapter;
import com.dorvania.minsk2014.adapter.MatchesAdapter;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Group;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Ranking;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer screen 0: the schedule, the group standings and the teams, one tab each.
 */
public class ChampionshipActivity extends BaseDrawerActivity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, ChampionshipActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab titles and the pager's pages must stay in the same order.
		setUpTabs((ViewPager) findViewById(R.id.view_pager), new ChampionshipPagerAdapter(getFragmentManager()), R.array.championship_tabs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_championship;
	}

	@Override
	public int getMenuId() {
		return HockeyMenuItem.ID_CHAMPIONSHIP;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		// Returning true makes the refresh item show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// The pages reload when the service notifies the provider's URIs.
			HockeyHttpService.getMatches(getApplicationContext());
			HockeyHttpService.getStandings(getApplicationContext());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pages in the order of R.array.championship_tabs.
	 */
	private static class ChampionshipPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public ChampionshipPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position from 2 up gives the teams page; getCount keeps positions within 0 to 2.
			switch (position) {
				case 0:
					return new CalendarFragment();
				case 1:
					return new RankingFragment();
				default:
					return new TeamListFragment();
			}
		}

		@Override
		public int getCount() {
			// Three pages: schedule, standings and teams.
			return 3;
		}
	}

	/**
	 * Every match by start time under its day, scrolled to today.
	 */
	public static class CalendarFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

		private ListView mListView;

		/**
		 * The pager can destroy this fragment's view while keeping the fragment, so the adapter
		 * outlives the list and is put back in onViewCreated.
		 */
		private MatchesAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fgt_calendar, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mListView = (ListView) view.findViewById(R.id.list);
			// On a recreated view the existing adapter goes back at once, before the loader
			// delivers again.
			if (mAdapter != null) {
				mListView.setAdapter(mAdapter);
			}
			// initLoader reuses a running loader with id 0, so a recreated view gets the last
			// cursor again instead of a new query.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Ordered by UTC start time, so the adapter receives the matches in time order.
			return new CursorLoader(getActivity(), HockeyContract.Matches.CONTENT_URI, null, null, null,
					HockeyContract.Matches.UTC_TIME);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Match> matches = new ArrayList<>();
			// moveToFirst is false on an empty cursor, so no rows give an empty list rather than a
			// failed read.
			if (data.moveToFirst()) {
				do {
					matches.add(new Match(data));
				} while (data.moveToNext());
			}
			// Only the first load scrolls to the current day; later loads replace the data and
			// keep the user's scroll position.
			if (mAdapter == null) {
				mAdapter = new MatchesAdapter(getActivity(), matches);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mAdapter.getCurrentDayPosition());
			} else {
				mAdapter.setData(matches);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

	/**
	 * The standings of group A and group B.
	 */
	public static class RankingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

		private ExpandableListView mListView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fgt_ranking_group, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mListView = (ExpandableListView) view.findViewById(R.id.list);
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No sort order is given, so rows keep the provider's order, which becomes the order
			// within each group.
			return new CursorLoader(getActivity(), HockeyContract.Rankings.CONTENT_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Ranking> groupA = new ArrayList<>();
			List<Ranking> groupB = new ArrayList<>();
			if (data.moveToFirst()) {
				do {
					Ranking ranking = new Ranking(data);
					// Rows of any group other than A or B are dropped; the constant is the
					// receiver, so a null group name simply fails the test.
					if (Group.KEY_GROUP_A.equals(ranking.groupName)) {
						groupA.add(ranking);
					} else if (Group.KEY_GROUP_B.equals(ranking.groupName)) {
						groupB.add(ranking);
					}
				} while (data.moveToNext());
			}
			// A new adapter replaces the old one on every load.
			mListView.setAdapter(new FullRankingsAdapter(getActivity(), groupA, groupB));
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

	/**
	 * The teams by name; a tap opens the team.
	 */
	public static class TeamListFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fgt_team_list, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Final, so the click listener indexes the same list that fills the adapter.
			final List<Team> teams = TeamUtils.getTeams(getActivity());
			ListView listView = (ListView) view.findViewById(R.id.list);
			listView.setAdapter(new ArrayAdapter<Team>(getActivity(), R.layout.list_item_team, teams) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused when the list offers one.
					if (convertView == null) {
						convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team, parent, false);
					}
					Team team = getItem(position);
					((ImageView) convertView.findViewById(R.id.logo)).setImageResource(team.logoId);
					((TextView) convertView.findViewById(R.id.name)).setText(team.nameId);
					return convertView;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes the same list the adapter shows.
					TeamDetailActivity.launch(getActivity(), teams.get(position));
				}
			});
		}
	}
}
