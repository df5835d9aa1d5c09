/*
 * Persists a time counter for a single level id, with getters and setters routed through the
 * realmGet$ and realmSet$ accessors.
 */
package com.veldadex.euclidea.models;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class StatTimeInLevel
		extends RealmObject {

	public String levelId;

	public long time;

	public StatTimeInLevel() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Starts the counter at zero for the given level; the no-arg constructor leaves both fields at
	 * their Java defaults.
	 */
	public StatTimeInLevel(String levelId) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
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

	public String realmGet$levelId() {
		return levelId;
	}

	public long realmGet$time() {
		return time;
	}

	public void realmSet$levelId(String value) {
		levelId = value;
	}

	public void realmSet$time(long value) {
		time = value;
	}
}
