/*
 * Shows one team's detail screen: a list header with the flag, name, anthem title, description and
 * a link to the team's matches, followed by the roster grouped by position. The Team arrives as a
 * parcelable extra from launch(), and onCreate must read it before starting the three loaders,
 * because each loader's query URI appends mTeam.id. The shared callbacks then fill the header
 * views from the history and anthem rows, and turn the player rows into a PlayersAdapter. The
 * header's match link opens TeamMatchesActivity, whose rows can lead back here.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Anthem;
import com.dorvania.minsk2014.api.entity.Player;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailActivity extends BaseActivity {

    /**
     * Loader ids; onCreateLoader and onLoadFinished both switch on them to pick the query and the
     * view the result fills.
     */
    public static final int LOADER_HISTORY = 1;
    public static final int LOADER_ANTHEM = 2;
    public static final int LOADER_PLAYERS = 3;

    private static final String EXTRA_TEAM = "extra_team";
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader;
            // The history and anthem queries each address one team by appending its id to the
            // content URI, and pass no projection, selection or sort.
            switch (id) {
                case LOADER_HISTORY:
                    loader = new CursorLoader(getApplicationContext(),
                            Uri.withAppendedPath(HockeyContract.TeamHistories.CONTENT_URI, mTeam.id),
                            null,
                            null,
                            null,
                            null);
                    break;
                case LOADER_ANTHEM:
                    loader = new CursorLoader(getApplicationContext(),
                            Uri.withAppendedPath(HockeyContract.Anthems.CONTENT_URI, mTeam.id),
                            null,
                            null,
                            null,
                            null);
                    break;
                case LOADER_PLAYERS:
                    loader = new CursorLoader(getApplicationContext(),
                            Uri.withAppendedPath(HockeyContract.Players.CONTENT_URI, mTeam.id),
                            null,
                            null,
                            null,
                            "type ASC, number ASC");
                    break;
                default:
                    // An unknown id yields no loader; the activity only ever starts the three ids
                    // above.
                    loader = null;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_HISTORY:
                    // Only the first row is read; an empty or null cursor leaves the description
                    // text as the layout defines it.
                    if (data != null && data.moveToFirst()) {
                        mDescriptionView.setText(CursorUtils.getString(data, "short_desc"));
                    }
                    break;
                case LOADER_ANTHEM:
                    // The click listener is attached only when an anthem row exists, so without
                    // one the underlined title does nothing when tapped.
                    if (data != null && data.moveToFirst()) {
                        final Anthem anthem = new Anthem(data);
                        mAnthemTitleView.setText(CursorUtils.getString(data, "anthem_title"));
                        mAnthemTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnthemActivity.launch(TeamDetailActivity.this, anthem);
                            }
                        });
                    }
                    break;
                case LOADER_PLAYERS:
                    // A null or empty cursor still produces an adapter, which then holds just the
                    // roster header.
                    List<Player> players = new ArrayList<>();
                    if (data != null && data.moveToFirst()) {
                        do {
                            players.add(new Player(data));
                        } while (data.moveToNext());
                    }
                    // A new adapter replaces the old one on every delivery, so a reload rebuilds
                    // the header and position grouping from scratch.
                    mAdapter = new PlayersAdapter(TeamDetailActivity.this, players, mTeam);
                    listView.setAdapter(mAdapter);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    private TextView mAnthemTitleView;
    private TextView mDescriptionView;
    private Team mTeam;
    private ListView listView;
    private PlayersAdapter mAdapter;

    /**
     * A null team is ignored, so callers such as the match list can pass an unresolved team
     * without a check.
     */
    public static void launch(Activity activity, Team team) {
        if (team == null) {
            return;
        }
        Intent intent = new Intent(activity, TeamDetailActivity.class);
        intent.putExtra(EXTRA_TEAM, team);
        // With the default launch mode, CLEAR_TOP finishes an existing TeamDetailActivity and
        // anything above it before the new one starts, so moving between team details and match
        // lists does not keep stacking copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Presents a flat list mixing String headers and Player rows; getItemViewType tells them apart
     * by class, so any item that is not a Player is drawn as a header.
     */
    private static class PlayersAdapter extends BaseAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_PLAYER = 1;

        private static final int TYPE_COUNT = 2;

        private LayoutInflater mInflater;
        private List<Object> mItems = new ArrayList<>();
        private Context mContext;
        private Team mTeam;

        public PlayersAdapter(Context context, List<Player> players, Team team) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mTeam = team;
            // -1 cannot equal a real type, so the first player always gets a header. Example:
            // types goaltender, goaltender, defenceman give roster, goaltender header, player,
            // player, defenceman header, player.
            int lastType = -1;

            Resources resources = context.getResources();

            // Players arrive sorted by type; a position header is inserted whenever the type changes
            mItems.add(resources.getString(R.string.roster));
            for (Player player : players) {
                if (lastType != player.type) {
                    lastType = player.type;
                    mItems.add(getPlayerPosition(lastType));
                }
                mItems.add(player);
            }
        }

        /**
         * An unknown type returns null, so its header row shows empty text, but its players still
         * follow it in the list.
         */
        private String getPlayerPosition(int type) {
            String position = null;
            switch (type) {
                case Player.TYPE_GOALTENDER:
                    position = mContext.getString(R.string.position_goaltender);
                    break;
                case Player.TYPE_DEFENCEMAN:
                    position = mContext.getString(R.string.position_defenceman);
                    break;
                case Player.TYPE_FORWARD:
                    position = mContext.getString(R.string.position_forward);
                    break;
            }
            return position;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they are stable only while the items list stays
            // unchanged, which holds because a reload builds a new adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            // A view is inflated only when none is recycled. The ListView hands back only views of
            // the same item type, so a recycled view already has the right layout.
            if (convertView == null) {
                if (viewType == TYPE_PLAYER) {
                    convertView = mInflater.inflate(R.layout.list_item_player, parent, false);
                } else if (viewType == TYPE_HEADER) {
                    convertView = mInflater.inflate(R.layout.list_item_player_header, parent, false);
                }
            }

            Object item = getItem(position);

            if (viewType == TYPE_HEADER) {
                ((TextView) convertView.findViewById(R.id.text)).setText((String)item);
            } else if (viewType == TYPE_PLAYER) {

                Player player = (Player) item;

                String playerAge;

                // The plural form of the age word depends on its last digit
                int lastDigit = player.age % 10;
                // Example: age 21 gives last digit 1 and the "one" string; 23 gives 3 and "few";
                // 20 or 25 give 0 or 5 and "many". Age 11 also ends in 1 and takes the "one"
                // string.
                if (lastDigit == 1) {
                    playerAge = mContext.getString(R.string.player_age_one, player.age, player.club);
                } else if (lastDigit > 1 && lastDigit < 5) {
                    playerAge = mContext.getString(R.string.player_age_few, player.age, player.club);
                } else {
                    playerAge = mContext.getString(R.string.player_age_many, player.age, player.club);
                }

                ((TextView) convertView.findViewById(R.id.name)).setText(player.name);
                ((TextView) convertView.findViewById(R.id.club)).setText(playerAge);
                ((ImageView) convertView.findViewById(R.id.shirt_img)).setImageResource(mTeam.tshirtId);

                int number = player.number;

                // A number of zero or less clears the shirt text, so a recycled row never keeps
                // the previous player's number.
                String shirtText = null;
                if (number > 0) {
                    shirtText = String.valueOf(number);
                }
                ((TextView) convertView.findViewById(R.id.shirt_text)).setText(shirtText);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values that getItemViewType returns, so the ListView keeps
            // separate recycle pools for headers and players.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Player ? TYPE_PLAYER : TYPE_HEADER;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);

        listView = (ListView) findViewById(R.id.list);
        // The header is added here, before any adapter is set in onLoadFinished, which older
        // ListView versions require for addHeaderView.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header_team_history, listView, false);
        listView.addHeaderView(header);
        TextView listOfMatches = (TextView) header.findViewById(R.id.list_of_matches);
        listOfMatches.setPaintFlags(listOfMatches.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        listOfMatches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamMatchesActivity.launch(TeamDetailActivity.this, mTeam);
            }
        });

        mDescriptionView = (TextView) findViewById(R.id.short_description);

        // mTeam must be assigned before initLoader below, since onCreateLoader reads mTeam.id as
        // soon as a loader is created.
        mTeam = getIntent().getParcelableExtra(EXTRA_TEAM);

        ((TextView) header.findViewById(R.id.country_name)).setText(mTeam.nameId);
        ((ImageView) header.findViewById(R.id.flag_icon)).setImageResource(mTeam.logoId);
        mAnthemTitleView = (TextView) header.findViewById(R.id.anthem_name);
        mAnthemTitleView.setPaintFlags(mAnthemTitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        getActionBar().setTitle(mTeam.nameId);

        // initLoader reuses existing loaders after a configuration change, so the callbacks can
        // deliver cached cursors again without running new queries.
        getLoaderManager().initLoader(LOADER_HISTORY, null, mCallbacks);
        getLoaderManager().initLoader(LOADER_ANTHEM, null, mCallbacks);
        getLoaderManager().initLoader(LOADER_PLAYERS, null, mCallbacks);
    }
}
