/*
 * Realm object that holds one named long value. The three constants are the key strings for the
 * progress-sync, solutions-sync and progress-reset entries; the no-argument constructor leaves key
 * null and value 0.
 */
package com.veldadex.euclidea.models;

import io.realm.RealmObject;

import androidx.annotation.Keep;

public class Timestamp extends RealmObject {
    @Keep
    public static final String SYNC_PROGRESS_TIMESTAMP_KEY = "sync_progress_timestamp_key";
    @Keep
    public static final String SYNC_SOLUTIONS_TIMESTAMP_KEY = "sync_solutions_timestamp_key";
    @Keep
    public static final String RESET_PROGRESS_TIMESTAMP_KEY = "reset_progress_timestamp";

    private String key;
    private long value;

    public Timestamp() { }

    /**
     * Sets both fields directly, with no check on the key.
     */
    public Timestamp(String key, long value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
