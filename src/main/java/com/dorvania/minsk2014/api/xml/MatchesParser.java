/*
 * Turns a schedule of match elements into inserts for the matches table. Each match element is
 * read entirely from its attributes. Its time text is converted to epoch milliseconds with one
 * shared SimpleDateFormat, and a Match is built and queued at once. The list comes back in
 * document order.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Match;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class MatchesParser implements CommonParser {
    
    /**
     * The pattern is day.month.two-digit year, then the hour in the 1–24 range (kk), minutes and a
     * time zone name; the zone in the text sets the instant, so the stored millis do not depend on
     * the device zone.
     */
    private SimpleDateFormat mTimeFormat;
    
    public MatchesParser() {
        mTimeFormat = new SimpleDateFormat("dd.MM.yy kk:mm zzz");        
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception {
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        int id;
        long time;
        String group;
        String arena;
        int status;
        String team1;
        String team2;
        String score;
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String token = xpp.getName();
                    if (TextUtils.equals(token, Tags.MATCH)) {
                        // Id and status are required: if either is missing or non-numeric,
                        // Integer.parseInt throws and the parse stops.
                        id = Integer.parseInt(xpp.getAttributeValue(null, Attrs.ID));
                        String timeText = xpp.getAttributeValue(null, Attrs.UTC_TIME);
                        Date matchTime = null;
                        try {
                            matchTime = mTimeFormat.parse(timeText);
                        } catch (ParseException e) {
                            // Text that doesn't match the pattern stores the time of parsing
                            // instead of failing the match.
                            matchTime = new Date();
                        }
                        
                        // Milliseconds since the epoch, the form passed to Match for its time.
                        time = matchTime.getTime();
                        group = xpp.getAttributeValue(null, Attrs.GROUP);
                        arena = xpp.getAttributeValue(null, Attrs.ARENA);
                        status = Integer.parseInt(xpp.getAttributeValue(null, Attrs.STATUS));
                        team1 = xpp.getAttributeValue(null, Attrs.TEAM1);
                        team2 = xpp.getAttributeValue(null, Attrs.TEAM2);
                        // Score is kept as the raw attribute string and is null when the attribute
                        // is absent.
                        score = xpp.getAttributeValue(null, Attrs.SCORE);
                        Match match = new Match(id, time, team1, team2, score, group, arena, status);
                        list.add(getOperation(match));
                    }
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }

    private ContentProviderOperation getOperation(Match match) {
        ContentValues cv = match.toContentValues();
        return ContentProviderOperation.newInsert(HockeyContract.Matches.CONTENT_URI).withValues(cv).build();
    }

    private interface Tags {
        String MATCH = "match";
    }
    
    private interface Attrs {
        String ID = "id";
        String UTC_TIME = "time";
        String GROUP = "group";
        String ARENA = "arena";
        String STATUS = "status";
        String TEAM1 = "team1";
        String TEAM2 = "team2";
        String SCORE = "score";
    }
}
