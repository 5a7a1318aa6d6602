/*
 * Shows one match: a header with teams, score, time or status, group and arena, plus two swipeable
 * pages of events and statistics tied to action-bar tabs. The Match arrives as a parcelable extra
 * and is drawn at once. A cursor loader on the matches table then rebinds the header whenever that
 * row changes. A refresh asks HockeyHttpService for all matches and for the match detail. The
 * service listener stops the spinner and, while the stored match is live, schedules the next
 * refresh; onStart starts this polling and onStop cancels it.
 */
package com.dorvania.minsk2014.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Arena;
import com.dorvania.minsk2014.api.entity.Group;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.fragment.MatchDetailEventsFragment;
import com.dorvania.minsk2014.fragment.MatchDetailStatsFragment;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MatchDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    
    private static final String EXTRA_MATCH = "extra_match";
    
    /**
     * 45 * 1000 = 45000 ms, the delay between automatic refreshes of a live match.
     */
    private static final int REFRESH_DELAY = 45 * 1000;
    
    /**
     * Replaced by the loader with each fresh database row. Its status decides whether polling
     * continues, so a match that turns finished stops the cycle after the next detail response.
     */
    private Match mMatch;
    
    private ViewPager mPager;
    
    private SwipeRefreshLayout mSwipeLayout;
    
    private Handler mHandler = new Handler();
    
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The inequality checks here and in mTabListener stop the pager and the tabs from
            // setting each other in a loop; each acts only when the other side is out of step.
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
    
    /**
     * Formats kick-off as 24-hour hours and minutes in the device's default time zone.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    
    private View mMatchContainer;
    
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects the single row whose _id equals the current match id. mMatch is read when
            // the loader is created, so it must be non-null by then.
            return new CursorLoader(getApplicationContext(), HockeyContract.Matches.CONTENT_URI, null, "_id = " + mMatch.id, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor leaves the header as it was last bound.
            if (data.moveToFirst()) {
                mMatch = new Match(data);
                bindMatchInfo(mMatchContainer, mMatch);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    public static void launch(final Context context, final Match match) {
        // A match lacking either team code opens nothing, and the caller gets no feedback.
        if (!TextUtils.isEmpty(match.team1) && !TextUtils.isEmpty(match.team2)) {
            Intent intent = new Intent(context, MatchDetailActivity.class);
            intent.putExtra(EXTRA_MATCH, match);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            onRefresh();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_detail);

        Intent intent = getIntent();
        // The adapter below keeps this parcel instance, so both pages use the match as it was at
        // launch, not the loader's later rows.
        mMatch = intent.getParcelableExtra(EXTRA_MATCH);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The pull gesture is off, so the spinner shows only when onRefresh or the service
        // listener sets it.
        mSwipeLayout.setEnabled(false);
        
        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(new MatchDetailFragmentAdapter(getFragmentManager(), mMatch));
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        Team team1 = TeamUtils.getTeam(mMatch.team1);
        Team team2 = TeamUtils.getTeam(mMatch.team2);
        // An unknown team code is shown as it is, as bindMatchInfo does.
        String title = String.format("%s - %s", team1 != null ? getString(team1.nameId) : mMatch.team1,
                team2 != null ? getString(team2.nameId) : mMatch.team2);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab positions are used as page indexes, so the order of this array must match the
        // adapter's pages: events first, then statistics.
        String[] tabs = getResources().getStringArray(R.array.match_detail_tabs);
        for (int i = 0; i < tabs.length; i++) {
            actionBar.addTab(actionBar.newTab().setText(tabs[i])
                    .setTabListener(mTabListener));
        }
        
        mMatchContainer = findViewById(R.id.match_container);
        bindMatchInfo(mMatchContainer, mMatch);
        
        // Loader id 0 with no arguments; onCreateLoader ignores both and queries by mMatch.id.
        getLoaderManager().initLoader(0, null, mCallbacks);
    }
    
    /**
     * Fills the header views in container from match; it is called from onCreate and again from
     * onLoadFinished. A status outside the three known values leaves the time text unchanged, and
     * an unknown arena id leaves the arena views as they were. An unknown group clears the stage
     * text.
     */
    public void bindMatchInfo(View container, final Match match) {
        TextView timeTv = (TextView) container.findViewById(R.id.time);
        // status: 0 - pending, 1 - live, 2 - finished
        switch (match.status) {
            case Match.STATUS_NOT_STARTED:
                timeTv.setText(mTimeFormat.format(new Date(match.utcTime)));
                break;
            case Match.STATUS_LIVE:
                timeTv.setText(R.string.match_status_live);
                break;
            case Match.STATUS_FINISHED:
                timeTv.setText(R.string.match_status_finished);
                break;
        }
        
        TextView scoreTv = (TextView) container.findViewById(R.id.score);
        // The score is hidden only before the match starts; live, finished and any other status
        // show match.score.
        if (match.status == Match.STATUS_NOT_STARTED) {
            scoreTv.setVisibility(View.GONE);
        } else {
            scoreTv.setText(match.score);
            scoreTv.setVisibility(View.VISIBLE);
        }
        
        final Team homeTeam = TeamUtils.getTeam(match.team1);
        ImageView teamHomeImg = (ImageView) container.findViewById(R.id.team_home_logo);
        TextView teamHomeTv = (TextView) container.findViewById(R.id.team_home_name);
        // An unknown team code gets the generic logo and the raw code as its name.
        if (homeTeam != null) {
            teamHomeImg.setImageResource(homeTeam.logoId);
            teamHomeTv.setText(homeTeam.nameId);
        } else {
            teamHomeImg.setImageResource(R.drawable.logo_unknown);
            teamHomeTv.setText(match.team1);
        }
        
        final Team awayTeam = TeamUtils.getTeam(match.team2);
        ImageView teamAwayImg = (ImageView) container.findViewById(R.id.team_away_logo);
        TextView teamAwayTv = (TextView) container.findViewById(R.id.team_away_name);
        if (awayTeam != null) {
            teamAwayImg.setImageResource(awayTeam.logoId);
            teamAwayTv.setText(awayTeam.nameId);
        } else {
            teamAwayImg.setImageResource(R.drawable.logo_unknown);
            teamAwayTv.setText(match.team2);
        }
        
        TextView stageTv = (TextView) container.findViewById(R.id.stage);
        Group group = Group.getGroup(match.groupId);
        if (group != null) {
            stageTv.setText(group.groupNameId);
        } else {
            stageTv.setText(null);
        }
        
        Arena arena = Arena.getArena(match.arenaId);
        if (arena != null) {
            ((TextView) container.findViewById(R.id.arena)).setText(arena.arenaNameId);
            ((ImageView) container.findViewById(R.id.arena_img)).setImageResource(arena.logoId);
        }
        
        // These listeners capture the teams and the match of this binding; each rebind from the
        // loader replaces them with the latest values.
        container.findViewById(R.id.left_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamDetailActivity.launch(MatchDetailActivity.this, homeTeam);
            }
        });
        
        container.findViewById(R.id.right_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamDetailActivity.launch(MatchDetailActivity.this, awayTeam);
            }
        });
        
        container.findViewById(R.id.center_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens this screen for the bound match through launch, so the team-code check
                // and FLAG_ACTIVITY_CLEAR_TOP apply.
                launch(MatchDetailActivity.this, match);
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        HockeyHttpService.addListener(mListener);
        
        // mMatch is the intent parcel or the loader's latest row; only a live match starts polling
        // here.
        if (mMatch != null && mMatch.status == Match.STATUS_LIVE) {
            onRefresh();
        }
    }
    
    @Override
    protected void onStop() {
        HockeyHttpService.removeListener(mListener);
        // The spinner is reset and any pending refresh is cancelled, so nothing runs while
        // stopped. onStart restarts the cycle for a live match.
        mSwipeLayout.setRefreshing(false);
        mHandler.removeCallbacks(mRefreshRunnable);
        super.onStop();
    }

    private HockeyHttpService.Listener mListener = new HockeyHttpService.Listener() {

        @Override
        public void onOperationFinished(String operation) {
            // Only the match-detail operation ends a refresh cycle; the getMatches request sent
            // alongside it is not awaited.
            if (TextUtils.equals(operation, HockeyHttpService.ACTION_MATCH_DETAIL)) {
                // Removing the callback before posting keeps at most one refresh queued, even when
                // several detail responses arrive close together.
                mSwipeLayout.setRefreshing(false);
                
                // keep refreshing while the match is live
                mHandler.removeCallbacks(mRefreshRunnable);
                if (mMatch != null && mMatch.status == Match.STATUS_LIVE) {
                    mHandler.postDelayed(mRefreshRunnable, REFRESH_DELAY);
                }
            }
        }

    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is handled here and reported as consumed; every other item goes to the base
        // class.
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                onRefresh();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }
    
    @Override
    public void onRefresh() {
        Log.i("zzz", "match detail on refresh");
        // The spinner stays on until the listener sees the detail operation finish or onStop
        // resets it. mMatch must be non-null for its id.
        mSwipeLayout.setRefreshing(true);
        HockeyHttpService.getMatches(getApplicationContext());
        HockeyHttpService.getMatchDetail(getApplicationContext(), mMatch.id);
    }

    /**
     * Has a fixed two pages: position 0 holds events built from the whole match, and position 1
     * holds statistics built from the id alone.
     */
    private static class MatchDetailFragmentAdapter extends FragmentPagerAdapter {

        private Match mMatch;

        public MatchDetailFragmentAdapter(FragmentManager fm, Match match) {
            super(fm);
            mMatch = match;
        }
        
        @Override
        public Fragment getItem(int pos) {
            // Positions other than 0 and 1 would return null, but with getCount at 2 the pager
            // only asks for 0 and 1.
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = MatchDetailEventsFragment.newInstance(mMatch);
                    break;
                case 1:
                    fragment = MatchDetailStatsFragment.newInstance(mMatch.id);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
