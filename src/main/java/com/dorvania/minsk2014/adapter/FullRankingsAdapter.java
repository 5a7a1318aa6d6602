/*
 * Shows two groups' standings in one expandable list: a header row for each group, then that
 * group's teams in order of position, and each team row expands into a single detail row. Row
 * positions map onto the two ranking lists through fixed offsets. getGroupType decides whether a
 * position is a header or a team. getGroup turns the position into a Group or a Ranking, and both
 * view builders read the data through it. Both ranking lists are sorted once, in the constructor,
 * and every later lookup by index depends on that order.
 */
package com.dorvania.minsk2014.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Group;
import com.dorvania.minsk2014.api.entity.Ranking;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FullRankingsAdapter extends BaseExpandableListAdapter {
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_TEAM = 1;
  private static final int TYPE_COUNT = 2;
  /**
   * Offset from a group A team row to its index in mGroupARankings: row 1 holds the first team,
   * because row 0 is group A's header.
   */
  private static final int GROUP_A_SHIFT = 1;
  /**
   * Offset for group B team rows. Row 9 is group B's header when group A has eight teams, so row
   * 10 maps to index 0 of mGroupBRankings.
   */
  private static final int GROUP_B_SHIFT = 10;
  private List<Ranking> mGroupARankings;
  private List<Ranking> mGroupBRankings;
  private LayoutInflater mInflater;
  private List<Group> mGroups;
  /**
   * Orders rankings by ascending position. Subtracting the two values gives the sign compare
   * needs, as long as positions are small ints.
   */
  private Comparator<Ranking> mTeamComparator = new Comparator<Ranking>() {

    @Override
    public int compare(Ranking lhs, Ranking rhs) {
      return lhs.position - rhs.position;
    }
  };

  public FullRankingsAdapter(Context context, List<Ranking> groupARankings, List<Ranking> groupBRankings) {
    mInflater = LayoutInflater.from(context);
    mGroups = Group.getGroups();
    mGroupARankings = groupARankings;
    // Collections.sort reorders the caller's list in place, so whoever passed these lists also
    // sees them sorted.
    Collections.sort(mGroupARankings, mTeamComparator);
    mGroupBRankings = groupBRankings;
    Collections.sort(mGroupBRankings, mTeamComparator);
  }

  @Override
  public int getGroupType(int groupPosition) {
    int type = TYPE_TEAM;
    // Row 0 is group A's header. Group B's header comes straight after group A's teams: with 8
    // teams in A it is row 9.
    if (groupPosition == 0 || groupPosition == (1 + mGroupARankings.size())) {
      type = TYPE_HEADER;
    }
    return type;
  }

  @Override
  public int getGroupTypeCount() {
    return TYPE_COUNT;
  }

  @Override
  public int getGroupCount() {
    // One row per header in mGroups plus one per team. With two groups of 8 teams that is 2 + 8 +
    // 8 = 18 rows.
    return mGroups.size() + mGroupARankings.size() + mGroupBRankings.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    int childCount = 0;
    int groupType = getGroupType(groupPosition);
    if (groupType == TYPE_TEAM) {
      // A team row has exactly one child, the detail row built in getChildView. Header rows have
      // none.
      childCount = 1;
    }
    return childCount;
  }

  @Override
  public Object getGroup(int groupPosition) {
    Object group = null;
    int type = getGroupType(groupPosition);
    if (type == TYPE_HEADER) {
      // Row 0 takes the first Group. Any other header row takes the second.
      group = groupPosition == 0 ? mGroups.get(0) : mGroups.get(1);
    } else if (type == TYPE_TEAM) {
      // rows 1..8 belong to group A, rows 10..17 to group B
      if (groupPosition < 9) {
        // Example: row 3 becomes index 3 - 1 = 2, the third team of group A. Row 12 takes the
        // group B branch and becomes 12 - 10 = 2.
        groupPosition -= GROUP_A_SHIFT;
        group = mGroupARankings.get(groupPosition);
      } else if (groupPosition < 18) {
        groupPosition -= GROUP_B_SHIFT;
        group = mGroupBRankings.get(groupPosition);
      }
    }
    return group;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    int type = getGroupType(groupPosition);
    if (convertView == null) {
      if (type == TYPE_TEAM) {
        // A recycled convertView is only reused for the same group type, because getGroupType and
        // getGroupTypeCount report two layouts.
        convertView = mInflater.inflate(R.layout.list_item_ranking, parent, false);
      } else {
        convertView = mInflater.inflate(R.layout.list_item_ranking_group, parent, false);
      }
    }
    if (type == TYPE_TEAM) {
      Ranking teamRanking = (Ranking) getGroup(groupPosition);
      Team team = TeamUtils.getTeam(teamRanking.teamId);
      ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
      logo.setImageResource(team.logoId);
      // The rank shown follows the row rather than the ranking's position field. Row 1 gives 1 + 1
      // - 1 = 1, and row 10 gives 10 + 1 - 10 = 1, so each group restarts at 1.
      int rank = groupPosition + 1 - (groupPosition < 10 ? GROUP_A_SHIFT : GROUP_B_SHIFT);
      ((TextView)convertView.findViewById(R.id.rank)).setText(rank + "");
      TextView name = (TextView) convertView.findViewById(R.id.name);
      name.setText(team.nameId);
      TextView games = (TextView) convertView.findViewById(R.id.games);
      games.setText(teamRanking.games + "");
      TextView points = (TextView) convertView.findViewById(R.id.points);
      points.setText(teamRanking.points + "");
      TextView diff = (TextView) convertView.findViewById(R.id.diff);
      // Goal difference is goals scored minus goals conceded. For example, 12 scored and 7 missed
      // shows 5.
      diff.setText((teamRanking.score - teamRanking.missed) + "");
    } else {
      Group groupRanking = (Group) getGroup(groupPosition);
      TextView groupName = (TextView) convertView.findViewById(R.id.name);
      groupName.setText(groupRanking.groupNameId);
    }
    // Even rows are blue and odd rows white. This counts every row, headers included, so stripes
    // run across group boundaries.
    convertView.setBackgroundResource(groupPosition % 2 == 0 ? R.color.blue : android.R.color.white);
    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.list_item_ranking_child, parent, false);
      convertView.setTag(new ChildViewHolder(convertView));
    }
    // The child holds no data of its own. It reads the Ranking of its parent team row, and only
    // team rows have children.
    Ranking teamRanking = (Ranking) getGroup(groupPosition);
    ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
    holder.win.setText(teamRanking.win + "");
    holder.winOt.setText(teamRanking.winOt + "");
    holder.winPen.setText(teamRanking.winPen + "");
    holder.lose.setText(teamRanking.lose + "");
    holder.loseOt.setText(teamRanking.loseOt + "");
    holder.losePen.setText(teamRanking.losePen + "");
    holder.goalsFor.setText(teamRanking.score + "");
    holder.goalsAgainst.setText(teamRanking.missed + "");
    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

  /**
   * Caches the eight stat TextViews of a child row once, when the row is inflated. Recycled rows
   * then skip repeated findViewById calls.
   */
  private class ChildViewHolder {

    public TextView winOt;
    public TextView loseOt;
    public TextView win;
    public TextView winPen;
    public TextView lose;
    public TextView losePen;
    public TextView goalsFor;
    public TextView goalsAgainst;

    public ChildViewHolder(View rootView) {
      win = (TextView) rootView.findViewById(R.id.win);
      winOt = (TextView) rootView.findViewById(R.id.win_ot);
      winPen = (TextView) rootView.findViewById(R.id.win_pen);
      lose = (TextView) rootView.findViewById(R.id.lose);
      loseOt = (TextView) rootView.findViewById(R.id.lose_ot);
      losePen = (TextView) rootView.findViewById(R.id.lose_pen);
      goalsFor = (TextView) rootView.findViewById(R.id.goals_for);
      goalsAgainst = (TextView) rootView.findViewById(R.id.goals_against);
    }
  }
}
