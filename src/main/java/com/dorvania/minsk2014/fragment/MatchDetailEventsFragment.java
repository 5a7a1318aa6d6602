/*
 * Shows one hockey match's event timeline as a list grouped under period headers. The Match comes
 * in as a parcelable argument. Once the view exists, three cursor loaders run in a fixed chain:
 * home roster, then away roster, then the match's events. Each is started from the previous one's
 * onLoadFinished, so both player maps are filled before any events reach the adapter.
 * MatchEventsAdapter flattens the events into period-name strings and MatchEvent rows, picks one
 * of five layouts per row, and looks up scorer, assist and penalized player numbers in the roster
 * of the event's side. A ViewSwitcher shows the list, or its second child when there are no
 * events.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.MatchEvent;
import com.dorvania.minsk2014.api.entity.Player;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchDetailEventsFragment extends Fragment {

    /**
     * Loader ids also give the order of the chain: onViewCreated starts 1, finishing 1 starts 2,
     * and finishing 2 starts 3.
     */
    public static final int LOADER_HOME_PLAYERS = 1;
    public static final int LOADER_AWAY_PLAYERS = 2;
    public static final int LOADER_EVENTS = 3;
    private static final String PARAM_MATCH = "param_match";
    private ListView listView;
    private MatchEventsAdapter mAdapter;
    private Context mAppContext;
    private Match mMatch;
    /**
     * Rosters are keyed by jersey number because events refer to players by number; a later player
     * with the same number replaces the earlier one. The adapter is handed these same map objects
     * in setData, not copies.
     */
    private Map<Integer, Player> mHomePlayers = new HashMap<Integer, Player>();
    private Map<Integer, Player> mAwayPlayers = new HashMap<Integer, Player>();
    private ViewSwitcher mViewSwitcher;

    /**
     * Stores the match in the arguments so onCreate can read it back, including when the framework
     * recreates the fragment.
     */
    public static MatchDetailEventsFragment newInstance(Match match) {
        MatchDetailEventsFragment fragment = new MatchDetailEventsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept because it outlives the activity; the loaders and the
        // adapter both use it.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on newInstance having set the arguments, since getArguments() returns null
        // otherwise.
        mMatch = getArguments().getParcelable(PARAM_MATCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_detail_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);

        // The adapter starts empty; rows appear only after the events loader finishes.
        mAdapter = new MatchEventsAdapter(mAppContext);
        listView.setAdapter(mAdapter);

        // Only the first loader starts here; the other two are started from onLoadFinished.
        getLoaderManager().initLoader(LOADER_HOME_PLAYERS, null, mCallbacks);
    }

    /**
     * This field is initialized when the fragment is constructed, so it is already non-null when
     * onViewCreated passes it to initLoader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            switch (id) {
                case LOADER_HOME_PLAYERS: {
                    // The roster URI appends team1 as a path segment (the away roster uses team2),
                    // while the events URI appends the numeric match id.
                    loader = new CursorLoader(mAppContext, Uri.withAppendedPath(HockeyContract.Players.CONTENT_URI, mMatch.team1), null, null, null, null);
                    break;
                }
                case LOADER_AWAY_PLAYERS: {
                    loader = new CursorLoader(mAppContext, Uri.withAppendedPath(HockeyContract.Players.CONTENT_URI, mMatch.team2), null, null, null, null);
                    break;
                }
                case LOADER_EVENTS: {
                    loader = new CursorLoader(mAppContext, ContentUris.withAppendedId(HockeyContract.MatchEvents.CONTENT_URI, mMatch.id), null, null, null, null);
                    break;
                }
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_HOME_PLAYERS: {
                    // Cleared first so that a reload does not keep players from an earlier cursor.
                    mHomePlayers.clear();
                    if (data != null && data.moveToFirst()) {
                        Log.i("zzz", "home players: " + data.getCount());
                        do {
                            Player player = new Player(data);
                            Log.i("zzz", player.number + " : " + player);
                            mHomePlayers.put(player.number, player);
                        } while (data.moveToNext());
                    }

                    // The away roster is requested even when the home cursor was null or empty, so
                    // the chain always reaches the events loader.
                    getLoaderManager().initLoader(LOADER_AWAY_PLAYERS, null, mCallbacks);
                    break;
                }
                case LOADER_AWAY_PLAYERS: {
                    mAwayPlayers.clear();
                    Log.i("zzz", "away players: " + (data != null ? data.getCount() : 0));
                    if (data != null && data.moveToFirst()) {
                        do {
                            Player player = new Player(data);
                            mAwayPlayers.put(player.number, player);
                        } while (data.moveToNext());
                    }

                    getLoaderManager().initLoader(LOADER_EVENTS, null, mCallbacks);
                    break;
                }
                case LOADER_EVENTS: {
                    // Events keep cursor order, and setData relies on that order to decide where
                    // period headers go.
                    List<MatchEvent> items = new ArrayList<MatchEvent>();
                    if (data != null && data.moveToFirst()) {
                        do {
                            items.add(new MatchEvent(data));
                        } while (data.moveToNext());
                    }

                    // Both rosters are filled by now, because this loader is only started from the
                    // away-roster callback.
                    mAdapter.setData(items, mHomePlayers, mAwayPlayers);

                    // Child 1 is the empty-state view; child 0 holds the list.
                    if (items.isEmpty()) {
                        mViewSwitcher.setDisplayedChild(1);
                    } else {
                        mViewSwitcher.setDisplayedChild(0);
                    }

                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Rows are a mix of String items, which are period headers, and MatchEvent items. Declaring
     * five view types makes sure a recycled row always has the layout for its type.
     */
    private static class MatchEventsAdapter extends BaseAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_GOAL = 1;
        private static final int TYPE_PENALTY = 2;
        private static final int TYPE_PERIOD = 3;
        private static final int TYPE_SHOOTOUT = 4;
        /**
         * Must equal the number of distinct values getItemViewType can return (0 to 4), because
         * ListView recycles views separately per type.
         */
        private static final int TYPE_COUNT = 5;

        private LayoutInflater mInflater;

        private List<Object> mItems = new ArrayList<Object>();
        /**
         * Periods that already have a header in mItems.
         */
        private Set<Integer> mPeriods = new HashSet<Integer>();

        private Map<Integer, Player> mHomePlayers;
        private Map<Integer, Player> mAwayPlayers;
        private Resources mResources;

        public MatchEventsAdapter(Context context) {
            mResources = context.getResources();
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the roster maps by reference, rebuilds the row list from scratch, then tells the
         * list to redraw.
         */
        public void setData(List<MatchEvent> items, Map<Integer, Player> homePlayers, Map<Integer, Player> awayPlayers) {
            mHomePlayers = homePlayers;
            mAwayPlayers = awayPlayers;

            mItems.clear();
            mPeriods.clear();

            // a header row is inserted before the first event of each period
            for (MatchEvent item : items) {
                // Example: events in periods 1, 1, 2 give the rows [header 1, e1, e2, header 2,
                // e3]. A period already seen gets no second header, even if it reappears after
                // another period.
                if (!mPeriods.contains(item.period)) {
                    String period = getPeriodName(item.period);
                    mItems.add(period);
                    mPeriods.add(item.period);
                }
                mItems.add(item);
            }

            notifyDataSetChanged();
        }

        /**
         * Maps 1 to 3 to the regular period names, 4 to overtime and 5 to shootout; any other
         * value returns null.
         */
        private String getPeriodName(int period) {
            String name = null;
            switch (period) {
                case 1: {
                    name = mResources.getString(R.string.match_period_1);
                    break;
                }
                case 2: {
                    name = mResources.getString(R.string.match_period_2);
                    break;
                }
                case 3: {
                    name = mResources.getString(R.string.match_period_3);
                    break;
                }
                case 4: {
                    name = mResources.getString(R.string.match_period_ot);
                    break;
                }
                case 5: {
                    name = mResources.getString(R.string.match_period_so);
                    break;
                }
            }

            return name;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever setData rebuilds the rows.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Goal is checked first, so an event that reports more than one kind takes the first
            // check it passes. A non-event item, or an event that passes none of the four checks,
            // yields TYPE_HEADER.
            Object item = getItem(position);
            if (item instanceof MatchEvent) {
                MatchEvent event = ((MatchEvent) item);
                if (event.isGoal()) {
                    return TYPE_GOAL;
                } else if (event.isPenalty()) {
                    return TYPE_PENALTY;
                } else if (event.isPeriod()) {
                    return TYPE_PERIOD;
                } else if (event.isShootout()) {
                    return TYPE_SHOOTOUT;
                }
            }

            return TYPE_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // A layout is inflated only when there is no view to recycle; a recycled view already
            // has this type's layout.
            if (convertView == null) {
                if (type == TYPE_GOAL) {
                    convertView = mInflater.inflate(R.layout.list_item_match_detail_event, parent, false);
                } else if (type == TYPE_PENALTY) {
                    convertView = mInflater.inflate(R.layout.list_item_match_detail_penalty, parent, false);
                } else if (type == TYPE_HEADER) {
                    convertView = mInflater.inflate(R.layout.list_item_calendar_day, parent, false);
                } else if (type == TYPE_PERIOD) {
                    convertView = mInflater.inflate(R.layout.list_item_match_detail_period, parent, false);
                } else if (type == TYPE_SHOOTOUT) {
                    convertView = mInflater.inflate(R.layout.list_item_match_detail_shootout, parent, false);
                }
            }

            // Every child is rewritten on each bind, including clearing the unused flag and hiding
            // absent assists, because a recycled row may still show another event.
            if (type == TYPE_GOAL) {
                MatchEvent event = (MatchEvent) getItem(position);

                ((TextView) convertView.findViewById(R.id.time)).setText(event.minutes);
                ((TextView) convertView.findViewById(R.id.event_type)).setText(R.string.event_goal);

                ImageView flagLeft = (ImageView) convertView.findViewById(R.id.flag_left);
                ImageView flagRight = (ImageView) convertView.findViewById(R.id.flag_right);
                TextView playerView = (TextView) convertView.findViewById(R.id.player);
                TextView assist1View = (TextView) convertView.findViewById(R.id.assist1);
                TextView assist2View = (TextView) convertView.findViewById(R.id.assist2);

                // TeamUtils.getTeam may return null, in which case the flag falls back to the
                // unknown logo.
                Team team = TeamUtils.getTeam(event.teamId);

                Player player;
                Player assist1;
                Player assist2;

                // home team
                if (event.isHomeTeam()) {
                    player = mHomePlayers.get(event.player);
                    assist1 = mHomePlayers.get(event.assist1);
                    assist2 = mHomePlayers.get(event.assist2);
                    // Home events show the logo on the left and clear the right image with
                    // resource 0; away events do the mirror image.
                    flagLeft.setImageResource(team != null ? team.logoId : R.drawable.logo_unknown);
                    flagRight.setImageResource(0);
                } else {
                    // away team
                    player = mAwayPlayers.get(event.player);
                    assist1 = mAwayPlayers.get(event.assist1);
                    assist2 = mAwayPlayers.get(event.assist2);
                    flagRight.setImageResource(team != null ? team.logoId : R.drawable.logo_unknown);
                    flagLeft.setImageResource(0);
                }

                // Player lines read "number, name". A scorer not found in the roster shows the
                // unknown-player text, while assists that are not found are hidden.
                if (player != null) {
                    playerView.setText(String.format("%s, %s", player.number, player.name));
                } else {
                    playerView.setText(R.string.player_unknown);
                }

                if (assist1 != null) {
                    assist1View.setText(String.format("%s, %s", assist1.number, assist1.name));
                    assist1View.setVisibility(View.VISIBLE);
                } else {
                    assist1View.setVisibility(View.GONE);
                }

                if (assist2 != null) {
                    assist2View.setText(String.format("%s, %s", assist2.number, assist2.name));
                    assist2View.setVisibility(View.VISIBLE);
                } else {
                    assist2View.setVisibility(View.GONE);
                }

            } else if (type == TYPE_PENALTY) {
                MatchEvent penalty = (MatchEvent) getItem(position);
                Log.i("zzz", "teamId: " + penalty.teamId);
                Team team = TeamUtils.getTeam(penalty.teamId);

                ((TextView) convertView.findViewById(R.id.time)).setText(penalty.minutes);

                ImageView flagLeft = (ImageView) convertView.findViewById(R.id.flag_left);
                ImageView flagRight = (ImageView) convertView.findViewById(R.id.flag_right);

                TextView event = (TextView) convertView.findViewById(R.id.event_type);
                TextView playerView = (TextView) convertView.findViewById(R.id.player);

                // The penalty length is formatted into the penalty_mins string.
                event.setText(mResources.getString(R.string.penalty_mins, penalty.penaltySize));

                Player player;
                // in case of penalty it goes for corresponding teams:
                // home - left side
                // away - right side
                if (penalty.isHomeTeam()) {
                    player = mHomePlayers.get(penalty.player);

                    flagLeft.setImageResource(team != null ? team.logoId : R.drawable.logo_unknown);
                    flagRight.setImageResource(0);

                    // Text is aligned to the penalized team's side so it lines up with that side's
                    // flag.
                    event.setGravity(Gravity.LEFT);
                    playerView.setGravity(Gravity.LEFT);
                } else {
                    // away team
                    player = mAwayPlayers.get(penalty.player);

                    flagRight.setImageResource(team != null ? team.logoId : R.drawable.logo_unknown);
                    flagLeft.setImageResource(0);

                    event.setGravity(Gravity.RIGHT);
                    playerView.setGravity(Gravity.RIGHT);
                }

                // A penalty whose player number is not in the roster is shown as a team penalty.
                if (player != null) {
                    playerView.setText(String.format("%s, %s", player.number, player.name));
                } else {
                    playerView.setText(R.string.team_penalty);
                }

            } else if (type == TYPE_HEADER) {
                TextView matchDay;
                matchDay = (TextView) convertView.findViewById(R.id.match_day);
                // Header items are the period-name strings that setData inserts.
                matchDay.setText((String) getItem(position));
            } else if (type == TYPE_PERIOD) {
                MatchEvent event = (MatchEvent) getItem(position);

                // A positive status means the period started; zero or negative means it finished.
                // Period 5 uses the _ot variant of both strings, each formatted with the period
                // name.
                int status = event.status;
                String period = getPeriodName(event.period);

                String statusText;
                if (status > 0) { // STARTED
                    if (event.period == 5) {
                        statusText = mResources.getString(R.string.status_started_ot, period);
                    } else {
                        statusText = mResources.getString(R.string.status_started, period);
                    }
                } else {
                    if (event.period == 5) {
                        statusText = mResources.getString(R.string.status_finished_ot, period);
                    } else {
                        statusText = mResources.getString(R.string.status_finished, period);
                    }
                }

                ((TextView) convertView.findViewById(R.id.text)).setText(statusText);
            } else if (type == TYPE_SHOOTOUT) {
                MatchEvent event = (MatchEvent) getItem(position);
                Team team = TeamUtils.getTeam(event.teamId);

                // A team id that resolves to no team shows the unknown logo.
                if (team != null) {
                    ((ImageView) convertView.findViewById(R.id.logo)).setImageResource(team.logoId);
                } else {
                    ((ImageView) convertView.findViewById(R.id.logo)).setImageResource(R.drawable.logo_unknown);
                }

                ((TextView) convertView.findViewById(R.id.score)).setText(event.score);

                // The shooter is looked up in the roster of the event's side, the same way goals
                // are.
                Player player;
                if (event.isHomeTeam()) {
                    player = mHomePlayers.get(event.player);
                } else {
                    player = mAwayPlayers.get(event.player);
                }

                Log.i("zzz", "player: " + event.player + " ; " + player + " :: " + event.teamId + " home: " + event.isHomeTeam());
                if (player != null) {
                    ((TextView) convertView.findViewById(R.id.player)).setText(String.format("%s, %s", player.number, player.name));
                } else {
                    ((TextView) convertView.findViewById(R.id.player)).setText(R.string.player_unknown);
                }

            }

            return convertView;
        }
    }
}
