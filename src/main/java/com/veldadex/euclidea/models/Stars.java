/*
 * Counts, for one pack, the stars the current user has earned and the stars available, split by
 * the letters B, L, E and V. The constructor does all the work: it tallies letters from the user's
 * level results for the pack's levels, then adds the available stars per level. The getters only
 * read or subtract these counters.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.UserManager;

import io.realm.RealmResults;

import java.util.HashSet;

public class Stars {
    private int earnedB = 0;
    private int earnedL = 0;
    private int earnedE = 0;
    private int earnedV = 0;

    private int totalB = 0;
    private int totalL = 0;
    private int totalE = 0;
    private int totalV = 0;

    public Stars(String packId) {
        Pack pack = LevelManager.getManager().packWithId(packId);

        RealmResults<LevelResult> levelResults = UserManager.getManager().getCurrentUserData().realmGet$progress().getLevelResultsFor(pack.levelIds);
        for (LevelResult levelResult : levelResults) {
            incrementEarnedStars(levelResult);
        }

        for (String levelId : pack.levelIds) {
            Level level = LevelManager.getManager().levelWithId(levelId);
            incrementTotalStars(level);
        }
    }

    private void incrementEarnedStars(LevelResult levelResult) {
        if (levelResult != null) {
            HashSet<String> starsSet = levelResult.getStarsSet();
            if (starsSet.contains("B")) {
                earnedB++;
            }
            if (starsSet.contains("L")) {
                earnedL++;
            }
            if (starsSet.contains("E")) {
                earnedE++;
            }
            if (starsSet.contains("V")) {
                earnedV++;
            }
        }
    }

    /**
     * Every level offers B, L and E, and offers V only when hasVStar is set. Example: three levels
     * with one V level give totals 3, 3, 3 and 1, so getTotalStars returns 10.
     */
    private void incrementTotalStars(Level level) {
        totalB++;
        totalL++;
        totalE++;
        if (level.hasVStar) {
            totalV++;
        }
    }

    public int getEarnedStars() {
        return earnedB + earnedL + earnedE + earnedV;
    }

    /**
     * Stars still missing for this letter; with 3 levels and B earned on 2, getRequiredB returns
     * 1.
     */
    public int getRequiredB() {
        return totalB - earnedB;
    }

    public int getRequiredE() {
        return totalE - earnedE;
    }

    public int getRequiredL() {
        return totalL - earnedL;
    }

    public int getRequiredV() {
        return totalV - earnedV;
    }

    public int getTotalStars() {
        return totalB + totalL + totalE + totalV;
    }
}
