/*
 * Realm object that groups everything stored for one user: saved and deleted solutions, progress,
 * stats, opened hints, key/value defaults and named timestamps. The constructor fills every
 * reference with a new empty list or object, so a freshly built instance holds no null references.
 * The accessor methods hold no logic of their own. Each one forwards this object and its arguments
 * to the UserDataUtils method of the same name.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.utils.UserDataUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserData extends RealmObject {
    public String userId;
    public RealmList<SavedSolution> savedSolutions;
    public Progress progress;
    public RealmList<RealmString> deletedSavedSolutions;
    public Stats statistics;
    public RealmList<OpenedHint> openedHints;
    public RealmList<UserDefaults> userDefaults;
    public RealmList<Timestamp> timestamps;

    public UserData() {
        this.progress = new Progress();
        this.savedSolutions = new RealmList<>();
        this.deletedSavedSolutions = new RealmList<>();
        this.statistics = new Stats();
        this.openedHints = new RealmList<>();
        this.userDefaults = new RealmList<>();
        this.timestamps = new RealmList<>();
    }

    /**
     * The three single-value overloads wrap the value in a one-element list and pass true. That
     * flag is what sets them apart from the List overload, which passes its list unwrapped with
     * false.
     */
    public void setDefaults(String key, boolean value) {
        UserDataUtils.setDefaults(this, key, Collections.singletonList(value), true);
    }

    public void setDefaults(String key, Integer value) {
        UserDataUtils.setDefaults(this, key, Collections.singletonList(value), true);
    }

    public void setDefaults(String key, String value) {
        UserDataUtils.setDefaults(this, key, Collections.singletonList(value), true);
    }

    public void setDefaults(String key, List<String> value) {
        UserDataUtils.setDefaults(this, key, value, false);
    }

    public boolean containsUserDefaultsKey(String key) {
        return UserDataUtils.containsUserDefaultsKey(this, key);
    }

    public Boolean getUserDefaultsBoolean(String key, Boolean defaultValue) {
        return UserDataUtils.getUserDefaultsBoolean(this, key, defaultValue);
    }

    public Integer getUserDefaultsInt(String key, Integer defaultValue) {
        return UserDataUtils.getUserDefaultsInt(this, key, defaultValue);
    }

    public String getUserDefaultsString(String key, String defaultValue) {
        return UserDataUtils.getUserDefaultsString(this, key, defaultValue);
    }

    public ArrayList<String> getUserDefaultsArrayOfStrings(String key, ArrayList<String> defaultValue) {
        return UserDataUtils.getUserDefaultsArrayOfStrings(this, key, defaultValue);
    }

    /**
     * Takes any number of keys, including none.
     */
    public void removeUserDefaults(String... keys) {
        UserDataUtils.removeUserDefaults(this, keys);
    }

    public long getTimestamp(String key) {
        return UserDataUtils.getTimestamp(this, key);
    }

    public void setTimestamp(String key, long value) {
        UserDataUtils.setTimestamp(this, key, value);
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public RealmList<SavedSolution> realmGet$savedSolutions() {
        return savedSolutions;
    }

    public Progress realmGet$progress() {
        return progress;
    }

    public RealmList<RealmString> realmGet$deletedSavedSolutions() {
        return deletedSavedSolutions;
    }

    public Stats realmGet$statistics() {
        return statistics;
    }

    public RealmList<OpenedHint> realmGet$openedHints() {
        return openedHints;
    }

    public RealmList<UserDefaults> realmGet$userDefaults() {
        return userDefaults;
    }

    public RealmList<Timestamp> realmGet$timestamps() {
        return timestamps;
    }
}
