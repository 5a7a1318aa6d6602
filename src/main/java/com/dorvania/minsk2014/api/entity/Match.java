/*
 * Represents one scheduled match with its teams, score, stage code, arena code and status. It
 * moves between a cursor row, `ContentValues` and a `Parcel`. The stage and arena codes are
 * resolved elsewhere, for example through `Group.getGroup` and `Arena.getArena`. `getDayOfYear`
 * gives the UTC day number used to group matches by day.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvania.minsk2014.utils.CursorUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class Match implements Parcelable {
	public final int id;
	/**
	 * Epoch milliseconds, as `getDayOfYear` passes the value straight to `setTimeInMillis`.
	 */
	public final long utcTime;
	public final String team1;
	public final String team2;
	public final String score;
	public final String groupId;
	public final String arenaId;
	/**
	 * Expected to be one of the `STATUS_*` constants below. Nothing here enforces that.
	 */
	public final int status;

	public static final int STATUS_NOT_STARTED = 0;
	public static final int STATUS_LIVE = 1;
	public static final int STATUS_FINISHED = 2;

	public Match(int id, long utcTime, String team1, String team2, String score, String groupId, String arenaId,
			int status) {
		this.id = id;
		this.utcTime = utcTime;
		this.team1 = team1;
		this.team2 = team2;
		this.score = score;
		this.groupId = groupId;
		this.arenaId = arenaId;
		this.status = status;
	}

	/**
	 * The column names differ from the field names: `arena` fills `arenaId` and `group_name` fills
	 * `groupId`. `toContentValues` writes the same names back.
	 */
	public Match(Cursor cursor) {
		id = CursorUtils.getInt(cursor, "_id");
		utcTime = CursorUtils.getLong(cursor, "utc_time");
		team1 = CursorUtils.getString(cursor, "team1");
		team2 = CursorUtils.getString(cursor, "team2");
		score = CursorUtils.getString(cursor, "score");
		arenaId = CursorUtils.getString(cursor, "arena");
		groupId = CursorUtils.getString(cursor, "group_name");
		status = CursorUtils.getInt(cursor, "status");
	}

	/**
	 * The read order (id, time, both teams, score, arena, group, status) must mirror
	 * `writeToParcel`. It differs from the field-based constructor, which takes `groupId` before
	 * `arenaId`.
	 */
	public Match(Parcel in) {
		id = in.readInt();
		utcTime = in.readLong();
		team1 = in.readString();
		team2 = in.readString();
		score = in.readString();
		arenaId = in.readString();
		groupId = in.readString();
		status = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(utcTime);
		dest.writeString(team1);
		dest.writeString(team2);
		dest.writeString(score);
		dest.writeString(arenaId);
		dest.writeString(groupId);
		dest.writeInt(status);
	}

	public static Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
		@Override
		public Match createFromParcel(Parcel source) {
			return new Match(source);
		}

		@Override
		public Match[] newArray(int size) {
			return new Match[size];
		}
	};

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("utc_time", utcTime);
		values.put("team1", team1);
		values.put("team2", team2);
		values.put("score", score);
		values.put("arena", arenaId);
		values.put("group_name", groupId);
		values.put("status", status);
		return values;
	}

	/**
	 * Computed in UTC, so an evening match in a later time zone can fall on the previous day. For
	 * example, `utcTime` 0 gives day 1. The result lines up with `CalendarDay.dayInTheYear`, so
	 * matches can be grouped by comparing against a `CalendarDay`.
	 */
	public int getDayOfYear() {
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(utcTime);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}
}
