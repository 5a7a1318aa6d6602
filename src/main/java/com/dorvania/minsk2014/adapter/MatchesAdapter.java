/*
 * Lists matches as a flat schedule, with a date header row placed before the first match of each
 * day. The constructor and setData both build mCalendars, which mixes CalendarDay and Match
 * objects. getItemViewType tells the two apart by class, and getView then either formats a date or
 * calls bindMatchInfo. bindMatchInfo fills in the time or status, score, teams, group and arena,
 * and wires clicks that open team or match detail screens. getCurrentDayPosition lets a caller
 * scroll to today's or the next match day.
 */
package com.dorvania.minsk2014.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.MatchDetailActivity;
import com.dorvania.minsk2014.activity.TeamDetailActivity;
import com.dorvania.minsk2014.api.entity.Arena;
import com.dorvania.minsk2014.api.entity.CalendarDay;
import com.dorvania.minsk2014.api.entity.Group;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MatchesAdapter extends BaseAdapter {

  private static final int TYPE_DAY = 0;
  private static final int TYPE_MATCH = 1;
  private static final int TYPES_COUNT = 2;
  /**
   * The list that backs the rows, in display order. Each CalendarDay entry comes before the Match
   * entries that added it.
   */
  private List<Object> mCalendars = new ArrayList<>();
  /**
   * "HH" is the 0-23 hour field, so midnight prints as 00:00. This formatter uses the device time
   * zone.
   */
  private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
  private List<Match> mMatches = new ArrayList<>();
  /**
   * Prints a two-digit day, the full month name in the default locale, and a four-digit year, for
   * day header rows.
   */
  private SimpleDateFormat mDayFormat = new SimpleDateFormat("dd MMMM yyyy");
  private LayoutInflater mInflater;
  private Activity mContext;

  public MatchesAdapter(Activity context, List<Match> matches) {
    // Day headers are formatted in UTC, while match times use the device zone set up by
    // mTimeFormat.
    mDayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mMatches = matches;
    for (Match match : matches) {
      CalendarDay dayItem = new CalendarDay(match.getDayOfYear());
      // contains depends on CalendarDay's equality, so each day gets one header at most. The
      // header goes before the first match of that day. Matches are appended in input order, so
      // the input must be grouped by day for each day's matches to sit under their header.
      if (!mCalendars.contains(dayItem)) {
        mCalendars.add(dayItem);
      }
      mCalendars.add(match);
    }
  }

  /**
   * Rebuilds mCalendars the same way the constructor does, then notifies the list so it redraws
   * rows with the new data.
   */
  public void setData(List<Match> matches) {
    mCalendars.clear();
    mMatches = matches;
    for (Match match : matches) {
      CalendarDay dayItem = new CalendarDay(match.getDayOfYear());
      if (!mCalendars.contains(dayItem)) {
        mCalendars.add(dayItem);
      }
      mCalendars.add(match);
    }
    notifyDataSetChanged();
  }

  public View newView(ViewGroup parent, int itemType) {
    return itemType == TYPE_MATCH ? mInflater.inflate(R.layout.list_item_calendar_match, parent, false) : mInflater.inflate(R.layout.list_item_calendar_day, parent, false);
  }

  public void bindMatchInfo(View view, final Match match) {
    TextView time = (TextView) view.findViewById(R.id.time);

    // status per match
    switch (match.status) {
      case Match.STATUS_NOT_STARTED:
        // new Date takes utcTime as milliseconds since the epoch, and the time then prints in the
        // device's zone.
        time.setText(mTimeFormat.format(new Date(match.utcTime)));
        break;
      case Match.STATUS_LIVE:
        time.setText(R.string.match_status_live);
        break;
      case Match.STATUS_FINISHED:
        time.setText(R.string.match_status_finished);
        break;
    }

    // score
    TextView score = (TextView) view.findViewById(R.id.score);
    if (match.status == Match.STATUS_NOT_STARTED) {
      // A match that has not started shows no score. The else branch makes it visible again,
      // because a recycled row may have hidden it.
      score.setVisibility(View.GONE);
    } else {
      score.setText(match.score);
      score.setVisibility(View.VISIBLE);
    }

    // teams
    final Team homeTeam = TeamUtils.getTeam(match.team1);
    ImageView teamHomeLogo = (ImageView) view.findViewById(R.id.team_home_logo);
    TextView teamHomeName = (TextView) view.findViewById(R.id.team_home_name);
    if (homeTeam != null) {
      teamHomeLogo.setImageResource(homeTeam.logoId);
      teamHomeName.setText(homeTeam.nameId);
    } else {
      teamHomeLogo.setImageResource(R.drawable.logo_unknown);
      // An unknown team gets a placeholder logo and shows its raw team1 value as the name.
      teamHomeName.setText(match.team1);
    }

    final Team awayTeam = TeamUtils.getTeam(match.team2);
    ImageView teamAwayLogo = (ImageView) view.findViewById(R.id.team_away_logo);
    TextView teamAwayName = (TextView) view.findViewById(R.id.team_away_name);
    if (awayTeam != null) {
      teamAwayLogo.setImageResource(awayTeam.logoId);
      teamAwayName.setText(awayTeam.nameId);
    } else {
      teamAwayLogo.setImageResource(R.drawable.logo_unknown);
      teamAwayName.setText(match.team2);
    }

    // group and arena
    TextView group = (TextView) view.findViewById(R.id.stage);
    Group groupInfo = Group.getGroup(match.groupId);
    if (groupInfo != null) {
      group.setText(groupInfo.groupNameId);
    } else {
      // Setting the text to null clears a group name left over from a recycled row.
      group.setText(null);
    }
    
    // With no arena found, the arena views are cleared.
    Arena arena = Arena.getArena(match.arenaId);
    if (arena != null) {
      TextView arenaName = (TextView) view.findViewById(R.id.arena);
      arenaName.setText(arena.arenaNameId);
      ImageView arenaIcon = (ImageView) view.findViewById(R.id.arena_img);
      arenaIcon.setImageResource(arena.logoId);
    } else {
      ((TextView) view.findViewById(R.id.arena)).setText(null);
      ((ImageView) view.findViewById(R.id.arena_img)).setImageDrawable(null);
    }
    // Stripes follow the match's index in mMatches, not its row, so headers do not shift the
    // colours. indexOf uses equals. When it returns -1, the background keeps whatever the recycled
    // view had.
    int matchIdx = mMatches.indexOf(match);
    if (matchIdx >= 0) {
      if (matchIdx % 2 == 0) {
        view.setBackgroundResource(R.color.blue);
        score.setBackgroundResource(R.color.blue_transparent);
      } else {
        view.setBackgroundResource(android.R.color.white);
        score.setBackgroundResource(R.color.white_transparent);
      }
    }
    // Listeners are set again on every bind, so a recycled row always opens the match it now
    // shows.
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

  /**
   * Returns the row of the first day header whose day-of-year is today or later in UTC. For
   * example, with headers for days 170 and 172 and today being 171, it returns the row of day 172.
   * If every match day is past, or the list is empty, it returns 0.
   */
  public int getCurrentDayPosition() {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    int today = calendar.get(Calendar.DAY_OF_YEAR);
    int dayPosition = 0;
    for (int i = 0; i < mCalendars.size(); i++) {
      // day header
      if (getItemViewType(i) == TYPE_DAY) {
        CalendarDay calendarDay = (CalendarDay) mCalendars.get(i);
        if (today <= calendarDay.dayInTheYear) {
          dayPosition = i;
          break;
        }
      }
    }
    return dayPosition;
  }

  @Override
  public int getCount() {
    return mCalendars.size();
  }

  @Override
  public Object getItem(int position) {
    // Rows are never looked up through getItem. getView and getCurrentDayPosition read mCalendars
    // directly.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    if (convertView == null) {
      convertView = newView(parent, type);
    }

    if (type == TYPE_MATCH) {
      Match match = (Match) mCalendars.get(position);
      bindMatchInfo(convertView, match);
    } else {
      CalendarDay day = (CalendarDay) mCalendars.get(position);
      TextView dayLabel = (TextView) convertView.findViewById(R.id.match_day);
      dayLabel.setText(mDayFormat.format(day.getDate()));
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return TYPES_COUNT;
  }

  @Override
  public int getItemViewType(int position) {
    Object object = mCalendars.get(position);
    // Any entry that is not a Match is treated as a CalendarDay header.
    return object instanceof Match ? TYPE_MATCH : TYPE_DAY;
  }

}
