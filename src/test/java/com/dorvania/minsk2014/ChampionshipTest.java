/*
 * Drives the championship screen through its three pager tabs and checks the schedule, standings
 * and team list, the refresh request and the two list adapters on hand-made data. The private page
 * helper selects a tab through the action bar, waits for the pager to follow and returns that
 * page's list view, so the tests all reach a tab in the same order. AppHost starts the app and its
 * helpers wait, run frames and follow started activities. The last two tests build MatchesAdapter
 * and FullRankingsAdapter directly and check how rows map to positions.
 */
package com.dorvania.minsk2014;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.activity.MatchDetailActivity;
import com.dorvania.minsk2014.activity.TeamDetailActivity;
import com.dorvania.minsk2014.adapter.FullRankingsAdapter;
import com.dorvania.minsk2014.adapter.MatchesAdapter;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Ranking;
import com.dorvania.minsk2014.api.http.HockeyHttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dorvania.minsk2014.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChampionshipTest {

    /**
     * The action bar selection is what moves the pager. The pager may settle later, so the code
     * waits until its current item equals the tab. Running frames lays out the new page before its
     * list is looked up. Asking for the page before that could return a page whose list is not yet
     * built.
     */
    private static <T extends View> T page(ChampionshipActivity activity, int tab, Class<T> type) {
        activity.getActionBar().setSelectedNavigationItem(tab);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The condition reads the tab argument, so this wait depends on the pager's item numbers
        // matching the action bar's navigation indices.
        AppHost.await(() -> pager.getCurrentItem() == tab);
        AppHost.frames(pager);
        return type.cast(AppHost.page(activity, tab).findViewById(R.id.list));
    }

    @Test
    public void scheduleListsTheMatchesUnderTheirDaysAndOpensOne() {
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        ListView list = page(activity, 0, ListView.class);
        // The list adapter is set asynchronously once the matches load, so the test cannot read it
        // straight after the page appears.
        AppHost.await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();

        // Seventeen rows are expected, written as eleven plus six: match rows plus one heading row
        // per day. The day heading comes at position 0 and the first match at position 1, below.
        assertEquals(11 + 6, adapter.getCount());
        assertEquals("09 May 2014", text(adapter.getView(0, null, list), R.id.match_day));
        View first = adapter.getView(1, null, list);
        assertEquals("Czech Republic", text(first, R.id.team_home_name));
        assertEquals("2:4", text(first, R.id.score));
        assertEquals("Chizhovka-Arena", text(first, R.id.arena));

        // Only the match's centre container is clicked. The test expects that click to start
        // MatchDetailActivity.
        first.findViewById(R.id.center_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), intent.getComponent().getClassName());

        // Leaving for the third tab and coming back checks that the schedule fills again with the
        // same count when its page is shown a second time.
        page(activity, 2, ListView.class);
        ListView again = page(activity, 0, ListView.class);
        AppHost.await(() -> again.getAdapter() != null);
        assertEquals(11 + 6, again.getAdapter().getCount());
    }

    @Test
    public void standingsShowBothGroupsInOrderAndATeamsDetails() {
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        ExpandableListView list = page(activity, 1, ExpandableListView.class);
        AppHost.await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Eighteen groups are the two heading rows plus sixteen teams. Group A sits at 0 with its
        // teams at 1 to 8, and Group B at 9 with its teams at 10 to 17. That is why position 17 is
        // the eighth team of group B, shown with rank 8.
        assertEquals(18, adapter.getGroupCount());
        assertEquals("Group A", text(adapter.getGroupView(0, false, null, list), R.id.name));
        assertEquals("Czech Republic", text(adapter.getGroupView(1, false, null, list), R.id.name));
        assertEquals("Group B", text(adapter.getGroupView(9, false, null, list), R.id.name));
        View kazakhstan = adapter.getGroupView(17, false, null, list);
        assertEquals("Kazakhstan", text(kazakhstan, R.id.name));
        assertEquals("8", text(kazakhstan, R.id.rank));

        // The first team row is expanded. Its single child view holds that team's detailed
        // figures.
        assertTrue(list.expandGroup(1));
        View details = adapter.getChildView(1, 0, true, null, list);
        assertEquals("2", text(details, R.id.win));
        assertEquals("7", text(details, R.id.goals_for));
    }

    @Test
    public void teamsListOpensATeam() {
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        ListView list = page(activity, 2, ListView.class);

        assertEquals(16, list.getAdapter().getCount());
        assertEquals("Belarus", text(list.getAdapter().getView(0, null, list), R.id.name));
        // Clicking position 0 should start TeamDetailActivity, titled with the team shown in that
        // row.
        list.performItemClick(null, 0, 0);
        TeamDetailActivity team = AppHost.follow(activity);
        assertEquals("Belarus", team.getActionBar().getTitle());
    }

    @Test
    public void refreshAsksTheFeedForMatchesAndStandings() {
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        // Starting the app already queues services, so these are cleared first. Otherwise the list
        // returned below would begin with the startup requests.
        shadowOf(AppHost.app()).clearStartedServices();

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);

        // runServices returns the intents in the order they were started: the matches request
        // first, then standings.
        List<Intent> asked = AppHost.runServices();
        assertEquals(HockeyHttpService.ACTION_MATCHES, asked.get(0).getAction());
        assertEquals(HockeyHttpService.ACTION_STANDINGS, asked.get(1).getAction());
    }

    /**
     * Only the id and the time vary. Teams, score and the other fields are fixed, so the tests
     * below depend on times alone.
     */
    private static Match match(int id, long time) {
        return new Match(id, time, "cze", "swe", "0:0", "a", "m", 0);
    }

    @Test
    public void scheduleHeadsEachDayOnceAndScrollsToTodayOrLater() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        MatchesAdapter adapter = new MatchesAdapter(activity,
                Arrays.asList(match(1, now - 2 * day), match(2, now - 2 * day), match(3, now + day), match(4, now + 2 * day)));

        // The four matches fall on three distinct days, two days ago, tomorrow and the day after.
        // That gives 4 match rows plus 3 heading rows, so 7.
        assertEquals(7, adapter.getCount());
        // The rows run as heading (two days ago) at 0, match 1 at 1, match 2 at 2, heading
        // (tomorrow) at 3. Position 3 is therefore the heading of the first day that is not in the
        // past.
        assertEquals(3, adapter.getCurrentDayPosition());
        adapter.setData(Arrays.asList(match(1, now - 2 * day)));
        // With only a past match left, no day is today or later, and the position falls back to 0.
        assertEquals(0, adapter.getCurrentDayPosition());
    }

    @Test
    public void standingsRowsMapToTheirGroupsAndRanks() {
        List<Ranking> a = new ArrayList<>();
        List<Ranking> b = new ArrayList<>();
        String[] teamsA = {"cze", "swe", "can", "svk", "nor", "den", "fra", "ita"};
        String[] teamsB = {"fin", "rus", "usa", "swi", "ger", "lat", "bel", "kaz"};
        // The loop counts down, so each list holds its teams in reverse rank order. The assertions
        // below show the adapter still places rank 1 first in each group.
        for (int i = 7; i >= 0; i--) {
            a.add(new Ranking(teamsA[i], "a", i + 1, 1, 3, 1, 0, 0, 0, 0, 0, 2, 1));
            b.add(new Ranking(teamsB[i], "b", i + 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 4));
        }
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        FullRankingsAdapter adapter = new FullRankingsAdapter(activity, a, b);
        ListView parent = new ListView(activity);

        // Position 9 is the Group B heading and has no children. Position 10 is a team row with
        // exactly one child.
        assertEquals(0, adapter.getChildrenCount(9));
        assertEquals(1, adapter.getChildrenCount(10));
        assertEquals("fin", ((Ranking) adapter.getGroup(10)).teamId);
        // Position 12 is the third team of group B, 10 + 2, so its rank is 3. The difference -3
        // equals 1 minus 4, the last two values passed for every group B row.
        View usa = adapter.getGroupView(12, false, null, parent);
        assertEquals("3", text(usa, R.id.rank));
        assertEquals("-3", text(usa, R.id.diff));
    }
}
