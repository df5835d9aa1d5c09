/*
 * Merges progress from an external source into a Progress object, with levels taken in
 * LevelManager's key order. applyFromList unlocks listed keys that are known levels and clears the
 * new flag on every listed key. mergeProgress combines results level by level. Where the current
 * progress already has a result, the best values are kept. Elsewhere it adopts the map's result or
 * marks the level available, and it can end early, so the key order determines which levels get
 * merged.
 */
package com.veldadex.euclidea.authorization.utils;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressMergePerformer {

    public static void applyFromList(
            Progress to,
            ArrayList from
    ) {
        if (from.size() > 0) {
            ArrayList levelsKeys = LevelManager.getInstance().levelKeys;

            // Keys that are not known levels are skipped here but still reach the new-flag loop
            // below.
            for (Object key : from) {
                if (levelsKeys.contains(key)) {
                    to.setUnlocked((String) key, true);
                }
            }
        }

        for (Object key : from) {
            if (to.isNew((String) key)) {
                to.setNew((String) key, false);
            }
        }
    }

    public static void mergeProgress(
            final Progress currentProgress,
            HashMap levelResultsMap,
            ArrayList builtLevelsKeys,
            ArrayList availableLevelsKeys
    ) {
        ArrayList levelsKeys = LevelManager.getInstance().levelKeys;

        // The walk follows levelKeys order, because the return and break below stop all later
        // levels from merging.
        for (Object key : levelsKeys) {
            final LevelResult progressResult = currentProgress.getLevelResult((String) key);

            if (progressResult != null) {
                final LevelResult mapResult = (LevelResult) levelResultsMap.get(key);

                if (mapResult != null) {
                    final Level level = LevelManager.getInstance().getLevel((String) key);

                    DatabaseManager.executeTransaction(new Runnable() {
                        @Override
                        public void run() {
                            progressResult.setLinesCount(Math.min(progressResult.getLinesCount(), mapResult.getLinesCount()));

                            progressResult.setElementsCount(Math.min(progressResult.getElementsCount(), mapResult.getElementsCount()));

                            progressResult.setStars(Math.max(progressResult.getStars(), mapResult.getStars()));

                            progressResult.setCompleted(level.isCompleted(progressResult));
                        }
                    });
                }
            } else {
                boolean blocked = isBlocked((String) key);

                boolean hasCurrentProgress = ProgressManager.getInstance().hasProgress((String) key);

                // This return ends the whole merge, not just this level. It happens when the level
                // is not blocked per isBlocked and ProgressManager already has progress for it.
                if (!blocked && hasCurrentProgress) {
                    return;
                }

                boolean stopMerge = true;

                LevelResult mapLevelResults = (LevelResult) levelResultsMap.get(key);

                if (mapLevelResults != null) {
                    currentProgress.addLevelResult(mapLevelResults);

                    // A level taken from the map gets its available flag cleared.
                    currentProgress.setAvailable((String) key, false);

                    stopMerge = false;
                }

                // A level is marked available only when it is listed and the map has no result for
                // it.
                if (availableLevelsKeys.contains(key) && mapLevelResults == null) {
                    stopMerge = false;

                    currentProgress.setAvailable((String) key, true);
                }

                // The built flag is set independently of whether the merge stops at this level.
                if (builtLevelsKeys.contains(key)) {
                    currentProgress.setBuilt((String) key, true);
                }

                // When this level had neither a map result nor an availability entry, the merge
                // stops here unless ProgressManager reports the level as available.
                if (stopMerge) {
                    stopMerge = !ProgressManager.getInstance().isLevelAvailable((String) key);
                }

                if (stopMerge) {
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the level has no prerequisite (null or empty). Otherwise it returns true
     * when the prerequisite is done or the prerequisite level's own blocked flag is set. For
     * example, an undone, unblocked prerequisite gives false.
     */
    private static boolean isBlocked(String levelKey) {
        boolean isBlocked = true;

        String prerequisiteLevel = LevelManager.getInstance().getPrerequisiteLevel(levelKey);

        if (prerequisiteLevel != null && !prerequisiteLevel.isEmpty()) {
            boolean isPrerequisiteLevelDone = ProgressManager.getInstance().isLevelDone(prerequisiteLevel);
            boolean isPrerequisiteLevelUnblocked =
                    !LevelManager.getInstance().getLevel(prerequisiteLevel).blocked;

            isBlocked = isPrerequisiteLevelDone || !isPrerequisiteLevelUnblocked;
        }

        return isBlocked;
    }

}
