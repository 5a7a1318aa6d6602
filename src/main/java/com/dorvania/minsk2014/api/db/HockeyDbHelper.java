/*
 * Opens the hockey.db SQLite file through SQLiteOpenHelper. It creates all ten tables from the
 * HockeyContract SQL_CREATE strings when the database is first made, and rebuilds them empty
 * whenever the stored version is lower than VERSION_CODE.
 */
package com.dorvania.minsk2014.api.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HockeyDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hockey.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database, which discards every stored row.
     */
    private static final int VERSION_CODE = 12;

    private static final String DROP_PREFIX = "DROP TABLE IF EXISTS ";

    private Context mContext;

    public HockeyDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION_CODE);
        mContext = context;
    }

    /**
     * No table declares a foreign key, so the order of these statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HockeyContract.Rankings.SQL_CREATE);
        db.execSQL(HockeyContract.Matches.SQL_CREATE);
        db.execSQL(HockeyContract.Places.SQL_CREATE);
        db.execSQL(HockeyContract.Subways.SQL_CREATE);
        db.execSQL(HockeyContract.Anthems.SQL_CREATE);
        db.execSQL(HockeyContract.TeamHistories.SQL_CREATE);
        db.execSQL(HockeyContract.Achievements.SQL_CREATE);
        db.execSQL(HockeyContract.Players.SQL_CREATE);
        db.execSQL(HockeyContract.MatchEvents.SQL_CREATE);
        db.execSQL(HockeyContract.MatchStats.SQL_CREATE);
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade drops all ten tables and recreates them
     * empty through onCreate. A table added to onCreate without a matching DROP here would keep
     * its old schema across upgrades, because its CREATE uses IF NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.ANTHEMS );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.SUBWAY );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.MATCH );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.PLACES );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.RANKINGS );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.TEAM_HISTORY );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.ACHIEVEMENT );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.PLAYERS );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.MATCH_EVENTS );
        db.execSQL( DROP_PREFIX + HockeyContract.Tables.MATCH_STATS );
        onCreate(db);
    }
}
