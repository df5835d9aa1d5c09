/*
 * Decides whether a freshly solved construction should be added to the saved list, by comparing it
 * with each stored solution for the level.
 */
package com.veldadex.euclidea.managers;

public final class SavedSolutionAutoSave {
    public interface Row<T> {
        int variantsCount(T solution);

        boolean equalsConstruction(T solution);
    }

    /**
     * Returns false as soon as one saved solution both rules out the save by variant count and has
     * an equal construction; the count check runs before the geometric comparison.
     */
    public static <T> boolean addsSavedSolution(Iterable<T> saved,
                                                Row<T> candidate,
                                                int candidateVariantsCount,
                                                boolean canSaveSmallerSolutions) {
        for (T solution : saved) {
            if (equalSavedSolutionRulesOutSave(candidate.variantsCount(solution), candidateVariantsCount, canSaveSmallerSolutions) &&
                    candidate.equalsConstruction(solution))
                return false;
        }
        return true;
    }

    /**
     * Without permission for smaller solutions, any equal saved solution blocks. With permission,
     * a saved count of 3 blocks a candidate of 3 but not one of 4.
     */
    public static boolean equalSavedSolutionRulesOutSave(int savedVariantsCount,
                                                         int candidateVariantsCount,
                                                         boolean canSaveSmallerSolutions) {
        return !canSaveSmallerSolutions || savedVariantsCount >= candidateVariantsCount;
    }

    private SavedSolutionAutoSave() {
    }
}
