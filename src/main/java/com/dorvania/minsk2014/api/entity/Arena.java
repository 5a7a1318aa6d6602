/*
 * Resolves a short arena code into a display name resource and a logo resource, using a fixed
 * lookup table filled once when the class loads.
 */
package com.dorvania.minsk2014.api.entity;

import com.dorvania.minsk2014.R;

import java.util.HashMap;
import java.util.Map;

public class Arena {
	public final int arenaNameId;
	public final int logoId;

	private static final String KEY_M = "m";
	private static final String KEY_C = "c";

	/**
	 * Holds one shared instance per known code, `"c"` and `"m"`. Any other code, or null, makes
	 * `getArena` return null, so callers must check before using the fields.
	 */
	private static Map<String, Arena> mArenaMap = new HashMap<>();
	static {
		mArenaMap.put(KEY_C, new Arena(R.string.arena_chizhovka, R.drawable.chizovkaarena));
		mArenaMap.put(KEY_M, new Arena(R.string.arena_minsk, R.drawable.minskarena));
	}

	public Arena(int arenaNameId, int logoId) {
		this.arenaNameId = arenaNameId;
		this.logoId = logoId;
	}

	public static Arena getArena(String arenaId) {
		return mArenaMap.get(arenaId);
	}
}
