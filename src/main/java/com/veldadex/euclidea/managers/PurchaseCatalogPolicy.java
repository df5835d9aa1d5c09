/*
 * Decides whether the purchase catalogue should appear on its own. It does so only when the
 * catalogue has not been shown, something is still unowned, and every level of the first pack is
 * solved.
 */
package com.veldadex.euclidea.managers;

import java.util.List;

/** Pure business rules for deciding when the catalogue becomes relevant. */
public final class PurchaseCatalogPolicy {
    public interface LevelState {
        boolean isSolved(String levelId);
    }

    public static boolean isDue(List<String> firstPackLevelIds,
                                LevelState levels,
                                boolean alreadyPresented,
                                boolean everythingOwned) {
        return !alreadyPresented &&
                !everythingOwned &&
                isTriggerMet(firstPackLevelIds, levels);
    }

    /**
     * A null or empty list counts as not met; otherwise the check stops at the first unsolved
     * level.
     */
    public static boolean isTriggerMet(List<String> firstPackLevelIds, LevelState levels) {
        if (firstPackLevelIds == null || firstPackLevelIds.isEmpty())
            return false;
        for (String levelId : firstPackLevelIds) {
            if (!levels.isSolved(levelId))
                return false;
        }
        return true;
    }

    private PurchaseCatalogPolicy() {
    }
}
