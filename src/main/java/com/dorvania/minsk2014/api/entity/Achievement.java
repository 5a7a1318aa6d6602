/*
 * Immutable record of a team's placing in one competition and season. It is built either from
 * arguments or from a database cursor row, and `toContentValues` turns it back into a row using
 * the same column names.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvania.minsk2014.utils.CursorUtils;

public class Achievement {
	public final String teamId;
	public final String competition;
	public final String place;
	public final int season;

	public Achievement(String teamId, String competition, String place, int season) {
		this.teamId = teamId;
		this.competition = competition;
		this.place = place;
		this.season = season;
	}

	/**
	 * Reads the row the cursor is currently positioned on, so the caller must move the cursor
	 * first. Columns are found by name, so `season` comes back through the int getter.
	 */
	public Achievement(Cursor cursor) {
		teamId = CursorUtils.getString(cursor, "team_id");
		competition = CursorUtils.getString(cursor, "competition");
		place = CursorUtils.getString(cursor, "place");
		season = CursorUtils.getInt(cursor, "season");
	}

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("team_id", teamId);
		values.put("competition", competition);
		values.put("season", season);
		values.put("place", place);
		return values;
	}
}
