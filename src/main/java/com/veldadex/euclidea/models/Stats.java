/*
 * Per-user play counters kept as a Realm object, keyed by a random UUID string made in the
 * constructor. reset zeroes every counter and clears the per-level time list inside a
 * DatabaseManager transaction, then writes the object back with copyToRealmOrUpdate.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.managers.DatabaseManager;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class Stats extends RealmObject {
    @PrimaryKey
    public String uuid;

    public int linesDrawn;
    public int circlesDrawn;
    public int perpsDrawn;
    public int undoTapCount;
    public int restartTapCount;
    public long timeInGame;
    public RealmList<StatTimeInLevel> timeInLevels;

    public Stats() {
        this.uuid = UUID.randomUUID().toString();
        this.timeInLevels = new RealmList<>();
    }

    public void reset() {
        // The anonymous Runnable can only capture an effectively final reference, so this is
        // copied into a local first.
        final Stats stats = this;
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                stats.linesDrawn = 0;
                stats.circlesDrawn = 0;
                stats.perpsDrawn = 0;
                stats.undoTapCount = 0;
                stats.restartTapCount = 0;
                stats.timeInGame = 0;
                stats.timeInLevels.clear();
                DatabaseManager.getManager().openRealm().copyToRealmOrUpdate(stats);
            }
        });
    }

    public int realmGet$linesDrawn() {
        return linesDrawn;
    }

    public void realmSet$linesDrawn(int value) {
        linesDrawn = value;
    }

    public int realmGet$circlesDrawn() {
        return circlesDrawn;
    }

    public void realmSet$circlesDrawn(int value) {
        circlesDrawn = value;
    }

    public int realmGet$perpsDrawn() {
        return perpsDrawn;
    }

    public void realmSet$perpsDrawn(int value) {
        perpsDrawn = value;
    }

    public int realmGet$undoTapCount() {
        return undoTapCount;
    }

    public void realmSet$undoTapCount(int value) {
        undoTapCount = value;
    }

    public int realmGet$restartTapCount() {
        return restartTapCount;
    }

    public void realmSet$restartTapCount(int value) {
        restartTapCount = value;
    }

    public long realmGet$timeInGame() {
        return timeInGame;
    }

    public void realmSet$timeInGame(long value) {
        timeInGame = value;
    }

    public RealmList<StatTimeInLevel> realmGet$timeInLevels() {
        return timeInLevels;
    }
}
