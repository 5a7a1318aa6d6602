/*
 * Exposes the app's SQLite tables through content URIs under one authority. A static UriMatcher
 * maps each URI pattern to an integer code, and each CRUD method switches on that code. onCreate
 * must run first, because it creates the database helper and the default preferences the other
 * methods use. Queries cover whole tables with the caller's selection, plus id or key lookups that
 * build their own selection; the places filter reads the selected categories from shared
 * preferences. Most inserts replace rows on conflict. Delete and update accept only some codes,
 * and any unmatched URI throws UnsupportedOperationException.
 */
package com.dorvania.minsk2014.api.db;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.minsk2014.api.PreferencesContract;

import java.util.HashSet;
import java.util.Set;

public class HockeyContentProvider extends ContentProvider {

    /**
     * Every pattern registered below lives under this authority, so a URI with another authority
     * matches nothing.
     */
    public static final String AUTHORITY = "com.dorvania.minsk2014";

    /**
     * match returns NO_MATCH for an unknown URI, which reaches the default branch of each switch
     * and throws.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each code only has to be distinct from the others; the switch in each CRUD method dispatches
     * on it.
     */
    private static final int CODE_RANKING = 100;
    private static final int CODE_MATCHES = 200;
    private static final int CODE_PLACES = 300;
    private static final int CODE_PLACES_FILTER = 301;
    private static final int CODE_PLACES_CATEGORY = 302;

    private static final int CODE_PLACE_ID = 303;
    private static final int CODE_SUBWAY = 400;
    private static final int CODE_SUBWAY_ID = 401;

    private static final int CODE_ANTHEM = 500;
    private static final int CODE_ANTHEM_ID = 501;

    private static final int CODE_TEAM_HISTORY = 600;
    private static final int CODE_TEAM_HISTORY_ID = 601;

    private static final int CODE_TEAM_ACHIEVEMENT = 700;
    private static final int CODE_TEAM_ACHIEVEMENT_ID = 701;

    private static final int CODE_PLAYER = 800;
    private static final int CODE_PLAYER_ID = 801;

    private static final int CODE_MATCH_EVENTS = 900;
    private static final int CODE_MATCH_EVENTS_ID = 901;

    private static final int CODE_MATCH_STATS = 1000;
    private static final int CODE_MATCH_STATS_ID = 10001;

    static {
        sUriMatcher.addURI(AUTHORITY, "rankings", CODE_RANKING);
        sUriMatcher.addURI(AUTHORITY, "match", CODE_MATCHES);

        sUriMatcher.addURI(AUTHORITY, "places", CODE_PLACES);
        sUriMatcher.addURI(AUTHORITY, "places/filter", CODE_PLACES_FILTER);
        sUriMatcher.addURI(AUTHORITY, "places/category/*", CODE_PLACES_CATEGORY);
        sUriMatcher.addURI(AUTHORITY, "places/#", CODE_PLACE_ID);

        sUriMatcher.addURI(AUTHORITY, "subway", CODE_SUBWAY);
        sUriMatcher.addURI(AUTHORITY, "subway/#", CODE_SUBWAY_ID);
        sUriMatcher.addURI(AUTHORITY, "anthem", CODE_ANTHEM);
        sUriMatcher.addURI(AUTHORITY, "anthem/*", CODE_ANTHEM_ID);
        sUriMatcher.addURI(AUTHORITY, "team_history", CODE_TEAM_HISTORY);
        sUriMatcher.addURI(AUTHORITY, "team_history/*", CODE_TEAM_HISTORY_ID);
        sUriMatcher.addURI(AUTHORITY, "achievements", CODE_TEAM_ACHIEVEMENT);
        sUriMatcher.addURI(AUTHORITY, "achievements/*", CODE_TEAM_ACHIEVEMENT_ID);

        sUriMatcher.addURI(AUTHORITY, "players", CODE_PLAYER);
        sUriMatcher.addURI(AUTHORITY, "players/*", CODE_PLAYER_ID);

        sUriMatcher.addURI(AUTHORITY, "match_events", CODE_MATCH_EVENTS);
        sUriMatcher.addURI(AUTHORITY, "match_events/#", CODE_MATCH_EVENTS_ID);

        sUriMatcher.addURI(AUTHORITY, "match_stats", CODE_MATCH_STATS);
        sUriMatcher.addURI(AUTHORITY, "match_stats/#", CODE_MATCH_STATS_ID);
    }

    /**
     * Created in onCreate and used by every CRUD method to open the database.
     */
    private HockeyDbHelper mDbHelper;
    /**
     * Read only by the places filter query, which takes the selected category ids from it.
     */
    private SharedPreferences mPrefs;

    public HockeyContentProvider() {
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new HockeyDbHelper(getContext());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Returning true tells the system that the provider loaded.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Table-level codes pass the caller's selection and arguments straight to SQLite. A null
        // selection deletes every row of that table.
        switch (sUriMatcher.match(uri)) {
            case CODE_PLACES: {
                deleted = db.delete("places", selection, selectionArgs);
                break;
            }
            case CODE_PLAYER: {
                deleted = db.delete("players", selection, selectionArgs);
                break;
            }
            case CODE_TEAM_HISTORY: {
                deleted = db.delete("team_history", selection, selectionArgs);
                break;
            }
            case CODE_TEAM_ACHIEVEMENT: {
                deleted = db.delete("achievement", selection, selectionArgs);
                break;
            }

            // For per-match URIs the number in the last segment replaces the caller's selection
            // and arguments. For example, match_events/7 deletes every row with match_id = 7. The
            // "#" pattern ensures that segment parses as a long.
            case CODE_MATCH_EVENTS_ID: {
                long idMatch = ContentUris.parseId(uri);
                deleted = db.delete("match_events",
                        "match_id = " + idMatch, null);
                break;
            }

            case CODE_MATCH_STATS_ID: {
                long idMatch = ContentUris.parseId(uri);
                deleted = db.delete("match_stats",
                        "match_id = " + idMatch, null);
                break;
            }
            default: {
                throw new UnsupportedOperationException("No match uri to delete: " + uri);
            }
        }

        // The number of rows removed, which comes from SQLiteDatabase.delete.
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        throw null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = null;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // If no database is returned, the method returns null without checking the URI.
        if (db != null) {
            long id;
            // With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint is
            // removed and the new values are inserted. Reloading the same data therefore
            // overwrites rows instead of failing.
            switch (sUriMatcher.match(uri)) {
                case CODE_RANKING: {
                    id = db.insertWithOnConflict("rankings", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_MATCHES: {
                    id = db.insertWithOnConflict("match", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_PLACES: {
                    id = db.insertWithOnConflict("places", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_SUBWAY: {
                    id = db.insertWithOnConflict("subway", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_ANTHEM: {
                    id = db.insertWithOnConflict("anthems", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_TEAM_HISTORY: {
                    id = db.insertWithOnConflict("team_history", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_TEAM_ACHIEVEMENT: {
                    id = db.insertWithOnConflict("achievement", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case CODE_PLAYER: {
                    id = db.insertWithOnConflict("players", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }

                // Match events and stats use plain insert, so a constraint conflict makes insert
                // return -1 instead of replacing a row.
                case CODE_MATCH_EVENTS: {
                    id = db.insert("match_events", null, values);
                    break;
                }

                case CODE_MATCH_STATS: {
                    id = db.insert("match_stats", null, values);
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("No match uri to insert: " + uri);
                }
            }

            // The new row id is appended to the request URI. For example, row 12 inserted through
            // places gives places/12, and a failed insert gives places/-1.
            inserted = ContentUris.withAppendedId(uri, id);
        }

        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // If no database is returned, the method returns null without matching the URI.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        if (db == null) {
             cursor = null;
        } else {
            switch (sUriMatcher.match(uri)) {
                case CODE_RANKING: {
                    cursor = db.query("rankings", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_MATCHES: {
                    cursor = db.query("match", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_PLACES: {
                    cursor = db.query("places", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // Builds one placeholder per stored category id and binds the ids as arguments.
                // For example, three ids give "category IN (?, ?, ?)".
                case CODE_PLACES_FILTER: {
                    // An empty set is the default when the preference has never been saved.
                    Set<String> categoryIds = mPrefs.getStringSet(PreferencesContract.PREF_SELECT_CATEGORY, new HashSet<String>());
                    StringBuilder selectionBuilder = new StringBuilder()
                            .append("category")
                            .append(" IN (");

                    int size = categoryIds.size();
                    for (int i = 0; i < size; i++) {
                        selectionBuilder.append("?");
                        if (i < size - 1) {
                            selectionBuilder.append(", ");
                        }
                    }

                    selectionBuilder.append(")");

                    cursor = db.query("places", projection,
                            selectionBuilder.toString(), categoryIds.toArray(new String[size]),
                            null, null, sortOrder);
                    break;
                }
                // The last path segment is the category key, and the optional "query" parameter is
                // the search text. For example, places/category/5?query=bar selects category LIKE
                // '5' AND name LIKE '%bar%'. A key without wildcards matches the whole category
                // value.
                case CODE_PLACES_CATEGORY: {
                    String findFor = uri.getQueryParameter(SearchManager.QUERY);
                    String key = uri.getLastPathSegment();//category id
                    if (TextUtils.isEmpty(findFor)) {
                        String select = "category LIKE ?";
                        cursor = db.query("places", projection,
                                select, new String[] {key}, null, null, sortOrder);
                    } else {
                        String select = "category LIKE ? AND name LIKE ?";
                        cursor = db.query("places", projection,
                                select, new String[] {key, "%" + findFor + "%"}, null, null, sortOrder);
                        Log.i("zzz", "cursor count: " + cursor.getCount());
                    }
                    break;
                }
                // Single-row lookups ignore the caller's selection and sort order and select by
                // _id from the path.
                case CODE_PLACE_ID: {
                    long idPlace = ContentUris.parseId(uri);
                    String place_select = "_id = " + idPlace;

                    cursor = db.query("places", projection, place_select, null,
                            null, null, null);
                    break;
                }
                case CODE_SUBWAY: {
                    cursor = db.query("subway", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                case CODE_SUBWAY_ID: {
                    long idSubway = ContentUris.parseId(uri);
                    String subway_select = "_id = " + idSubway;

                    cursor = db.query("subway", projection, subway_select, null,
                            null, null, null);
                    break;
                }
                case CODE_ANTHEM: {
                    cursor = db.query("anthems", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                // The last segment is matched against country_id, not against _id.
                case CODE_ANTHEM_ID: {
                    String anthemTeamId = uri.getLastPathSegment();

                    cursor = db.query("anthems", projection,
                            "country_id = ? ", new String[] {anthemTeamId}, null, null, null);
                    break;
                }
                // The key is bound as an argument against the id column, and the caller's
                // selection is ignored.
                case CODE_TEAM_HISTORY_ID: {
                    String subTeamHistoryKey = uri.getLastPathSegment();
                    String team_select = "id = ?";

                    cursor = db.query("team_history", projection, team_select,
                            new String[] {subTeamHistoryKey}, null, null, null);
                    break;
                }
                // The last segment is a team id. The result is that team's players, ordered by the
                // caller's sortOrder.
                case CODE_PLAYER_ID: {
                    String teamId = uri.getLastPathSegment();
                    StringBuilder builder = new StringBuilder()
                            .append("team_id")
                            .append(" = ?");

                    cursor = db.query("players", projection,
                            builder.toString(), new String[] {teamId}, null, null, sortOrder);
                    break;
                }

                // Returns every event of the match whose numeric id ends the URI, in the table's
                // own order.
                case CODE_MATCH_EVENTS_ID: {
                    long idMatch = ContentUris.parseId(uri);
                    StringBuilder builder = new StringBuilder()
                            .append("match_id")
                            .append(" = ")
                            .append(idMatch);

                    cursor = db.query("match_events", projection,
                            builder.toString(), null, null, null, null);
                    break;
                }

                case CODE_MATCH_STATS_ID: {
                    long idMatch = ContentUris.parseId(uri);
                    StringBuilder builder = new StringBuilder()
                            .append("match_id")
                            .append(" = ")
                            .append(idMatch);

                    cursor = db.query("match_stats", projection,
                            builder.toString(), null, null, null, null);
                    break;
                }
                // Codes without a case here, such as team_history, achievements, players,
                // match_events and match_stats without a key, throw even though other methods
                // accept them.
                default: {
                    throw new UnsupportedOperationException("No match uri for query: " + uri);
                }
            }

            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);//this will subscribe to update uri changes
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated;
        // Only the places table can be updated. The caller's selection chooses the rows, and the
        // returned count is the number of rows changed.
        switch (sUriMatcher.match(uri)) {
            case CODE_PLACES: {
                // Unlike delete and insert, the database is opened only after the URI has matched.
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                updated = db.update("places", values, selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("No match uri for update: " + uri);
            }
        }
        return updated;
    }
}
