/*
 * Turns a standings table into inserts for the rankings table, one per team element. All values
 * come from the team element's attributes. The id and group stay strings and the eleven counts are
 * parsed as ints, then passed to Ranking in a fixed order. Other elements and text are skipped,
 * and the operations come back in document order.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Ranking;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RankingsParser implements CommonParser {

    @Override
    public ArrayList<ContentProviderOperation> parse(XmlPullParser xpp) throws Exception {
        int eventType = xpp.getEventType();
        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Declared outside the loop but assigned fresh for each team, so no value carries over
        // between teams.
        String element;
        String id;
        String group;
        int position;
        int games;
        int points;
        int win;
        int winOt;
        int winDto;
        int lose;
        int loseOt;
        int loseDto;
        int score;
        int missed;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    element = xpp.getName();
                    if (TextUtils.equals(element, Tags.TEAM)) {
                        id = xpp.getAttributeValue(null, Attrs.ID);
                        group = xpp.getAttributeValue(null, Attrs.GROUP);
                        // Every count is required: one missing or non-numeric attribute throws
                        // NumberFormatException, so parse ends and none of the operations built so
                        // far are returned.
                        position = Integer.parseInt(xpp.getAttributeValue(null, Attrs.POSITION));
                        games = Integer.parseInt(xpp.getAttributeValue(null, Attrs.GAMES));
                        points = Integer.parseInt(xpp.getAttributeValue(null, Attrs.POINTS));
                        win = Integer.parseInt(xpp.getAttributeValue(null, Attrs.WIN));
                        winOt = Integer.parseInt(xpp.getAttributeValue(null, Attrs.WIN_OT));
                        // The win_pen attribute fills winDto, and lose_pen below fills loseDto.
                        winDto = Integer.parseInt(xpp.getAttributeValue(null, Attrs.WIN_PEN));
                        lose = Integer.parseInt(xpp.getAttributeValue(null, Attrs.LOSE));
                        loseOt = Integer.parseInt(xpp.getAttributeValue(null, Attrs.LOSE_OT));
                        loseDto = Integer.parseInt(xpp.getAttributeValue(null, Attrs.LOSE_PEN));
                        score = Integer.parseInt(xpp.getAttributeValue(null, Attrs.SCORE));
                        missed = Integer.parseInt(xpp.getAttributeValue(null, Attrs.MISSED));
                        // Argument order must match Ranking's constructor: position, games,
                        // points, then the three win counts, the three loss counts, score and
                        // missed.
                        Ranking r = new Ranking(id, group, position, games, points, win, winOt, winDto, lose, loseOt,
                                loseDto, score, missed);
                        list.add(getOperation(r));
                    }
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        
        return list;
    }

    private ContentProviderOperation getOperation(Ranking r) {
        ContentValues cv = r.toContentValues();
        // Rows are only inserted here; no existing standings are removed first.
        return ContentProviderOperation.newInsert(HockeyContract.Rankings.CONTENT_URI).withValues(cv).build();
    }
    
    private interface Tags {
        String TEAM = "team";
    }

    private interface Attrs {
        String ID = "id";
        String GROUP = "group";
        String POSITION = "pos";
        String GAMES = "games";
        String POINTS = "points";
        String WIN = "win";
        String WIN_OT = "win_ot";
        String WIN_PEN = "win_pen";
        String LOSE = "lose";
        String LOSE_OT = "lose_ot";
        String LOSE_PEN = "lose_pen";
        String SCORE = "score";
        String MISSED = "missed";
    }
}
