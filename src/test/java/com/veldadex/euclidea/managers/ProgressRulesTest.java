/*
 * Tests ProgressManager's rules for results, skips and resets, each test starting with
 * TestApp.init. result builds a LevelResult with the given counts and stars from the level's own
 * rule. unlocked lists the open levels in LevelManager order, and sorted puts star letters in
 * order so comparisons ignore their order.
 */
package com.veldadex.euclidea.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressRulesTest {

    @Test
    public void solvedLevelKeepsItsBestResultAndUnlocksTheNext() {
        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        // A fresh start opens exactly the first five levels.
        assertEquals(Arrays.asList("T1_Line", "T2_Circle", "T3_Point", "TIntersect", "TEquilateral"), unlocked());

        // 5 elementary moves, 5 line moves and 1 variant earn only the B star, and that is enough
        // to open Angle60.
        progress.registerResultForLevel(result("TEquilateral", 5, 5, 1), "TEquilateral");
        assertEquals("B", progress.bestResultForLevel("TEquilateral").getStars());
        assertFalse(progress.isLevelLocked("Angle60"));

        // This result has 6 elementary moves, 3 line moves and 2 variants. Merged with the first,
        // the best keeps 5 elementary moves from the first and 3 line moves and 2 variants from
        // this one, with stars BLV. This result's just-earned stars are only the new L and V.
        LevelResult better = result("TEquilateral", 6, 3, 2);
        progress.registerResultForLevel(better, "TEquilateral");
        LevelResult best = progress.bestResultForLevel("TEquilateral");
        assertEquals(Arrays.asList(5, 3, 2), Arrays.asList(best.getElementaryMoves(), best.getLineMoves(), best.getFoundVariantsCount()));
        assertEquals("BLV", sorted(best.getStars()));
        assertEquals("LV", sorted(better.getJustEarnedStars()));

        // A worse result of 9 and 9 does not lower the best: line moves stay 3.
        progress.registerResultForLevel(result("TEquilateral", 9, 9, 1), "TEquilateral");
        assertEquals(3, progress.bestResultForLevel("TEquilateral").getLineMoves());
        // Totals are recounted before reading. Alpha has 3 of 23 stars and all packs 3 of 71; an
        // unknown pack reads 0 earned of a total of 1.
        progress.countStars();
        assertEquals(Arrays.asList(3, 23, 3, 71, 0, 1), Arrays.asList(progress.getEarnedStars("Alpha"),
                progress.getTotalStars("Alpha"), progress.getEarnedStars(), progress.getTotalStars(),
                progress.getEarnedStars("NoSuchPack"), progress.getTotalStars("NoSuchPack")));
    }

    @Test
    public void skippingUnlocksTheNextLevelUpToAPaidPack() {
        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        for (String levelId : Arrays.asList("TEquilateral", "Angle60", "PerpBisector", "TPerpBisector", "Midpoint",
                "CircleInSquare", "RhombusInRect")) {
            progress.skipLevel(levelId);
        }
        assertFalse(progress.isLevelLocked("CircleCenter"));
        // Skipping each level in turn opens the next one, up to CircleCenter. Midpoint is offered
        // PBisectTool although PerpBisector before it was only skipped.
        assertTrue(progress.toolTypesAvailableForLevel("Midpoint").contains("PBisectTool"));

        UserData userData = UserManager.getManager().getCurrentUserData();
        // CircleCenter may not be skipped, and skipping it anyway leaves SquareInCircle locked,
        // since its pack is still locked.
        assertFalse(progress.isAvailableToSkip("CircleCenter", userData.realmGet$progress()));
        progress.skipLevel("CircleCenter");
        assertTrue(progress.isLevelLocked("SquareInCircle"));
        assertTrue(progress.getPackLockingByLevelId("SquareInCircle"));
    }

    @Test
    public void resetClearsProgressSolutionsAndStatisticsEachOnItsOwn() {
        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        progress.registerResultForLevel(result("TEquilateral", 4, 4, 2), "TEquilateral");
        progress.skipLevel("Angle60");
        progress.setLastPlayedLevelId("Angle60");
        SavedSolution solution = new SavedSolution();
        solution.setLevelId("Angle60");
        SavedSolutionManager.getManager().saveSolution(solution);
        StatsManager.getManager().setLevelId("Angle60");
        StatsManager.getManager().incrementUndoTapCount();
        StatsManager.getManager().stopWatching();
        UserData userData = UserManager.getManager().getCurrentUserData();

        // The first flag resets progress alone. Results, skips and played marks go and only the
        // five start levels stay open, while the saved solution and the undo count remain.
        progress.resetProgress(true, false, false);
        assertNull(progress.bestResultForLevel("TEquilateral"));
        assertFalse(progress.hasSkippedLevels());
        assertFalse(progress.isLevelPlayed("Angle60"));
        assertEquals(Arrays.asList("T1_Line", "T2_Circle", "T3_Point", "TIntersect", "TEquilateral"), unlocked());
        assertEquals(1, userData.realmGet$savedSolutions().size());
        assertEquals(1, userData.realmGet$statistics().realmGet$undoTapCount());

        // The other two flags clear saved solutions and statistics. This call sets both at once,
        // so it does not show which flag clears which.
        progress.resetProgress(false, true, true);
        assertEquals(0, userData.realmGet$savedSolutions().size());
        assertEquals(0, userData.realmGet$statistics().realmGet$undoTapCount());
    }

    /**
     * Walks LevelManager's order, so the list compares equal to expected ids given in that order.
     */
    private static List<String> unlocked() {
        List<String> unlocked = new ArrayList<>();
        for (String levelId : LevelManager.getManager().levelIds) {
            if (!ProgressManager.getManager().isLevelLocked(levelId)) {
                unlocked.add(levelId);
            }
        }
        return unlocked;
    }

    /** The result LevelActivity hands over for a solve with these counts. */
    private static LevelResult result(String levelId, int elementaryMoves, int lineMoves, int variants) {
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new Date());
        result.setElementaryMoves(elementaryMoves);
        result.setLineMoves(lineMoves);
        result.setFoundVariantsCount(variants);
        // Stars are computed last, once all counts are set, since the rule reads them from this
        // result.
        result.setStars(LevelManager.getManager().levelWithId(levelId).starsForSolutionWithElementaryMovesLineMoves(result));
        return result;
    }

    /**
     * Orders the star letters, so a result earning V, B and L in any order reads BLV.
     */
    private static String sorted(String stars) {
        char[] chars = stars.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
