/*
 * Shows a fixed four-row table comparing home and away statistics for one match id. The id comes
 * from the fragment arguments. A single cursor loader reads that match's stats and stores them in
 * mStatMap keyed by stat type, and each finished load attaches a new MatchStatAdapter over that
 * same map. Row order comes from the adapter's static type list, not from the cursor, so stats of
 * any other type are never shown and a type with no loaded stat leaves its row's text unset.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.MatchStat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchDetailStatsFragment extends Fragment {
    private static final String PARAM_MATCH_ID = "match_id";
    private Context mAppContext;
    private int mMatchId;
    private Map<String, MatchStat> mStatMap = new HashMap<String, MatchStat>();
    private ListView mListView;

    public static MatchDetailStatsFragment newInstance(int matchId) {
        MatchDetailStatsFragment fragment = new MatchDetailStatsFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatchId = getArguments().getInt(PARAM_MATCH_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the events layout; only its list view is looked up here.
        return inflater.inflate(R.layout.fragment_match_detail_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);

        // Single loader with id 0; onCreateLoader ignores the id.
        getLoaderManager().initLoader(0, null, mCallbacks);
    }

    private static class MatchStatAdapter extends BaseAdapter {
        /**
         * Fixed row order of goals, shots, saves, penalty, so getCount is always 4 whatever data
         * has loaded.
         */
        private static List<String> mItemTypes = Lists.newArrayList(
                MatchStat.TYPE_GOALS,
                MatchStat.TYPE_SHOTS,
                MatchStat.TYPE_SAVES,
                MatchStat.TYPE_PENALTY);
        private Map<String, MatchStat> mStatMap = new HashMap<String, MatchStat>();
        private LayoutInflater mInflater;

        public MatchStatAdapter(Context context, Map<String, MatchStat> statMap) {
            mInflater = LayoutInflater.from(context);
            // Holds the fragment's map object itself, so later changes to that map show up here.
            mStatMap = statMap;
        }

        @Override
        public int getCount() {
            return mItemTypes.size();
        }

        @Override
        public String getItem(int position) {
            return mItemTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_match_stat, parent, false);
            }

            // Looks up the stat for this row's type; when none was loaded, the row's text views
            // are left untouched.
            MatchStat stat = mStatMap.get(getItem(position));
            if (stat != null) {
                ((TextView) convertView.findViewById(R.id.home)).setText("" + stat.homeValue);
                ((TextView) convertView.findViewById(R.id.away)).setText("" + stat.awayValue);

                int statName = getStatName(stat.type);
                // getStatName returns 0 for an unrecognized type, and 0 is never a valid resource
                // id, so the label is skipped in that case.
                if (statName > 0) {
                    ((TextView) convertView.findViewById(R.id.text)).setText(statName);
                }
            }

            // Even positions are blue and odd ones white. The background is set on every bind so
            // that recycled rows get the right stripe.
            convertView.setBackgroundResource(position % 2 == 0 ? R.color.blue : android.R.color.white);

            return convertView;
        }

        /**
         * Maps each of the four known type constants to its label resource, compared with
         * TextUtils.equals so a null type simply matches nothing.
         */
        public int getStatName(String statType) {
            int statName = 0;
            if (TextUtils.equals(statType, MatchStat.TYPE_GOALS)) {
                statName = R.string.stat_goals;
            } else if (TextUtils.equals(statType, MatchStat.TYPE_SAVES)) {
                statName = R.string.stat_saves;
            } else if (TextUtils.equals(statType, MatchStat.TYPE_SHOTS)) {
                statName = R.string.stat_shots;
            } else if (TextUtils.equals(statType, MatchStat.TYPE_PENALTY)) {
                statName = R.string.stat_penalty;
            }

            return statName;
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(mAppContext, ContentUris.withAppendedId(HockeyContract.MatchStats.CONTENT_URI, mMatchId), null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Cleared before refilling; when several rows share a type, the last one wins.
            mStatMap.clear();
            if (data != null && data.moveToFirst()) {
                do {
                    MatchStat matchStat = new MatchStat(data);
                    mStatMap.put(matchStat.type, matchStat);
                } while (data.moveToNext());
            }

            // Each finished load replaces the previous adapter with a new one, which redraws the
            // list.
            mListView.setAdapter(new MatchStatAdapter(mAppContext, mStatMap));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
}
