/*
 * Robolectric tests of the match detail, team detail, anthem and team matches screens, each opened
 * from the championship screen after a start. match builds a Match from one provider row, so the
 * screens are launched with the same data the app loaded. pageList returns the list of one pager
 * page once that list has rows. Expected strings and row positions follow the loaded content for
 * match 1, Czech Republic against Sweden 2:4, and for team cze. The live match test checks the
 * refresh by collecting the service intents before and after 45 seconds of main looper time.
 */
package com.dorvania.minsk2014;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvania.minsk2014.activity.AnthemActivity;
import com.dorvania.minsk2014.activity.MatchDetailActivity;
import com.dorvania.minsk2014.activity.TeamDetailActivity;
import com.dorvania.minsk2014.activity.TeamMatchesActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.utils.TeamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static com.dorvania.minsk2014.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchAndTeamTest {

    static Match match(int id) {
        // The id is put into the selection directly; callers pass ids that exist in the loaded
        // matches. The cursor is closed once the Match is built from its first row, and the
        // returned Match is used after that.
        try (Cursor cursor = AppHost.app().getContentResolver().query(HockeyContract.Matches.CONTENT_URI, null,
                "_id = " + id, null, null)) {
            cursor.moveToFirst();
            return new Match(cursor);
        }
    }

    static ListAdapter pageList(Activity activity, int page) {
        ListView list = (ListView) AppHost.page(activity, page).findViewById(R.id.list);
        // Holds until the page's list has an adapter with at least one row, so callers can ask for
        // row views by index straight away.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    static MatchDetailActivity openMatch(int id) {
        Activity championship = AppHost.start();
        // Drops the services started by the start, so a later runServices returns only what the
        // match screen asks for.
        shadowOf(AppHost.app()).clearStartedServices();
        MatchDetailActivity.launch(championship, match(id));
        return AppHost.follow(championship);
    }

    @Test
    public void finishedMatchShowsItsEventsWithPlayersAndItsStats() {
        MatchDetailActivity activity = openMatch(1);
        assertEquals("Czech Republic - Sweden", activity.getActionBar().getTitle());
        assertEquals("2:4", text(activity.findViewById(R.id.match_container), R.id.score));

        ListAdapter events = pageList(activity, 0);
        // A ListView not attached to any screen serves as parent for building rows outside the
        // pager.
        ListView parent = new ListView(activity);
        // Headers, events and period-end lines share one list: 0 is the first period header, 2 an
        // away goal, 3 a penalty, 4 a home goal, 5 the end of the period, and 6 the next header.
        assertEquals("1st period", text(events.getView(0, null, parent), R.id.match_day));
        View goal = events.getView(2, null, parent);
        assertEquals("21, Loui Eriksson", text(goal, R.id.player));
        assertEquals("5, Jonas Brodin", text(goal, R.id.assist1));
        // On the away goal only the right-hand flag is set, so the flag's side follows which team
        // scored.
        assertNull(((android.widget.ImageView) goal.findViewById(R.id.flag_left)).getDrawable());
        assertNotNull(((android.widget.ImageView) goal.findViewById(R.id.flag_right)).getDrawable());
        View penalty = events.getView(3, null, parent);
        assertEquals("2 min", text(penalty, R.id.event_type));
        View homeGoal = events.getView(4, null, parent);
        assertEquals("68, Jaromir Jagr", text(homeGoal, R.id.player));
        assertEquals("1st period finished", text(events.getView(5, null, parent), R.id.text));
        assertEquals("2nd period", text(events.getView(6, null, parent), R.id.match_day));

        // Selecting navigation item 1 shows the stats page. Stats hold four rows in a fixed order,
        // goals first and penalty minutes last, with home and away values matching the 2:4 score.
        activity.getActionBar().setSelectedNavigationItem(1);
        ListAdapter stats = pageList(activity, 1);
        assertEquals(4, stats.getCount());
        View goals = stats.getView(0, null, parent);
        assertEquals("Goals", text(goals, R.id.text));
        assertEquals("2", text(goals, R.id.home));
        assertEquals("4", text(goals, R.id.away));
        assertEquals("Penalty minutes", text(stats.getView(3, null, parent), R.id.text));
    }

    @Test
    public void matchWithATeamCodeThatNoTeamHasOpensShowingTheCode() {
        Activity championship = AppHost.start();
        Match scheduled = match(6);
        // Copies match 6 but puts 1A, a code no team has, in place of the first team. The title
        // must then show the code as it stands, beside the other team's name, instead of failing.
        MatchDetailActivity.launch(championship, new Match(scheduled.id, scheduled.utcTime, "1A", scheduled.team2,
                scheduled.score, scheduled.groupId, scheduled.arenaId, scheduled.status));
        MatchDetailActivity activity = AppHost.follow(championship);

        assertEquals("1A - Denmark", activity.getActionBar().getTitle());
    }

    @Test
    public void liveMatchAsksTheFeedAgainEveryFortyFiveSeconds() {
        MatchDetailActivity activity = openMatch(4);
        // The first run of services must hold the matches request first, and then a request
        // carrying match id 4.
        List<Intent> asked = AppHost.runServices();
        assertEquals(HockeyHttpService.ACTION_MATCHES, asked.get(0).getAction());
        assertEquals(4, asked.get(1).getIntExtra(HockeyHttpService.EXTRA_MATCH_ID, 0));

        // After 45 seconds of looper time the screen asks again. Exactly two intents are queued,
        // and the second is a match detail request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));

        asked = AppHost.runServices();
        assertEquals(2, asked.size());
        assertEquals(HockeyHttpService.ACTION_MATCH_DETAIL, asked.get(1).getAction());
        activity.finish();
    }

    @Test
    public void teamShowsItsStoryAnthemRosterAndMatches() {
        Activity championship = AppHost.start();
        TeamDetailActivity.launch(championship, TeamUtils.getTeam("cze"));
        TeamDetailActivity team = AppHost.follow(championship);
        ListView list = (ListView) team.findViewById(R.id.list);
        // The header is row 0, so waiting for more than one row also waits for the roster to load.
        AppHost.await(() -> list.getAdapter().getCount() > 1);
        View header = list.getAdapter().getView(0, null, list);

        assertEquals("Czech Republic has played at the world championship since its early years.", text(header, R.id.short_description));
        assertEquals("Kde domov muj", text(header, R.id.anthem_name));
        ListAdapter roster = list.getAdapter();
        // After the header come the roster title, then each position heading followed by its
        // players. The age wording differs by number: 21 gives "year", 23 gives "years".
        assertEquals("Roster", text(roster.getView(1, null, list), R.id.text));
        assertEquals("Goaltenders", text(roster.getView(2, null, list), R.id.text));
        assertEquals("Jakub Kovar", text(roster.getView(3, null, list), R.id.name));
        assertEquals("21 year, Sparta Praha", text(roster.getView(3, null, list), R.id.club));
        assertEquals("Defencemen", text(roster.getView(4, null, list), R.id.text));
        assertEquals("23 years, Vitkovice", text(roster.getView(5, null, list), R.id.club));
        assertEquals("Forwards", text(roster.getView(7, null, list), R.id.text));

        // Tapping the anthem name in the header opens AnthemActivity, which shows the anthem's
        // title and its lyrics.
        header.findViewById(R.id.anthem_name).performClick();
        AnthemActivity anthem = AppHost.follow(team);
        assertEquals("Kde domov muj", text(anthem.getWindow().getDecorView(), R.id.title));
        assertEquals("Where is my home, where is my home?", text(anthem.getWindow().getDecorView(), R.id.text));

        // The same header's matches link opens TeamMatchesActivity for cze, which lists one match,
        // with Sweden as the away team.
        header.findViewById(R.id.list_of_matches).performClick();
        TeamMatchesActivity matches = AppHost.follow(team);
        ListView matchList = (ListView) matches.findViewById(R.id.list);
        AppHost.await(() -> matchList.getAdapter().getCount() == 1);
        assertEquals("Sweden", text(matchList.getAdapter().getView(0, null, matchList), R.id.team_away_name));
    }
}
