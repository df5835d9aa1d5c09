/*
 * Persists a time counter for a single level id, with getters and setters routed through the
 * realmGet$ and realmSet$ accessors.
 */
package com.veldadex.euclidea.models;

import io.realm.g4_2;
import io.realm.internal.p_2;
import io.realm.u2_2;

public class StatTimeInLevel
		extends u2_2
		implements g4_2 {

	public String levelId;

	public long time;

	public StatTimeInLevel() {
		if (this instanceof p_2) {
			((p_2) this).a();
		}
	}

	/**
	 * Starts the counter at zero for the given level; the no-arg constructor leaves both fields at
	 * their Java defaults.
	 */
	public StatTimeInLevel(String levelId) {
		if (this instanceof p_2) {
			((p_2) this).a();
		}
		setLevelId(levelId);
		setTime(0);
	}

	public String getLevelId() {
		return realmGet$levelId();
	}

	public void setLevelId(String levelId) {
		realmSet$levelId(levelId);
	}

	public long getTime() {
		return realmGet$time();
	}

	public void setTime(long time) {
		realmSet$time(time);
	}

	@Override
	public String realmGet$levelId() {
		return levelId;
	}

	@Override
	public long realmGet$time() {
		return time;
	}

	@Override
	public void realmSet$levelId(String value) {
		levelId = value;
	}

	@Override
	public void realmSet$time(long value) {
		time = value;
	}
}
