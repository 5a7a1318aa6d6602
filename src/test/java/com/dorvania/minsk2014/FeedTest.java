/*
 * Runs the app's feed jobs end to end: menu refresh, live match detail, the version check and
 * request de-duplication. Each test starts the app, lets AppHost run the queued services, and then
 * reads the screens, the stored versions and the provider's rows. shortDescription reads one
 * team's stored text for the version test and for other test classes.
 */
package com.dorvania.minsk2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.activity.MatchDetailActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.utils.CursorUtils;
import com.dorvania.minsk2014.utils.PreferenceVersions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dorvania.minsk2014.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that rest on the feed server; its stand-in serves stubs/feeds on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The cursor is closed by try-with-resources once short_desc is read from the first row.
     */
    static String shortDescription(String team) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(
                Uri.withAppendedPath(HockeyContract.TeamHistories.CONTENT_URI, team), null, null, null, null)) {
            cursor.moveToFirst();
            return CursorUtils.getString(cursor, "short_desc");
        }
    }

    @Test
    public void refreshShowsTheFeedsResultsInTheScheduleAndStandings() {
        ChampionshipActivity activity = (ChampionshipActivity) AppHost.start();
        shadowOf(AppHost.app()).clearStartedServices();
        ListView list = (ListView) AppHost.page(activity, 0).findViewById(R.id.list);
        ExpandableListView standings = (ExpandableListView) AppHost.page(activity, 1).findViewById(R.id.list);
        // Both pages must have their adapters before the refresh, so the new feed data reaches
        // lists that are already showing.
        AppHost.await(() -> list.getAdapter() != null && standings.getExpandableListAdapter() != null);

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The refresh only queues services, and runServices performs the downloads and imports.
        AppHost.runServices();

        // The result arrives through the provider asynchronously, so the test waits for row 6 to
        // show the new score.
        AppHost.await(() -> "3:1".equals(text(list.getAdapter().getView(6, null, list), R.id.score)));
        assertEquals("Belarus", text(list.getAdapter().getView(6, null, list), R.id.team_home_name));
        // Position 10 is the first team row of group B. After the refresh it must be the team the
        // feed ranks first there.
        AppHost.await(() -> "Belarus".equals(text(standings.getExpandableListAdapter().getGroupView(10, false, null, standings), R.id.name)));
    }

    @Test
    public void liveMatchRefreshBringsItsNewEventsAndStats() {
        Activity championship = AppHost.start();
        shadowOf(AppHost.app()).clearStartedServices();
        // Opening the detail of match 4 should itself queue that match's detail request, which the
        // runServices call below performs.
        MatchDetailActivity.launch(championship, MatchAndTeamTest.match(4));
        MatchDetailActivity activity = AppHost.follow(championship);

        AppHost.runServices();
        // Android passes the service's change of match_events on to the screen's match_events/4
        // cursor; Robolectric's resolver does not notify descendants, so the host does it here.
        AppHost.app().getContentResolver().notifyChange(Uri.withAppendedPath(HockeyContract.MatchEvents.CONTENT_URI, "4"), null);
        AppHost.app().getContentResolver().notifyChange(Uri.withAppendedPath(HockeyContract.MatchStats.CONTENT_URI, "4"), null);

        ListAdapter events = MatchAndTeamTest.pageList(activity, 0);
        ListView parent = new ListView(activity);
        // The match header shows the feed's score once the notified cursors reload.
        AppHost.await(() -> "2:1".equals(text(activity.findViewById(R.id.match_container), R.id.score)));
        assertEquals("10, Russia Forward", text(events.getView(2, null, parent), R.id.player));
        assertEquals("2, Russia Defender", text(events.getView(2, null, parent), R.id.assist1));
        // Stats are on the second tab, which is selected before its list is read.
        activity.getActionBar().setSelectedNavigationItem(1);
        ListAdapter stats = MatchAndTeamTest.pageList(activity, 1);
        assertEquals("19", text(stats.getView(1, null, parent), R.id.home));
        // Closing the screen and running services again drains whatever was queued as it closed.
        activity.finish();
        AppHost.runServices();
    }

    @Test
    public void versionCheckStoresOnlyTheFeedsWhoseVersionRose() {
        Context app = AppHost.start();
        // Only the startup services run here, and the first of them is the version check.
        List<Intent> asked = AppHost.runServices();

        assertEquals(HockeyHttpService.ACTION_CHECK_VERSIONS, asked.get(0).getAction());
        // These stored versions come from the version check. Only feeds whose version rose are
        // downloaded and then get their new number recorded.
        assertEquals(28, PreferenceVersions.getVersion(app, "teams_en"));
        assertEquals(2, PreferenceVersions.getVersion(app, "anthems"));
        assertEquals(11, PreferenceVersions.getVersion(app, "food_places_en"));
        assertEquals("Sweden won the world championship in 2013 at home.", shortDescription("swe"));
        assertEquals(5, LauncherTest.count(HockeyContract.Anthems.CONTENT_URI));
        assertEquals(31, LauncherTest.count(HockeyContract.Places.CONTENT_URI));
    }

    @Test
    public void aFailedDownloadLeavesTheStoredVersion() {
        Context app = AppHost.start();
        AppHost.runServices();

        // The wc_en version stays at 1 because its download failed. The two toilet places already
        // stored under t_wc are kept.
        assertEquals(1, PreferenceVersions.getVersion(app, "wc_en"));
        assertEquals(2, LauncherTest.count(HockeyContract.Places.getQueryCategoryUri("t_wc", null)));
    }

    @Test
    public void aPendingRequestIsNotQueuedTwice() {
        Context app = AppHost.start();
        shadowOf(AppHost.app()).clearStartedServices();

        // Two requests for match 4 while one is still pending become one service start. With match
        // 1 that makes two in total.
        HockeyHttpService.getMatchDetail(app, 4);
        HockeyHttpService.getMatchDetail(app, 4);
        HockeyHttpService.getMatchDetail(app, 1);
        assertEquals(2, AppHost.runServices().size());

        // Once the first request has run, match 4 is no longer pending, so asking again queues
        // exactly one new start.
        HockeyHttpService.getMatchDetail(app, 4);
        assertEquals(1, AppHost.runServices().size());
    }
}
