/*
 * Turns a team-history XML feed into a content-provider batch that replaces the stored team
 * histories, achievements and players. parse walks the pull-parser events once. It keeps the
 * current team id and the latest text values in local variables. Each getOperation overload wraps
 * one entity's ContentValues in an insert for that entity's table. The batch starts with three
 * table-wide deletes, so applying it in order swaps the old data for the new.
 */
package com.dorvania.minsk2014.api.xml;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Achievement;
import com.dorvania.minsk2014.api.entity.Player;
import com.dorvania.minsk2014.api.entity.TeamHistory;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TeamHistoryParser implements CommonParser {

	private interface Tags {
		String TEAM = "team";
		String SHORT_DESC = "short_desc";
		String PLAYER = "player";
		String ACHIEVEMENT = "achievement";
	}

	private interface Attrs {
		String ID = "id";
		String NAME = "name";
		String COMPETITION = "competition";
		String POSITION = "position";
		String CLUB = "club";
		String TYPE = "type";
		String PLACE = "place";
		String YEAR = "year";
		String AGE = "age";
		String NUMBER = "number";
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(XmlPullParser parser) throws Exception {
		int event = parser.getEventType();
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		// The deletes come first so the inserts that follow land in emptied tables; putting them
		// later would wipe the fresh rows.
		operations.add(ContentProviderOperation.newDelete(HockeyContract.TeamHistories.CONTENT_URI).build());
		operations.add(ContentProviderOperation.newDelete(HockeyContract.Achievements.CONTENT_URI).build());
		operations.add(ContentProviderOperation.newDelete(HockeyContract.Players.CONTENT_URI).build());
		// These locals carry state across events: countryId from the enclosing team is stamped on
		// every achievement and player, and shortDesc and playerName hold the last text seen
		// inside their tags.
		String competition = null;
		String place = null;
		int year = 0;
		String countryId = null;
		String countryName = null;
		String shortDesc = null;
		String tag = null;
		String playerName = null;
		String position = null;
		int number = 0;
		int type = -1;
		int age = -1;
		String club = null;

		while (event != XmlPullParser.END_DOCUMENT) {
			String value = null;

			switch (event) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (TextUtils.equals(tag, Tags.TEAM)) {
						countryId = parser.getAttributeValue(null, Attrs.ID);
						countryName = parser.getAttributeValue(null, Attrs.NAME);
					} else if (TextUtils.equals(tag, Tags.ACHIEVEMENT)) {
						competition = parser.getAttributeValue(null, Attrs.COMPETITION);
						place = parser.getAttributeValue(null, Attrs.PLACE);
						// A missing or non-numeric year throws NumberFormatException and ends the
						// whole parse, unlike the player attributes below, which fall back to
						// defaults.
						year = Integer.parseInt(parser.getAttributeValue(null, Attrs.YEAR));

						// An achievement is inserted at its start tag, so it comes before its team
						// row, which waits for the team's end tag.
						operations.add(getOperation(new Achievement(countryId, competition, place, year)));
					} else if (TextUtils.equals(tag, Tags.PLAYER)) {
						// When an attribute is absent or not a number, the defaults are number 0,
						// type -1 and age 0.
						number = 0;
						try {
							number = Integer.parseInt(parser.getAttributeValue(null, Attrs.NUMBER));
						} catch (Exception e) {
						}
						position = parser.getAttributeValue(null, Attrs.POSITION);
						club = parser.getAttributeValue(null, Attrs.CLUB);
						type = -1;
						try {
							type = Integer.parseInt(parser.getAttributeValue(null, Attrs.TYPE));
						} catch (Exception e) {
						}
						age = 0;
						try {
							age = Integer.parseInt(parser.getAttributeValue(null, Attrs.AGE));
						} catch (Exception e) {
						}
					}
					break;

				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (TextUtils.equals(tag, Tags.TEAM)) {
						// The team row is built only at the closing tag so the short_desc read
						// inside the team is included. For team, short_desc, achievement, player,
						// the inserts come out as achievement, player, team.
						operations.add(getOperation(new TeamHistory(countryId, countryName, shortDesc)));
					} else if (TextUtils.equals(tag, Tags.PLAYER)) {
						operations.add(getOperation(new Player(countryId, position, playerName, number, type, age, club)));
					}
					// Clearing tag stops whitespace or text after a closing tag from being taken
					// as the description or a player name.
					tag = null;
					break;

				case XmlPullParser.TEXT:
					// Text is matched against the innermost open tag, so a player's name is the
					// text directly inside the player element.
					value = parser.getText().trim();
					if (TextUtils.equals(tag, Tags.SHORT_DESC)) {
						shortDesc = value;
					} else if (TextUtils.equals(tag, Tags.PLAYER)) {
						playerName = value;
					}
					break;

				default:
					break;
			}

			event = parser.next();
		}
		return operations;
	}

	/**
	 * Each overload maps one entity to an insert on its own table, using the entity's
	 * toContentValues.
	 */
	public ContentProviderOperation getOperation(Achievement achievement) {
		return ContentProviderOperation.newInsert(HockeyContract.Achievements.CONTENT_URI)
				.withValues(achievement.toContentValues()).build();
	}

	public ContentProviderOperation getOperation(Player player) {
		return ContentProviderOperation.newInsert(HockeyContract.Players.CONTENT_URI)
				.withValues(player.toContentValues()).build();
	}

	public ContentProviderOperation getOperation(TeamHistory teamHistory) {
		return ContentProviderOperation.newInsert(HockeyContract.TeamHistories.CONTENT_URI)
				.withValues(teamHistory.toContentValues()).build();
	}

}
