/*
 * Robolectric tests of what the app does when it starts. Each test starts it through AppHost and
 * then checks provider row counts, which screen opens, how the navigation drawer behaves, and one
 * static image screen. count returns the row count for a provider URI and is reused by MapsTest.
 * print writes the opening screen's title, tabs and list rows to standard output for reading in
 * the test log, and asserts nothing. The numbers asserted below are tied to the content the first
 * start loads, so changing that content means changing these numbers.
 */
package com.dorvania.minsk2014;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.minsk2014.activity.BakersActivity;
import com.dorvania.minsk2014.activity.ChampionshipActivity;
import com.dorvania.minsk2014.activity.CookiesActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.http.HockeyHttpService;
import com.dorvania.minsk2014.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Queries with no projection, selection or order and returns the row count. Try-with-resources
     * closes the cursor even if getCount throws. A null cursor would throw NullPointerException
     * here rather than yield 0.
     */
    static int count(Uri uri) {
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Prints what the screen shows: its title, its tabs and the rows of its first list.
     */
    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getActionBar().getTitle() + "\"");
        for (int i = 0; i < screen.getActionBar().getTabCount(); i++) {
            System.out.println("  tab: " + screen.getActionBar().getTabAt(i).getText());
        }
        // Only the view with id R.id.list is read, so a screen with several lists prints just that
        // one.
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The adapter may still be null right after start, and calling getCount on it would throw,
        // so this holds until AppHost.await sees one.
        AppHost.await(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and the list as parent, so the
            // printed rows do not depend on what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder("  ");
            // Only these six text views are tried, and only those that exist, are visible and are
            // non-empty get printed. Rows of different layouts therefore print just the fields
            // they show.
            for (int id : new int[] {R.id.match_day, R.id.time, R.id.team_home_name, R.id.score, R.id.team_away_name, R.id.stage}) {
                TextView text = (TextView) row.findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    line.append(text.getText()).append("  ");
                }
            }
            System.out.println(line);
        }
    }

    @Test
    public void firstStartImportsTheBundledContentAndOpensChampionship() {
        Activity screen = AppHost.start();
        print(screen);

        assertTrue(screen instanceof ChampionshipActivity);
        // Table URIs are counted whole. Team and match tables are counted by appending a key to
        // the base URI: team "swe" gives one history row, "cze" five players, and match "1"
        // thirteen events and four stat rows.
        assertEquals(11, count(HockeyContract.Matches.CONTENT_URI));
        assertEquals(16, count(HockeyContract.Rankings.CONTENT_URI));
        assertEquals(31, count(HockeyContract.Places.CONTENT_URI));
        assertEquals(5, count(HockeyContract.Subways.CONTENT_URI));
        assertEquals(4, count(HockeyContract.Anthems.CONTENT_URI));
        assertEquals(1, count(Uri.withAppendedPath(HockeyContract.TeamHistories.CONTENT_URI, "swe")));
        assertEquals(5, count(Uri.withAppendedPath(HockeyContract.Players.CONTENT_URI, "cze")));
        assertEquals(13, count(Uri.withAppendedPath(HockeyContract.MatchEvents.CONTENT_URI, "1")));
        assertEquals(4, count(Uri.withAppendedPath(HockeyContract.MatchStats.CONTENT_URI, "1")));
        // This count is read from preferences, not from the provider. The value 4 matches the four
        // t_sight markers that MapsTest expects on the category map.
        assertEquals(4, PreferenceUtils.getCategoryCount(screen, "t_sight"));
        // getNextStartedService returns the earliest start still queued, so the version check must
        // be the first service the start launches.
        Intent check = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(HockeyHttpService.ACTION_CHECK_VERSIONS, check.getAction());
    }

    @Test
    public void secondStartWithTheSameContentVersionImportsNothing() {
        AppHost.start();
        // Deleting the places after the first start makes a second import visible: had the second
        // start imported again, the count would be back at 31.
        AppHost.app().getContentResolver().delete(HockeyContract.Places.CONTENT_URI, null, null);

        Activity screen = AppHost.start();

        assertTrue(screen instanceof ChampionshipActivity);
        assertEquals(0, count(HockeyContract.Places.CONTENT_URI));
    }

    @Test
    public void drawerOpensOnceAndItsItemsOpenTheirScreens() {
        ChampionshipActivity championship = (ChampionshipActivity) AppHost.start();
        DrawerLayout drawer = (DrawerLayout) championship.findViewById(R.id.drawer_layout);
        // On the first launch the drawer opens by itself, with no user action.
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        ListView menu = (ListView) championship.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Clicks the fourth entry (position 3, id 3), which the following lines expect to open
        // CookiesActivity.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // Runs the drawer's frames before following the started activity, so the click has
        // finished taking effect first.
        AppHost.frames(drawer);
        CookiesActivity cookies = AppHost.follow(championship);
        // Opening another menu screen finishes the championship screen, and pressing back on the
        // new screen starts ChampionshipActivity again, as the last assertion checks.
        assertTrue(championship.isFinishing());
        // The drawer stays closed on the later screen, because it opens only on the first launch.
        assertFalse(((DrawerLayout) cookies.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        cookies.onBackPressed();
        assertTrue(AppHost.follow(cookies) instanceof ChampionshipActivity);
    }

    @Test
    public void bakersShowsItsImage() {
        // Starts the app first, so first-start setup has run before BakersActivity is built
        // directly, outside the drawer.
        AppHost.start();
        BakersActivity bakers = org.robolectric.Robolectric.buildActivity(BakersActivity.class).setup().get();

        ImageView image = (ImageView) bakers.findViewById(R.id.image);
        // The drawable is matched by the resource id it was created from, not by comparing
        // bitmaps.
        assertEquals(R.drawable.bakers, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
