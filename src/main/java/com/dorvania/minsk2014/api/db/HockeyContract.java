/*
 * Defines the SQLite schema and the content URIs for a store of hockey data: matches, group
 * standings, places with coordinates and contact details, subway stations, anthems, team histories
 * and achievements, players, match events and per-match statistics. Tables holds the ten table
 * names, and each package-private *Columns interface holds the column names of one table. Each
 * public nested class joins its columns, and all but TeamHistories also join BaseColumns._ID, into
 * a CREATE TABLE statement and a content URI under one shared authority. HockeyDbHelper reads the
 * SQL_CREATE strings and the Tables names to build and drop the database, so renaming a constant
 * here changes both the schema and the stored layout.
 */
package com.dorvania.minsk2014.api.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class HockeyContract {
    /**
     * Every SQL_CREATE and every DROP in HockeyDbHelper reads its table name from here. Most
     * CONTENT_URI constants also take their last path segment from here, so renaming one changes
     * the table and the URI together.
     */
    public interface Tables {
        String MATCH = "match";
        String PLACES = "places";
        String RANKINGS = "rankings";
        String SUBWAY = "subway";
        String ANTHEMS = "anthems";
        String TEAM_HISTORY = "team_history";
        String ACHIEVEMENT = "achievement";
        String PLAYERS = "players";
        String MATCH_EVENTS = "match_events";
        String MATCH_STATS = "match_stats";
    }

    interface MatchesColumns {
        String UTC_TIME = "utc_time";
        String TEAM1 = "team1";
        String TEAM2 = "team2";
        String SCORE = "score";
        String GROUP_NAME = "group_name";
        String STATUS = "status";
        String ARENA = "arena";
    }

    interface PlacesColumns {
        String CATEGORY = "category";
        String NAME = "name";
        String PRIORITY = "priority";
        String DESCRIPTION = "description";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String PHONE = "phone";
        String ADDRESS = "address";
        String SUBWAY = "subway";
        String TIME_OPTIONS = "time_options";
        String COUSINES = "cousines";
        String IMAGE_URL = "image_url";
        String COST_CATEGORY = "cost_category";
    }

    interface RankingsColumns {
        String ID = "id";
        String POSITION = "position";
        String GAMES = "games";
        String POINTS = "points";
        String WIN = "win";
        String WIN_OT = "win_ot";
        String WIN_PEN = "win_pen";
        String LOSE_PEN = "lose_pen";
        String LOSE_OT = "lose_ot";
        String LOSE = "lose";
        String SCORE = "score";
        String MISSED = "missed";
        String GROUP_NAME = "group_name";
    }

    interface SubwayColumns {
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String NAME = "name";
    }

    interface AnthemsColumns {
        String COUNTRY_ID = "country_id";
        String COUNTRY_NAME = "country_name";
        String ANTHEM_TITLE = "anthem_title";
        String ANTHEM_TEXT = "anthem_text";
    }

    interface TeamHistoryColumns {
        String ID = "id";
        String NAME = "name";
        String SHORT_DESC = "short_desc";
    }

    interface AchievementsColumns {
        String TEAM_ID = "team_id";
        String COMPETITION = "competition";
        String SEASON = "season";
        String PLACE = "place";
    }

    interface PlayersColumns {
        String TYPE = "type";
        String AGE = "age";
        String CLUB = "club";
        String TEAM_ID = "team_id";
        String POSITION = "position";
        String NUMBER = "number";
        String NAME = "name";
    }

    /**
     * TEAM1, TEAM2, STATUS and SCORE have the same string values as in MatchesColumns, so a query
     * that joins the two tables has to qualify these names with a table name.
     */
    interface MatchEventsColumns {
        String MATCH_ID = "match_id";
        String TEAM1 = "team1";
        String TEAM2 = "team2";
        String TYPE = "type";
        String TEAM_ID = "team_id";
        String MINUTE = "minute";
        String PLAYER = "player";
        String ASSIST1 = "assist1";
        String ASSIST2 = "assist2";
        String PERIOD = "period";
        String STATUS = "status";
        String SCORE = "score";
        String PENALTY_SIZE = "penalty_size";
    }

    interface MatchStatsColumns {
        String MATCH_ID = "match_id";
        String HOME_VALUE = "home_value";
        String AWAY_VALUE = "away_value";
        String TYPE = "type";
    }

    /**
     * Every content URI below uses this authority, and a content provider serving them has to be
     * registered under the same string.
     */
    private static final String AUTHORITY = "com.dorvania.minsk2014";

    /**
     * Content scheme plus AUTHORITY with an empty path; each nested class appends its own segment
     * to this base.
     */
    private static final Uri BASE_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .build();

    /**
     * ID is a TEXT UNIQUE key separate from the INTEGER PRIMARY KEY _ID, so inserting a second row
     * with the same ID violates the constraint unless the insert chooses a conflict strategy.
     */
    public static final class Rankings implements RankingsColumns, BaseColumns {
        public static final String PATH = "rankings";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.RANKINGS).build();

        /**
         * Package-private, so only code in this package, such as HockeyDbHelper, runs it. IF NOT
         * EXISTS makes a repeat run on an existing table do nothing. Because _ID is declared
         * INTEGER PRIMARY KEY it aliases SQLite's rowid, so an insert that omits it gets the next
         * row id.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.RANKINGS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + ID + " TEXT UNIQUE, "
                + POSITION + " INTEGER, "
                + GAMES + " INTEGER, "
                + POINTS + " INTEGER, "
                + WIN + " INTEGER, "
                + WIN_OT + " INTEGER, "
                + WIN_PEN + " INTEGER, "
                + LOSE_PEN + " INTEGER, "
                + LOSE_OT + " INTEGER, "
                + LOSE + " INTEGER, "
                + SCORE + " INTEGER, "
                + MISSED + " INTEGER, "
                + GROUP_NAME + " TEXT"
                + ")";
    }

    public static final class Matches implements MatchesColumns, BaseColumns {
        public static final String PATH = "match";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.MATCH).build();

        /**
         * SCORE is TEXT here, unlike the INTEGER score column of rankings, so any score format the
         * writer sends is kept as a string. UTC_TIME and STATUS are stored as INTEGER.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.MATCH + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + UTC_TIME + " INTEGER, "
                + TEAM1 + " TEXT, "
                + TEAM2 + " TEXT, "
                + SCORE + " TEXT, "
                + GROUP_NAME + " TEXT, "
                + STATUS + " INTEGER, "
                + ARENA + " TEXT "
                + ")";
    }

    public static final class Places implements PlacesColumns, BaseColumns {
        public static final String PATH = "places";
        /**
         * These paths contain a slash. Uri.withAppendedPath treats its argument as an
         * already-encoded path, so the slash stays a separator and each URI ends in two segments:
         * places, then filter or category.
         */
        public static final String PATH_FILTER = PATH + "/filter";
        public static final String PATH_CATEGORY = PATH + "/category";

        /**
         * Key under which getQueryCategoryUri attaches the search text; whatever reads the URI
         * must look it up under the same key.
         */
        public static final String PARAM_QUERY = "query";

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.PLACES).build();
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(BASE_URI, PATH_FILTER);
        public static final Uri CONTENT_CATEGORY_URI = Uri.withAppendedPath(BASE_URI, PATH_CATEGORY);


        /**
         * PRIORITY becomes 0 when an insert omits it. LATITUDE and LONGITUDE are REAL, and SUBWAY
         * is INTEGER here, unlike the TEXT name column of the subway table.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.PLACES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + CATEGORY + " TEXT, "
                + NAME + " TEXT, "
                + PRIORITY + " INTEGER DEFAULT 0, "
                + DESCRIPTION + " TEXT, "
                + LATITUDE + " REAL, "
                + LONGITUDE + " REAL, "
                + PHONE + " TEXT, "
                + ADDRESS + " TEXT, "
                + SUBWAY + " INTEGER, "
                + TIME_OPTIONS + " TEXT, "
                + COUSINES + " TEXT, "
                + IMAGE_URL + " TEXT, "
                + COST_CATEGORY + " TEXT "
                + ")";

        /**
         * appendPath adds category as exactly one encoded segment after places/category, so a
         * slash or space inside it does not create extra segments. The query parameter is added
         * only when TextUtils.isEmpty finds query non-null and non-empty. For example, category
         * "bars" with query "pub" gives the path places/category/bars plus query=pub, while the
         * same category with null or "" gives the path alone.
         */
        public static Uri getQueryCategoryUri (String category, String query) {
            Uri categoryUri = CONTENT_CATEGORY_URI.buildUpon().appendPath(category).build();
            if (!TextUtils.isEmpty(query)) {
                categoryUri = categoryUri.buildUpon().appendQueryParameter(PARAM_QUERY, query).build();
            }

            return categoryUri;
        }

    }

    public static final class Subways implements SubwayColumns, BaseColumns {

        public static final String PATH = "subway";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.SUBWAY).build();

        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.SUBWAY + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + LATITUDE + " REAL, "
                + LONGITUDE + " REAL, "
                + NAME + " TEXT "
                + ")";
    }

    public static final class Anthems implements AnthemsColumns, BaseColumns {

        /**
         * CONTENT_URI is built from this PATH, "anthem", not from Tables.ANTHEMS, so the last URI
         * segment differs from the table name "anthems".
         */
        public static final String PATH = "anthem";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH).build();

        /**
         * COUNTRY_ID is TEXT UNIQUE, so the table can hold at most one row per country id.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.ANTHEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + COUNTRY_ID + " TEXT UNIQUE, "
                + COUNTRY_NAME + " TEXT, "
                + ANTHEM_TITLE + " TEXT, "
                + ANTHEM_TEXT + " TEXT "
                + ")";
    }

    /**
     * Does not implement BaseColumns, and its table has no _ID column. Rows are told apart by the
     * TEXT UNIQUE ID or by SQLite's implicit rowid, and Android's CursorAdapter, which needs a
     * column named _id, finds none here under that name.
     */
    public static final class TeamHistories implements TeamHistoryColumns {
        public static final String PATH = "team_history";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.TEAM_HISTORY).build();

        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.TEAM_HISTORY + " ("
                + ID + " TEXT UNIQUE, "
                + NAME + " TEXT, "
                + SHORT_DESC + " TEXT "
                + ")";
    }

    public static final class Achievements implements AchievementsColumns, BaseColumns {
        /**
         * As with Anthems, the URI segment comes from PATH, "achievements", while the table is
         * Tables.ACHIEVEMENT, "achievement".
         */
        public static final String PATH = "achievements";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH).build();

        /**
         * TEAM_ID is plain TEXT with no UNIQUE or foreign key, so one team id can appear in any
         * number of rows. SEASON is stored as INTEGER.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.ACHIEVEMENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + TEAM_ID + " TEXT, "
                + COMPETITION + " TEXT, "
                + SEASON + " INTEGER, "
                + PLACE + " TEXT "
                + ")";
    }

    public static final class Players implements PlayersColumns, BaseColumns {
        public static final String PATH = "players";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.PLAYERS).build();

        /**
         * TYPE and NUMBER are INTEGER while POSITION is TEXT. TEAM_ID relates rows to teams only
         * by equal value, because no foreign key is declared.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.PLAYERS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + TYPE + " INTEGER, "
                + AGE + " INTEGER, "
                + CLUB + " TEXT, "
                + TEAM_ID + " TEXT, "
                + POSITION + " TEXT, "
                + NUMBER + " INTEGER, "
                + NAME + " TEXT "
                + ")";
    }

    public static final class MatchEvents implements MatchEventsColumns, BaseColumns {
        public static final String PATH = "match_events";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.MATCH_EVENTS).build();

        /**
         * MATCH_ID has the same INTEGER type as the match table's _ID. MINUTE and PENALTY_SIZE are
         * TEXT, so SQL compares them as strings: ORDER BY minute puts "10" before "9".
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.MATCH_EVENTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + MATCH_ID + " INTEGER, "
                + TEAM1 + " TEXT, "
                + TEAM2 + " TEXT, "
                + TYPE + " TEXT, "
                + TEAM_ID + " TEXT, "
                + MINUTE + " TEXT, "
                + PLAYER + " INTEGER, "
                + ASSIST1 + " INTEGER, "
                + ASSIST2 + " INTEGER, "
                + PERIOD + " INTEGER, "
                + STATUS + " INTEGER, "
                + SCORE + " TEXT, "
                + PENALTY_SIZE + " TEXT "
                + ")";
    }

    public static final class MatchStats implements MatchStatsColumns, BaseColumns {
        public static final String PATH = "match_stats";
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(Tables.MATCH_STATS).build();

        /**
         * Each row pairs a TYPE string with INTEGER HOME_VALUE and AWAY_VALUE for one MATCH_ID.
         * Nothing in the schema stops two rows from having the same MATCH_ID and TYPE.
         */
        static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS "
                + Tables.MATCH_STATS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + MATCH_ID + " INTEGER, "
                + HOME_VALUE + " INTEGER, "
                + AWAY_VALUE + " INTEGER, "
                + TYPE + " TEXT "
                + ")";

    }
}
