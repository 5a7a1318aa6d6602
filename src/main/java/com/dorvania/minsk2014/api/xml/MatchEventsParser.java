/*
 * Turns a match report into operations for the match events and match stats tables. Each match
 * element sets the match id and both team ids used by the event and stat elements after it. It
 * also queues two deletes keyed by that id ahead of that match's inserts. Each event element is
 * read through MatchEvent.Builder, with extra attributes read only for goals, penalties and
 * shootouts, and each stat element becomes a MatchStat insert. The operations come back in
 * document order for the caller to apply.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.MatchEvent;
import com.dorvania.minsk2014.api.entity.MatchStat;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MatchEventsParser implements CommonParser {

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception {
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        int eventType = xpp.getEventType();
        // Stays 0, with null teams, for any event or stat that comes before the first match
        // element.
        int matchId = 0;
        String team1 = null;
        String team2 = null;
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String element = xpp.getName();
                    
                    // match
                    if (TextUtils.equals(element, Tags.MATCH)) {
                        // Unlike the other numbers here, the match id is required: a missing or
                        // non-numeric value throws and ends the parse.
                        matchId = Integer.parseInt(xpp.getAttributeValue(null, Attrs.ID));
                        team1 = xpp.getAttributeValue(null, Attrs.TEAM1);
                        team2 = xpp.getAttributeValue(null, Attrs.TEAM2);
                        
                        // удалим данные, которые сохранились в БД для этого матча ранее
                        list.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(HockeyContract.MatchEvents.CONTENT_URI, matchId)).build());
                        list.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(HockeyContract.MatchStats.CONTENT_URI, matchId)).build());
                    }
                    
                    // event
                    else if (TextUtils.equals(element, Tags.EVENT)) {
                        // Each event gets the id and teams of the match element read most
                        // recently.
                        MatchEvent.Builder event = new MatchEvent.Builder(matchId, team1, team2);
                        
                        String type = xpp.getAttributeValue(null, Attrs.TYPE);
                        event.setType(type);

                        event.setMinutes(xpp.getAttributeValue(null, Attrs.TIME));
                        // Numeric attributes go through parseInt below, so a missing player,
                        // period or status becomes -1 rather than failing.
                        event.setPlayer(parseInt(xpp, Attrs.PLAYER));
                        event.setPeriod(parseInt(xpp, Attrs.PERIOD));
                        event.setTeamId(xpp.getAttributeValue(null, Attrs.TEAM));
                        event.setStatus(parseInt(xpp, Attrs.STATUS));
                        
                        // Only these three types read extra attributes; for any other type
                        // setAssist1, setAssist2, setScore and setPenaltySize are not called.
                        if (TextUtils.equals(type, MatchEvent.TYPE_GOAL)) {
                            // goal
                            event.setAssist1(parseInt(xpp, Attrs.ASSIST1));
                            event.setAssist2(parseInt(xpp, Attrs.ASSIST2));
                            event.setScore(xpp.getAttributeValue(null, Attrs.SCORE));
                        }
                        else if (TextUtils.equals(type, MatchEvent.TYPE_PENALTY)) {
                            // penalty
                            event.setPenaltySize(xpp.getAttributeValue(null, Attrs.PENALTY));
                        }
                        else if (TextUtils.equals(type, MatchEvent.TYPE_SHOOTOUT)) {
                            // shootout
                            event.setScore(xpp.getAttributeValue(null, Attrs.SCORE));
                        }
                        
                        list.add(getOperation(event.build()));
                    }
                    
                    // stat
                    else if (TextUtils.equals(element, Tags.STAT)) {
                        int home = parseInt(xpp, Attrs.HOME);
                        int away = parseInt(xpp, Attrs.AWAY);
                        String type = xpp.getAttributeValue(null, Attrs.TYPE);
                        list.add(getOperation(new MatchStat(matchId, type, home, away)));
                    }
                    
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }

        return list;
    }
    
    /**
     * Reads an attribute as an int, returning -1 when it is missing or not a number. A missing
     * attribute gives null, Integer.parseInt throws, and the catch keeps the -1, while "7" gives
     * 7.
     */
    private int parseInt(XmlPullParser xpp, String attribute) {
        int value = -1;
        try {
            value = Integer.parseInt(xpp.getAttributeValue(null, attribute));            
        }
        catch (Exception e) {
        }
        return value;
    }
    
    /**
     * Each event becomes an insert at the base match events URI, without the appended id used by
     * the delete.
     */
    public ContentProviderOperation getOperation(MatchEvent event) {
        ContentValues cv = event.toContentValues();
        return ContentProviderOperation.newInsert(HockeyContract.MatchEvents.CONTENT_URI).withValues(cv).build();
    }
    
    public ContentProviderOperation getOperation(MatchStat stat) {
        ContentValues cv = stat.toContentValues();
        return ContentProviderOperation.newInsert(HockeyContract.MatchStats.CONTENT_URI).withValues(cv).build();
    }
    
    private interface Tags {
        String MATCH = "match";
        String EVENT = "event";
        String STAT = "stat";
    }
    
    private interface Attrs {
        String ID = "id";
        String TEAM1 = "team1";
        String TEAM2 = "team2";
        String TIME = "time";
        String PLAYER = "player";
        String TEAM = "team";
        String TYPE = "type";
        String PERIOD = "period";
        String STATUS = "status";
        String ASSIST1 = "assist1";
        String ASSIST2 = "assist2";
        String PENALTY = "penalty";
        String SCORE = "score";
        String HOME = "home";
        String AWAY = "away";
    }
}
