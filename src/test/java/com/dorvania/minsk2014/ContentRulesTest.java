/*
 * Feeds small XML documents through each feed parser, applies the resulting operation batch to the
 * content provider, and reads the rows back through the provider's URIs and CursorUtils. load
 * turns a parser's output into one applyBatch call, and query returns a cursor already on its
 * first row. Each test checks a storage rule: what a malformed value becomes, which rows a new
 * feed replaces, and how category URIs filter.
 */
package com.dorvania.minsk2014;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Xml;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Match;
import com.dorvania.minsk2014.api.entity.Place;
import com.dorvania.minsk2014.api.entity.Player;
import com.dorvania.minsk2014.api.xml.CommonParser;
import com.dorvania.minsk2014.api.xml.FeaturedPlacesParser;
import com.dorvania.minsk2014.api.xml.MatchEventsParser;
import com.dorvania.minsk2014.api.xml.MatchesParser;
import com.dorvania.minsk2014.api.xml.PlacesParser;
import com.dorvania.minsk2014.api.xml.TeamHistoryParser;
import com.dorvania.minsk2014.utils.CursorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules that the import and the screens rest on: cursor reading, the feed formats and the
 * provider's URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /**
     * Every load and query uses the resolver of the application AppHost provides.
     */
    private final ContentResolver mResolver = AppHost.app().getContentResolver();

    /**
     * Parsing yields a list of ContentProviderOperation, which is applied as one batch. A parser's
     * deletes and inserts therefore run together in the order the parser emitted them.
     */
    private void load(CommonParser parser, String xml) throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader(xml));
        ArrayList<ContentProviderOperation> operations = parser.parse(xpp);
        mResolver.applyBatch("com.dorvania.minsk2014", operations);
    }

    /**
     * moveToFirst's result is ignored. Callers either expect a row or check only getCount.
     */
    private Cursor query(Uri uri) {
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void cursorUtilsFallBackForMissingColumnsAndNulls() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "number", "type"});
        // Column name is null, number is 7 and type is null. The missing column is not in the
        // cursor at all, so each getter's fallback is tested for both cases.
        cursor.addRow(new Object[] {null, 7, null});
        cursor.moveToFirst();

        assertNull(CursorUtils.getString(cursor, "name"));
        assertNull(CursorUtils.getString(cursor, "missing"));
        assertEquals(7, CursorUtils.getInt(cursor, "number"));
        assertEquals(0, CursorUtils.getInt(cursor, "missing"));
        // A Player read from this row has type -1, so a null type column is not read as 0.
        assertEquals(-1, new Player(cursor).type);
        assertEquals(0L, CursorUtils.getLong(cursor, "missing"));
        assertEquals(0.0, CursorUtils.getDouble(cursor, "type"), 0);
        // close accepts null without throwing, and closes a real cursor.
        CursorUtils.close(null);
        CursorUtils.close(cursor);
        assertTrue(cursor.isClosed());
    }

    @Test
    public void matchesKeepTheirZoneAndAnUnreadableTimeStillStoresTheMatch() throws Exception {
        // Match 1 carries an explicit +03:00 offset. Match 2 has a time that cannot be parsed.
        load(new MatchesParser(), "<matches><match id='1' time='09.05.14 16:15 GMT+03:00' group='a' arena='m' status='2' team1='cze' team2='swe' score='2:4'/>"
                + "<match id='2' time='soon' group='b' arena='c' status='0' team1='rus' team2='usa' score='0:0'/></matches>");

        Cursor cursor = mResolver.query(HockeyContract.Matches.CONTENT_URI, null, null, null, "_id");
        cursor.moveToFirst();
        Match first = new Match(cursor);
        // The stored instant uses the offset written in the feed, so 16:15 at +03:00 is stored as
        // 13:15 UTC, not read in the device's zone.
        assertEquals(1399641300000L, first.utcTime);
        assertEquals("2:4", first.score);
        cursor.moveToNext();
        // The unparseable time does not drop the match. It is stored with the time of the import,
        // so it must lie within one minute of now.
        assertTrue(Math.abs(new Match(cursor).utcTime - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void placesKeepRepeatedTagsAndSurviveBadNumbers() throws Exception {
        load(new PlacesParser(), "<places><place type='t_bar' id='5'><name>Pub</name><location lat='x' lon='27.5'/>"
                + "<phone>1</phone><phone>2</phone><time_option>1-5,10:00-22:00</time_option><metro>two</metro>"
                + "<cousine>A</cousine><cousine>B</cousine></place></places>");

        Place place = new Place(query(Uri.withAppendedPath(HockeyContract.Places.CONTENT_URI, "5")));
        assertEquals("Pub", place.name);
        // Each repeated phone and cousine tag adds one entry, so two of each give lists of size 2.
        assertEquals(2, place.phones.size());
        assertEquals(2, place.cousines.size());
        // The latitude 'x' cannot be parsed and is stored as 0.0, while the place itself is still
        // saved.
        assertEquals(0.0, place.latLng.latitude, 0);
    }

    @Test
    public void teamHistoryReplacesTheStoredTeamsAndPlayers() throws Exception {
        String feed = "<teams><team id='swe' name='Sweden'><short_desc>Text %s</short_desc>"
                + "<achievement competition='WC' place='1' year='2013'/><player number='21' position='F' club='C' type='2' age='26'>Loui</player>"
                + "</team></teams>";
        // The same team is loaded twice with different description text. This checks that the
        // second load replaces the first rather than adding to it.
        load(new TeamHistoryParser(), String.format(feed, "one"));
        load(new TeamHistoryParser(), String.format(feed, "two"));

        Cursor team = query(Uri.withAppendedPath(HockeyContract.TeamHistories.CONTENT_URI, "swe"));
        assertEquals("Text two", CursorUtils.getString(team, "short_desc"));
        Cursor players = query(Uri.withAppendedPath(HockeyContract.Players.CONTENT_URI, "swe"));
        // A single player after two loads shows that the team's old players were removed before
        // the new ones were inserted.
        assertEquals(1, players.getCount());
        assertEquals("Loui", new Player(players).name);
    }

    @Test
    public void matchEventsReplaceOnlyTheirOwnMatch() throws Exception {
        String events = "<match_events><match id='%d' team1='cze' team2='swe'><event type='goal' time='01:00' player='21' assist1='5' period='1' team='swe' score='0:1'/>"
                + "<stat type='shots' home='3' away='4'/></match></match_events>";
        // Match 1 is loaded, then match 2, then match 1 again. Reloading match 1 must replace only
        // its own events and leave match 2's.
        load(new MatchEventsParser(), String.format(events, 1));
        load(new MatchEventsParser(), String.format(events, 2));
        load(new MatchEventsParser(), String.format(events, 1));

        assertEquals(1, query(Uri.withAppendedPath(HockeyContract.MatchEvents.CONTENT_URI, "1")).getCount());
        assertEquals(1, query(Uri.withAppendedPath(HockeyContract.MatchEvents.CONTENT_URI, "2")).getCount());
        Cursor event = query(Uri.withAppendedPath(HockeyContract.MatchEvents.CONTENT_URI, "1"));
        // The event gives no assist2, and -1 is read back. That differs from the 0 that getInt
        // returns for a missing column, so the column exists and holds -1.
        assertEquals(-1, CursorUtils.getInt(event, "assist2"));
        assertEquals(1, query(Uri.withAppendedPath(HockeyContract.MatchStats.CONTENT_URI, "1")).getCount());
    }

    @Test
    public void featuredPlacesResetEveryPriorityFirst() throws Exception {
        load(new PlacesParser(), "<places><place type='t_bar' id='1'><name>A</name></place><place type='t_bar' id='2'><name>B</name></place></places>");
        // The first featured feed gives place 1 priority 3. The second names only place 2.
        load(new FeaturedPlacesParser(), "<featured_places><featured_place id='1' priority='3'/></featured_places>");
        load(new FeaturedPlacesParser(), "<featured_places><featured_place id='2' priority='1'/></featured_places>");

        // After the second feed, place 1 is back at 0. Each featured feed clears all priorities
        // before setting its own.
        assertEquals(0, new Place(query(Uri.withAppendedPath(HockeyContract.Places.CONTENT_URI, "1"))).priority);
        assertEquals(1, new Place(query(Uri.withAppendedPath(HockeyContract.Places.CONTENT_URI, "2"))).priority);
    }

    @Test
    public void categoryUrisFilterByKeyAndByName() throws Exception {
        load(new PlacesParser(), "<places><place type='t_bar' id='1'><name>Beer Hall</name></place>"
                + "<place type='t_bar' id='2'><name>Corner Pub</name></place><place type='t_cafe' id='3'><name>Beer Cafe</name></place></places>");

        // With an empty filter, the URI ends at the category key and has no filter segment.
        assertEquals("content://com.dorvania.minsk2014/places/category/t_bar",
                HockeyContract.Places.getQueryCategoryUri("t_bar", "").toString());
        // Upper-case T_BAR still finds both bars, so the key is matched regardless of case.
        assertEquals(2, query(HockeyContract.Places.getQueryCategoryUri("T_BAR", null)).getCount());
        Cursor beer = query(HockeyContract.Places.getQueryCategoryUri("t_bar", "beer"));
        // Only the t_bar place whose name contains beer, in any case, matches. Beer Cafe is
        // excluded because its category is t_cafe.
        assertEquals(1, beer.getCount());
        assertEquals("Beer Hall", CursorUtils.getString(beer, "name"));
        try {
            // A path the provider does not match must throw UnsupportedOperationException; fail()
            // marks the case where it returns.
            mResolver.query(Uri.parse("content://com.dorvania.minsk2014/unknown"), null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
