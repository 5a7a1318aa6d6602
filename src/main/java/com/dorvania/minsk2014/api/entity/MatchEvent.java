/*
 * Stores one in-match event, such as a goal, penalty, period marker or shootout attempt. It is
 * tied to its match by `matchId` and keeps both team codes so it can tell which side it belongs
 * to. Events are either assembled step by step through `Builder` or read from a cursor row. They
 * are stored through `toContentValues` under the same column names.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorvania.minsk2014.utils.CursorUtils;

public class MatchEvent {
	public final int matchId;
	public final String team1;
	public final String team2;
	public final String type;
	public final String teamId;
	/**
	 * Kept as a string, stored and read under the column `minute`.
	 */
	public final String minutes;
	/**
	 * Player and assist ids are ints. When built through `Builder` without a value they are -1,
	 * which callers can treat as "none".
	 */
	public final int player;
	public final int assist1;
	public final int assist2;
	public final int period;
	public final String score;
	public final String penaltySize;
	public final int status;

	public static final String TYPE_GOAL = "goal";
	public static final String TYPE_PERIOD = "period";
	public static final String TYPE_SHOOTOUT = "shootout";
	public static final String TYPE_PENALTY = "pen";

	public MatchEvent(int matchId, String team1, String team2, String type, String teamId, String minutes, int player,
			int assist1, int assist2, int period, String score, String penaltySize, int status) {
		this.matchId = matchId;
		this.team1 = team1;
		this.team2 = team2;
		this.type = type;
		this.teamId = teamId;
		this.minutes = minutes;
		this.player = player;
		this.assist1 = assist1;
		this.assist2 = assist2;
		this.period = period;
		this.score = score;
		this.penaltySize = penaltySize;
		this.status = status;
	}

	/**
	 * Reads the current cursor row. The column order here does not matter because every column is
	 * looked up by name.
	 */
	public MatchEvent(Cursor cursor) {
		matchId = CursorUtils.getInt(cursor, "match_id");
		team1 = CursorUtils.getString(cursor, "team1");
		team2 = CursorUtils.getString(cursor, "team2");
		type = CursorUtils.getString(cursor, "type");
		teamId = CursorUtils.getString(cursor, "team_id");
		minutes = CursorUtils.getString(cursor, "minute");
		player = CursorUtils.getInt(cursor, "player");
		assist1 = CursorUtils.getInt(cursor, "assist1");
		assist2 = CursorUtils.getInt(cursor, "assist2");
		period = CursorUtils.getInt(cursor, "period");
		score = CursorUtils.getString(cursor, "score");
		penaltySize = CursorUtils.getString(cursor, "penalty_size");
		status = CursorUtils.getInt(cursor, "status");
	}

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("match_id", matchId);
		values.put("type", type);
		values.put("team1", team1);
		values.put("team2", team2);
		values.put("team_id", teamId);
		values.put("minute", minutes);
		values.put("player", player);
		values.put("assist1", assist1);
		values.put("assist2", assist2);
		values.put("period", period);
		values.put("score", score);
		values.put("penalty_size", penaltySize);
		values.put("status", status);
		return values;
	}

	/**
	 * `TextUtils.equals` tolerates null, so an event with a null type matches none of the `is*`
	 * checks instead of throwing.
	 */
	public boolean isGoal() {
		return TextUtils.equals(type, TYPE_GOAL);
	}

	public boolean isPenalty() {
		return TextUtils.equals(type, TYPE_PENALTY);
	}

	public boolean isPeriod() {
		return TextUtils.equals(type, TYPE_PERIOD);
	}

	public boolean isShootout() {
		return TextUtils.equals(type, TYPE_SHOOTOUT);
	}

	/**
	 * True when the scoring or penalised team is `team1`. Because `TextUtils.equals(null, null)`
	 * is true, an event with no `teamId` and a null `team1` also counts as home.
	 */
	public boolean isHomeTeam() {
		return TextUtils.equals(team1, teamId);
	}

	/**
	 * Mutable collector for a `MatchEvent` whose fields arrive one at a time. The match id and
	 * both teams are fixed at construction. Setters return void, so calls cannot be chained. Unset
	 * strings stay null, and unset period and status stay 0.
	 */
	public static class Builder {
		private int mMatchId;
		private String mType;
		private String mTeam1;
		private String mTeam2;
		private String mTeamId;
		private String mMinutes;
		/**
		 * Defaults to -1 rather than 0, so an event without a player or assist is distinct from
		 * player id 0.
		 */
		private int mPlayer = -1;
		private int mAssist1 = -1;
		private int mAssist2 = -1;
		private int mPeriod;
		private String mScore;
		private String mPenaltySize;
		private int mStatus;

		public Builder(int matchId, String team1, String team2) {
			mMatchId = matchId;
			mTeam1 = team1;
			mTeam2 = team2;
		}

		public void setType(String type) {
			mType = type;
		}

		public void setTeamId(String teamId) {
			mTeamId = teamId;
		}

		public void setMinutes(String minutes) {
			mMinutes = minutes;
		}

		public void setPlayer(int player) {
			mPlayer = player;
		}

		public void setAssist1(int assist1) {
			mAssist1 = assist1;
		}

		public void setAssist2(int assist2) {
			mAssist2 = assist2;
		}

		public void setPeriod(int period) {
			mPeriod = period;
		}

		public void setPenaltySize(String penaltySize) {
			mPenaltySize = penaltySize;
		}

		public void setScore(String score) {
			mScore = score;
		}

		public void setStatus(int status) {
			mStatus = status;
		}

		/**
		 * Can be called more than once. Each call creates a new event from the values set so far.
		 */
		public MatchEvent build() {
			return new MatchEvent(mMatchId, mTeam1, mTeam2, mType, mTeamId, mMinutes, mPlayer, mAssist1, mAssist2,
					mPeriod, mScore, mPenaltySize, mStatus);
		}
	}
}
