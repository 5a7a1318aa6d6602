/*
 * Lists every match a team plays, in start-time order, and lets the user open either team or the
 * match itself from each row. onCreate reads the Team extra, installs an adapter with no cursor,
 * and starts a single loader whose query matches the team id in either team column. Each delivered
 * cursor is swapped into the MatchesAdapter, which builds a Match per row and fills the day, time
 * or status, score, team logos and names, stage and arena. The row click handlers open
 * TeamDetailActivity or MatchDetailActivity.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Arena;
import com.dorvania.minsk2014.api.entity.Group;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeamMatchesActivity extends BaseActivity {

    private static final String EXTRA_TEAM = "extra_team";
    private MatchesAdapter mAdapter;
    private Team mTeam;
    /**
     * One loader serves the screen, so onCreateLoader ignores the id and always builds the same
     * query from mTeam.id.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getApplicationContext(),
                    HockeyContract.Matches.CONTENT_URI,
                    null,
                    "team1 = ? OR team2 = ?",
                    new String[] {mTeam.id, mTeam.id},
                    "utc_time ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                Log.i("zzz", "data count: " + data.getCount());
            }
            // changeCursor closes the previous cursor and rebinds visible rows; a null cursor
            // empties the list.
            mAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Unlike TeamDetailActivity.launch, this one adds no flags, so each call starts a new screen
     * on the stack.
     */
    public static void launch(Context context, Team team) {
        Intent intent = new Intent(context, TeamMatchesActivity.class);
        intent.putExtra(EXTRA_TEAM, team);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_matches);

        mTeam = getIntent().getParcelableExtra(EXTRA_TEAM);

        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter starts with no cursor and autoRequery off; rows appear only once the loader
        // delivers. It must exist before initLoader, which can deliver a cached cursor straight
        // away.
        mAdapter = new MatchesAdapter(this, null);
        listView.setAdapter(mAdapter);

        // Locale.ENGLISH fixes only how the format string is applied; both parts still come from
        // localized resources.
        getActionBar().setTitle(String.format(Locale.ENGLISH, "%s: %s", getString(mTeam.nameId), getString(R.string.list_of_matches)));

        getLoaderManager().initLoader(0, null, mCallbacks);
    }

    private static class MatchesAdapter extends CursorAdapter {

        private LayoutInflater mInflater;
        /**
         * "HH" counts hours 0 to 23, so a match at 00:30 shows as "00:30". Both formats use the
         * device's default locale and time zone.
         */
        private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
        /**
         * "MMMM" prints the full month name in the device's default locale.
         */
        private SimpleDateFormat mDayFormat = new SimpleDateFormat("dd MMMM yyyy");
        private Activity mContext;

        public MatchesAdapter(Activity context, Cursor c) {
            super(context, c, false);
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.list_item_team_matches, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A Match is built fresh from the current cursor row each time a view is bound.
            Match match = new Match(cursor);
            bindMatchInfo(view, match);
        }

        public void bindMatchInfo(View view, final Match match) {

            TextView dayView = (TextView) view.findViewById(R.id.match_day);
            // utcTime is treated as milliseconds since the epoch, as Date expects, and is shown in
            // the device's time zone.
            dayView.setText(mDayFormat.format(new Date(match.utcTime)));

            // Status: 0 - scheduled, 1 - live, 2 - finished
            TextView timeView = (TextView) view.findViewById(R.id.time);
            switch (match.status) {
                case Match.STATUS_NOT_STARTED:
                    timeView.setText(mTimeFormat.format(new Date(match.utcTime)));
                    break;
                case Match.STATUS_LIVE:
                    timeView.setText(R.string.match_status_live);
                    break;
                case Match.STATUS_FINISHED:
                    timeView.setText(R.string.match_status_finished);
                    break;
            }

            TextView scoreView = (TextView) view.findViewById(R.id.score);
            // Matches that have not started hide the score; live and finished matches show the
            // stored score string.
            if (match.status == Match.STATUS_NOT_STARTED) {
                scoreView.setVisibility(View.GONE);
            } else {
                scoreView.setText(match.score);
                scoreView.setVisibility(View.VISIBLE);
            }

            final Team homeTeam = TeamUtils.getTeam(match.team1);
            ImageView homeTeamView = (ImageView) view.findViewById(R.id.team_home_logo);
            TextView homeTeamName = (TextView) view.findViewById(R.id.team_home_name);
            // A team code with no known Team falls back to a generic logo and the raw code as the
            // name, and its click then opens nothing, because launch ignores a null team.
            if (homeTeam != null) {
                homeTeamView.setImageResource(homeTeam.logoId);
                homeTeamName.setText(homeTeam.nameId);
            } else {
                homeTeamView.setImageResource(R.drawable.logo_unknown);
                homeTeamName.setText(match.team1);
            }

            final Team awayTeam = TeamUtils.getTeam(match.team2);
            ImageView awayTeamView = (ImageView) view.findViewById(R.id.team_away_logo);
            TextView awayTeamName = (TextView) view.findViewById(R.id.team_away_name);
            if (awayTeam != null) {
                awayTeamView.setImageResource(awayTeam.logoId);
                awayTeamName.setText(awayTeam.nameId);
            } else {
                awayTeamView.setImageResource(R.drawable.logo_unknown);
                awayTeamName.setText(match.team2);
            }

            TextView stageView = (TextView) view.findViewById(R.id.stage);
            Group stage = Group.getGroup(match.groupId);
            if (stage != null) {
                stageView.setText(stage.groupNameId);
            } else {
                // Stage and arena views are cleared when no match is found, so a recycled row
                // never shows the previous match's values.
                stageView.setText(null);
            }

            Arena arena = Arena.getArena(match.arenaId);
            if (arena != null) {
                ((TextView) view.findViewById(R.id.arena)).setText(arena.arenaNameId);
                ((ImageView) view.findViewById(R.id.arena_img)).setImageResource(arena.logoId);
            } else {
                ((TextView) view.findViewById(R.id.arena)).setText(null);
                ((ImageView) view.findViewById(R.id.arena_img)).setImageDrawable(null);
            }

            // Listeners are replaced on every bind because rows are recycled, and each one
            // captures this bind's teams and match.
            view.findViewById(R.id.left_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamDetailActivity.launch(mContext, homeTeam);
                }
            });
            view.findViewById(R.id.right_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeamDetailActivity.launch(mContext, awayTeam);
                }
            });
            view.findViewById(R.id.center_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MatchDetailActivity.launch(mContext, match);
                }
            });
        }
    }
}
