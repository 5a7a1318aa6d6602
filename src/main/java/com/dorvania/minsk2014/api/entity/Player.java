/*
 * Holds one player of a team and converts it to and from a database row, using the same column
 * names in both directions. type is meant to hold one of the TYPE_ constants.
 */
package com.dorvania.minsk2014.api.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvania.minsk2014.utils.CursorUtils;

public class Player {
	
	public static final int TYPE_GOALTENDER = 0;
	public static final int TYPE_DEFENCEMAN = 1;
	public static final int TYPE_FORWARD 	= 2;

	public final String teamId;
	public final String position;
	public final String name;
	public final int number;
	public final int type;
	public final int age;
	public final String club;
	
	
	public Player(String teamId, String position, String name, int number, int type, int age, String club) {
		this.teamId = teamId;
		this.position = position;
		this.name = name;
		this.number = number;
		this.type = type;
		this.age = age;
		this.club = club;
	}
	
	public Player(Cursor cursor) {
		teamId = CursorUtils.getString(cursor, "team_id");
		position = CursorUtils.getString(cursor, "position");
		name = CursorUtils.getString(cursor, "name");
		number = CursorUtils.getInt(cursor, "number");
		// Only type is read with an extra argument, -1, which matches none of the TYPE_ constants.
		type = CursorUtils.getInt(cursor, "type", -1);
		age = CursorUtils.getInt(cursor, "age");
		club = CursorUtils.getString(cursor, "club");
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("team_id", teamId);
		cv.put("position", position);
		cv.put("number", number);
		cv.put("name", name);
		cv.put("age", age);
		cv.put("type", type);
		cv.put("club", club);
		return cv;
	}
}
