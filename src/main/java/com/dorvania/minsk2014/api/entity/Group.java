/*
 * Resolves short stage codes from match data into display name resources. It exposes one shared
 * `Group` per stage, keyed in a static map filled when the class loads.
 */
package com.dorvania.minsk2014.api.entity;

import com.dorvania.minsk2014.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group {
	public final int groupNameId;

	public static final String KEY_GROUP_A = "a";
	public static final String KEY_GROUP_B = "b";
	/**
	 * These codes are the map keys `getGroup` accepts. Spellings such as `"qf"` and `"hf"` must
	 * match the incoming data exactly.
	 */
	public static final String KEY_QUATER_FINAL = "qf";
	public static final String KEY_HALF_FINAL = "hf";
	public static final String KEY_3RD_PLACE = "3rd";
	public static final String KEY_FINAL = "fin";

	public static final Group GROUP_A = new Group(R.string.group_a);
	public static final Group GROUP_B = new Group(R.string.group_b);
	public static final Group QUATER_FINAL = new Group(R.string.quater_final);
	public static final Group SEMI_FINAL = new Group(R.string.semi_final);
	public static final Group MATCH_3RD_PLACE = new Group(R.string.match_3rd_place);
	public static final Group MATCH_FINAL = new Group(R.string.match_final);

	private static Map<String, Group> mGroupMaps = new HashMap<String, Group>();

	static {
		mGroupMaps.put(KEY_GROUP_A, GROUP_A);
		mGroupMaps.put(KEY_GROUP_B, GROUP_B);
		mGroupMaps.put(KEY_QUATER_FINAL, QUATER_FINAL);
		// The `"hf"` code resolves to the `SEMI_FINAL` instance.
		mGroupMaps.put(KEY_HALF_FINAL, SEMI_FINAL);
		mGroupMaps.put(KEY_3RD_PLACE, MATCH_3RD_PLACE);
		mGroupMaps.put(KEY_FINAL, MATCH_FINAL);
	}

	public Group(int groupNameId) {
		this.groupNameId = groupNameId;
	}

	/**
	 * Builds a new list on each call, containing only the two group stages in order A then B.
	 * Playoff stages are not included.
	 */
	public static List<Group> getGroups() {
		List<Group> result = new ArrayList<Group>();
		result.add(GROUP_A);
		result.add(GROUP_B);
		return result;
	}

	public static Group getGroup(String groupCode) {
		// Returns null for an unknown or null code.
		return mGroupMaps.get(groupCode);
	}
}
