/*
 * Works out which earlier levels in a card's ordered list must be unlocked and which marked
 * skipped so a player can jump to a chosen level, querying each level's status through LevelState.
 */
package com.veldadex.euclidea.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnlockThroughPlan {

    public interface LevelState {
        boolean isLocked(String levelId);
        boolean isSolved(String levelId);
        boolean isSkipped(String levelId);
    }

    public final List<String> levelsToUnlock;
    public final List<String> levelsToSkip;

    private UnlockThroughPlan(List<String> levelsToUnlock, List<String> levelsToSkip) {
        this.levelsToUnlock = Collections.unmodifiableList(levelsToUnlock);
        this.levelsToSkip = Collections.unmodifiableList(levelsToSkip);
    }

    /**
     * Returns null when levelId is not in the order. Example: order a, b, c with target c, where a
     * is locked and unsolved, b is solved and unlocked and c is locked, gives unlock [a, c] and
     * skip [a].
     */
    public static UnlockThroughPlan create(List<String> cardLevelOrder, String levelId, LevelState state) {
        int targetIndex = cardLevelOrder.indexOf(levelId);
        if (targetIndex < 0) {
            return null;
        }
        List<String> toUnlock = new ArrayList<>();
        List<String> toSkip = new ArrayList<>();
        for (int index = 0; index < targetIndex; index++) {
            String previousLevelId = cardLevelOrder.get(index);
            if (state.isLocked(previousLevelId)) {
                toUnlock.add(previousLevelId);
            }
            if (!state.isSolved(previousLevelId) && !state.isSkipped(previousLevelId)) {
                toSkip.add(previousLevelId);
            }
        }
        // The target is unlocked if it is locked, but it is never put in the skip list.
        if (state.isLocked(levelId)) {
            toUnlock.add(levelId);
        }
        return new UnlockThroughPlan(toUnlock, toSkip);
    }

    public boolean isEmpty() {
        return levelsToUnlock.isEmpty() && levelsToSkip.isEmpty();
    }
}
