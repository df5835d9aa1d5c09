/*
 * Robolectric tests for a pack's level list. Each test first sets up progress through TestApp and
 * the managers, then opens LevelsActivity with a "packId" extra. It then reads row views of the
 * levelsGrid recycler by adapter position and checks the intents the screen starts. The assertions
 * depend on the order of levels within the pack, where position 4 is TEquilateral, position 5 is
 * Angle60 and position 6 is PerpBisector. Started intents are taken one at a time from
 * TestApp.nextStarted, in the order the screen started them.
 */
package com.veldadex.euclidea.activities;

import static com.veldadex.euclidea.activities.PacksScreenTest.dialog;
import static com.veldadex.euclidea.activities.PacksScreenTest.image;
import static com.veldadex.euclidea.activities.PacksScreenTest.row;
import static com.veldadex.euclidea.activities.PacksScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.PaidPurchaseService;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.UnlockThroughDialog;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsScreenTest {
    /**
     * Opens the level list the way the app does, with the pack id in the "packId" extra, and
     * returns the created activity.
     */
    private static LevelsActivity levels(EuclideaApplication app, String packId) {
        return TestApp.start(LevelsActivity.class, new Intent(app, LevelsActivity.class).putExtra("packId", packId));
    }

    private static void assertStarted(Class<?> screen, String key, String value) {
        // Checks the target class and one string extra of the next started intent. If nothing was
        // started, next is null and getComponent throws before any assertion runs.
        Intent next = TestApp.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
    }

    @Test
    public void levelListShowsStarsLocksNewMarksAndTutorialsAndOpensALevel() {
        EuclideaApplication app = TestApp.init();
        // The test expects these five solves to produce the header total of 16 stars and to leave
        // Angle60 open and PerpBisector locked.
        for (String levelId : new String[] {"T1_Line", "T2_Circle", "T3_Point", "TIntersect", "TEquilateral"}) {
            TestApp.solve(levelId);
        }
        // The mark is written inside updateWithinTransaction because it changes the stored
        // progress object. It is what makes the locked PerpBisector row show the new-level
        // bookmark.
        DatabaseManager.updateWithinTransaction(() ->
                UserManager.getManager().getCurrentUserData().realmGet$progress().setLevelMarked("PerpBisector", true));
        LevelsActivity screen = levels(app, "Alpha");

        assertEquals("1. Alpha", text(screen.getWindow().getDecorView(), R.id.packName));
        assertEquals("16", text(screen.getWindow().getDecorView(), R.id.starsCount));
        View equilateral = row(screen, R.id.levelsGrid, 4), angle = row(screen, R.id.levelsGrid, 5);
        View bisector = row(screen, R.id.levelsGrid, 6);
        // Row 4 is a solved level: its second star uses the _1 drawable, and the fourth star and
        // the tutorial icon are visible.
        assertEquals(R.drawable.wnd_task_star2_1, image(equilateral, R.id.star2));
        assertEquals(View.VISIBLE, equilateral.findViewById(R.id.star4).getVisibility());
        assertEquals(View.VISIBLE, equilateral.findViewById(R.id.tutorialIcon).getVisibility());
        // Row 5 is open but unsolved: the _0 star drawable, no fourth star, its number "1" in
        // place of a lock, and no bookmark.
        assertEquals(R.drawable.wnd_task_star2_0, image(angle, R.id.star2));
        assertEquals(View.GONE, angle.findViewById(R.id.star4).getVisibility());
        assertEquals("1", text(angle, R.id.levelNumberText));
        assertEquals(View.INVISIBLE, angle.findViewById(R.id.lockedLayout).getVisibility());
        assertEquals(View.INVISIBLE, angle.findViewById(R.id.new_level_bookmark).getVisibility());
        // Row 6 is locked, so the lock layout replaces the number, yet the mark set above still
        // shows the bookmark.
        assertEquals(View.VISIBLE, bisector.findViewById(R.id.lockedLayout).getVisibility());
        assertEquals(View.INVISIBLE, bisector.findViewById(R.id.levelNumberText).getVisibility());
        assertEquals(View.VISIBLE, bisector.findViewById(R.id.new_level_bookmark).getVisibility());

        // With no packs bought, tapping the locked row starts nothing, while tapping the open row
        // starts LevelActivity for Angle60.
        TestApp.tap(bisector);
        assertEquals(null, TestApp.nextStarted());
        TestApp.tap(angle);
        assertStarted(LevelActivity.class, "levelId", "Angle60");
    }

    @Test
    public void levelListGoesToThePreviousAndNextPackAndBackToThePacks() {
        EuclideaApplication app = TestApp.init();
        // With every level of Alpha solved, the next-pack arrow is shown. Alpha's previous arrow
        // is hidden.
        for (String levelId : LevelManager.getManager().packWithId("Alpha").levelIds) TestApp.solve(levelId);
        LevelsActivity alpha = levels(app, "Alpha");
        assertEquals(View.INVISIBLE, alpha.findViewById(R.id.prevPack).getVisibility());
        // The next-pack button starts a new LevelsActivity for Beta and finishes the current one,
        // so paging through packs does not stack screens.
        TestApp.click(alpha.findViewById(R.id.nextPack));
        assertStarted(LevelsActivity.class, "packId", "Beta");
        assertTrue(alpha.isFinishing());

        // A fresh Beta screen is used for the reverse direction, and in this state its next arrow
        // is hidden.
        LevelsActivity beta = levels(app, "Beta");
        assertEquals(View.INVISIBLE, beta.findViewById(R.id.nextPack).getVisibility());
        TestApp.click(beta.findViewById(R.id.prevPack));
        assertStarted(LevelsActivity.class, "packId", "Alpha");

        // Back does not simply finish the screen: it starts PacksActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes whatever sits above an existing packs screen in
        // the task.
        levels(app, "Beta").onBackPressed();
        Intent packs = TestApp.nextStarted();
        assertEquals(PacksActivity.class.getName(), packs.getComponent().getClassName());
        assertTrue((packs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void unlockingThroughALevelSkipsTheEarlierOnesAnimatesAndOpensIt() {
        EuclideaApplication app = TestApp.init();
        // After buying all packs, tapping a locked level offers UnlockThroughDialog instead of
        // doing nothing.
        PaidPurchaseService.buyAllPacks();
        LevelsActivity screen = levels(app, "Alpha");

        TestApp.tap(row(screen, R.id.levelsGrid, 6));
        // The second button confirms the dialog, and the one-second idle lets the unlock run
        // before the row and the started intent are checked.
        dialog(screen, UnlockThroughDialog.class, R.id.tDialogButtonTwo);
        TestApp.idle(1000);

        // Unlocking through PerpBisector also opens the level before it and records that levels
        // were skipped.
        assertFalse(ProgressManager.getManager().isLevelLocked("PerpBisector"));
        assertFalse(ProgressManager.getManager().isLevelLocked("Angle60"));
        assertTrue(ProgressManager.getManager().hasSkippedLevels());
        assertEquals(View.INVISIBLE, row(screen, R.id.levelsGrid, 6).findViewById(R.id.lockedLayout).getVisibility());
        assertStarted(LevelActivity.class, "levelId", "PerpBisector");
    }
}
