/*
 * Holds one per-match statistic, such as shots, goals, penalties or saves, with a home and an away
 * count. It is read from a cursor row or written as `ContentValues` under the same four column
 * names.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvania.minsk2014.utils.CursorUtils;

public class MatchStat {
	public final int matchId;
	public final String type;
	/**
	 * "Home" corresponds to the match's first team, matching how `MatchEvent.isHomeTeam` compares
	 * against `team1`.
	 */
	public final int homeValue;
	public final int awayValue;

	/**
	 * Expected values of `type`, letting one table hold several statistics per match, one row per
	 * match and type.
	 */
	public static final String TYPE_SHOTS = "shots";
	public static final String TYPE_GOALS = "goals";
	public static final String TYPE_PENALTY = "penalty";
	public static final String TYPE_SAVES = "saves";

	public MatchStat(int matchId, String type, int homeValue, int awayValue) {
		this.matchId = matchId;
		this.type = type;
		this.homeValue = homeValue;
		this.awayValue = awayValue;
	}

	/**
	 * Reads the cursor's current row by column name, so the caller positions the cursor first.
	 */
	public MatchStat(Cursor cursor) {
		matchId = CursorUtils.getInt(cursor, "match_id");
		type = CursorUtils.getString(cursor, "type");
		homeValue = CursorUtils.getInt(cursor, "home_value");
		awayValue = CursorUtils.getInt(cursor, "away_value");
	}

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("match_id", matchId);
		values.put("type", type);
		values.put("home_value", homeValue);
		values.put("away_value", awayValue);
		return values;
	}
}
