/*
 * Holds one team's line in a group standings table and converts it to and from a database row.
 * toContentValues writes the same column names that the Cursor constructor reads. The team id
 * lives in a column named "id".
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvania.minsk2014.utils.CursorUtils;

public class Ranking {
	
	public final String teamId;
	public final String groupName;
	public final int position;
	public final int games;
	public final int points;
	public final int win;
	public final int winOt;
	public final int winPen;
	public final int lose;
	public final int loseOt;
	public final int losePen;
	public final int score;
	public final int missed;

	/**
	 * The parameters run lose, loseOt, losePen, while the body assigns losePen before loseOt.
	 * Callers must follow the parameter order, not the order of assignment.
	 */
	public Ranking(String teamId, String groupName, int position, int games, int points, int win, int winOt, int winPen, int lose, int loseOt, int losePen, int score, int missed) {
		this.teamId = teamId;
		this.groupName = groupName;
		this.position = position;
		this.games = games;
		this.points = points;
		this.win = win;
		this.winOt = winOt;
		this.winPen = winPen;
		this.lose = lose;
		this.losePen = losePen;
		this.loseOt = loseOt;
		this.score = score;
		this.missed = missed;
	}

	/**
	 * Each column name here matches a key that toContentValues writes, so a saved Ranking reads
	 * back with the same values. Nothing here checks that wins and losses add up to games or
	 * points.
	 */
	public Ranking(Cursor cursor) {
		teamId = CursorUtils.getString(cursor, "id");
		groupName = CursorUtils.getString(cursor, "group_name");
		position = CursorUtils.getInt(cursor, "position");
		games = CursorUtils.getInt(cursor, "games");
		points = CursorUtils.getInt(cursor, "points");
		win = CursorUtils.getInt(cursor, "win");
		winOt = CursorUtils.getInt(cursor, "win_ot");
		winPen = CursorUtils.getInt(cursor, "win_pen");
		lose = CursorUtils.getInt(cursor, "lose");
		loseOt = CursorUtils.getInt(cursor, "lose_ot");
		losePen = CursorUtils.getInt(cursor, "lose_pen");
		score = CursorUtils.getInt(cursor, "score");
		missed = CursorUtils.getInt(cursor, "missed");
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", teamId);
		cv.put("group_name", groupName);
		cv.put("position", position);
		cv.put("games", games);
		cv.put("points", points);
		cv.put("win", win);
		cv.put("win_ot", winOt);
		cv.put("win_pen", winPen);
		cv.put("lose", lose);
		cv.put("lose_ot", loseOt);
		cv.put("lose_pen", losePen);
		cv.put("score", score);
		cv.put("missed", missed);
		return cv;
	}

	
}
