/*
 * Tests pack locking and unlocking through a purchase in ProgressManager. solveClumsily registers
 * a result one move over each goal, with stars from the level's own rule. TestApp.solve is used
 * for the solves that earn every star, and solvePack runs either of them over a pack's levels in
 * order. The first test opens packs one after another; the second unlocks a level ahead through
 * the purchase.
 */
package com.veldadex.euclidea.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldadex.euclidea.PaidPurchaseService;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ProgressManagerPacksTest {
    /** A solution with one move too many: the B star only. */
    private static void solveClumsily(String levelId) {
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new Date());
        result.setElementaryMoves(LevelManager.getManager().levelWithId(levelId).goalElementaryMoves + 1);
        result.setLineMoves(LevelManager.getManager().levelWithId(levelId).goalLineMoves + 1);
        // Stars are taken from the level's rule applied to this result after both counts are set,
        // since the rule reads the counts from it.
        result.setStars(LevelManager.getManager().levelWithId(levelId).starsForSolutionWithElementaryMovesLineMoves(result));
        ProgressManager.getManager().registerResultForLevel(result, levelId);
    }

    private static void solvePack(String packId, boolean clumsily) {
        for (String levelId : LevelManager.getManager().packWithId(packId).levelIds) {
            if (clumsily) solveClumsily(levelId); else TestApp.solve(levelId);
        }
    }

    @Test
    public void freePacksOpenByPlayAndPaidOnesByAllStarsOrThePurchase() {
        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        assertFalse(progress.isPackLocked("Alpha"));
        assertTrue(progress.isPackLocked("Beta"));
        // A level id that belongs to no pack reports no lock rather than failing.
        assertFalse(progress.getPackLockingByLevelId("Midpoint"));
        assertTrue(progress.getPackLockingByLevelId("Angle30"));
        assertFalse(progress.getPackLockingByLevelId("NoSuchLevel"));

        // Playing through Alpha, even clumsily, opens Beta.
        solvePack("Alpha", true);
        assertFalse(progress.isPackLocked("Beta"));
        solvePack("Beta", true);
        // Missing stars give null here. Unlocking SquareInCircle by hand still leaves Gamma
        // locked.
        assertNull(progress.getNextLevelIdIfAllStarsGained());
        progress.setUnlockedLevel("SquareInCircle");
        assertTrue("stars missing", progress.isPackLocked("Gamma"));
        solvePack("Alpha", false);
        solvePack("Beta", false);
        // With every star in Alpha and Beta, the next level is SquareInCircle. Once it is
        // unlocked, Gamma opens while Delta stays locked.
        assertEquals("SquareInCircle", progress.getNextLevelIdIfAllStarsGained());
        progress.setUnlockedLevel("SquareInCircle");
        assertFalse("all stars earned", progress.isPackLocked("Gamma"));
        assertTrue(progress.isPackLocked("Delta"));

        PaidPurchaseService.buyAllPacks();
        // The purchase unlocks all packs, so DropPerp's pack no longer locks it.
        assertTrue(progress.arePacksUnlocked());
        assertFalse(progress.getPackLockingByLevelId("DropPerp"));
    }

    @Test
    public void unlockingThroughNeedsThePurchaseAndALevelToOpenOrSkip() {
        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        assertEquals("TPerpBisector", progress.unlockThroughDestinationForPack("Beta"));
        assertNull(progress.unlockThroughDestinationForPack("NoSuchPack"));
        // Without the purchase, Angle60 is neither offered nor unlocked.
        assertFalse(progress.isAvailableToUnlockThrough("Angle60"));
        assertFalse(progress.unlockThroughLevel("Angle60"));
        assertTrue(progress.isLevelLocked("Angle60"));

        PaidPurchaseService.buyAllPacks();
        assertTrue(progress.isAvailableToUnlockThrough("Angle60"));
        // A level that is already open is not offered, and neither is a null id.
        assertFalse(progress.isAvailableToUnlockThrough("T1_Line"));
        assertFalse(progress.isAvailableToUnlockThrough(null));

        // With T1_Line solved, the stored skips below separate it, solved and not skipped, from
        // TEquilateral, passed over and skipped.
        TestApp.solve("T1_Line");
        assertTrue(progress.unlockThroughLevel("Angle60"));
        // Only the target opens, and PerpBisector after it stays locked. The target itself is not
        // marked skipped and is no longer offered.
        assertFalse(progress.isLevelLocked("Angle60"));
        assertTrue(progress.isLevelLocked("PerpBisector"));
        Progress stored = UserManager.getManager().getCurrentUserData().realmGet$progress();
        assertFalse(stored.isLevelSkipped("T1_Line"));
        assertTrue(stored.isLevelSkipped("TEquilateral"));
        assertFalse(stored.isLevelSkipped("Angle60"));
        assertFalse(progress.isAvailableToUnlockThrough("Angle60"));
    }
}
