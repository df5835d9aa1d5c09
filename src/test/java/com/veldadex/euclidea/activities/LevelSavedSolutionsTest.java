/*
 * Robolectric tests of the saved-solutions list that LevelActivity shows for level Angle60. They
 * cover saving from the add button, the overwrite dialog, opening a row, clearing the favourite
 * flag, deleting with a long press, saving on a solve, a failed load, and how SavedSolutionManager
 * matches stored constructions. Each test starts the app and a GameServer through
 * LevelScreenTest.startApp and stops the server afterwards. The UI helpers open, construct, shown
 * and clickInDialog come from LevelScreenTest, while saved() reads the manager directly, so counts
 * reflect what was stored rather than what the list draws.
 */
package com.veldadex.euclidea.activities;

import static com.veldadex.euclidea.activities.LevelScreenTest.clickInDialog;
import static com.veldadex.euclidea.activities.LevelScreenTest.construct;
import static com.veldadex.euclidea.activities.LevelScreenTest.open;
import static com.veldadex.euclidea.activities.LevelScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.coregeom.GMTaskFormat;
import com.veldadex.coregeom.GameView;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.DeleteSavedSolutionDialog;
import com.veldadex.euclidea.dialogs.LoadFailureDialog;
import com.veldadex.euclidea.dialogs.OverwriteSolutionDialog;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.stubs.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LevelSavedSolutionsTest {
    /**
     * Kept so that tearDown stops the same server that setUp started.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LevelScreenTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts stored Angle60 solutions straight from the manager, independent of the RecyclerView's
     * adapter.
     */
    private static int saved() {
        return SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").size();
    }

    /**
     * The 100 ms idle lets the RecyclerView lay out its holders first; a position that is not laid
     * out gives a null holder, and reading itemView would then throw.
     */
    private static View row(LevelActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestApp.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void saveOverwriteOpenFavouriteDeleteAndAutoSaveOnASolve() {
        LevelActivity activity = open("Angle60");
        construct(activity, 1);
        TestApp.click(activity.findViewById(R.id.menuButton));
        TestApp.click(activity.findViewById(R.id.savedSolutionButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.savedSolutionFragment).getVisibility());
        // Before anything is saved, the list shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

        View add = activity.findViewById(R.id.imageButtonAdd);
        TestApp.click(add);
        assertEquals(1, saved());
        // A solution saved from the add button is stored with its favourite flag set.
        assertTrue(SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").get(0).isFavorite());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The same construction again: overwrite keeps one copy, "create new" adds another.
        TestApp.click(add);
        // Saving an equal construction asks first: button one overwrites and the count stays 1,
        // button two stores a second copy and the count becomes 2.
        assertTrue(shown(activity, OverwriteSolutionDialog.class));
        clickInDialog(R.id.tDialogButtonOne);
        assertEquals(1, saved());
        TestApp.click(add);
        clickInDialog(R.id.tDialogButtonTwo);
        assertEquals(2, saved());
        // Each reload of the list keeps the one divider.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getItemDecorationCount());

        // Opening row 1 records it as the selected saved solution, and the move count reads 0
        // after the load.
        TestApp.click(row(activity, 1));
        assertEquals(1, activity.selectedSavedSolution);
        assertEquals(0, activity.getGameView().lineMovesCount());

        // The like icon on row 0 clears that entry's favourite flag in the store.
        TestApp.click(row(activity, 0).findViewById(R.id.image_like));
        assertFalse(SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").get(0).isFavorite());

        // A held finger asks to delete the row and, lifted, does not also open it.
        View held = row(activity, 0);
        // DOWN and UP share the down time t, and the 1000 ms idle between them lets the long-press
        // timeout pass before the finger lifts.
        long t = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestApp.idle(1000);
        held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle(500);
        assertTrue(shown(activity, DeleteSavedSolutionDialog.class));
        // The selection is still 1, so lifting the finger did not also open row 0.
        assertEquals(1, activity.selectedSavedSolution);
        // Button two confirms the delete, leaving one stored solution.
        clickInDialog(R.id.tDialogButtonTwo);
        assertEquals(1, saved());

        // A solve that earns the V star is saved beside the unsolved copy of the same construction.
        construct(activity, 3);
        assertEquals(2, saved());
        assertEquals(2, SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").get(0).getVariantsCount());
    }

    @Test
    public void anUnreadableSavedSolutionLeavesTheGameAsItWas() {
        LevelActivity activity = open("Angle60");
        construct(activity, 1);
        // Built from the current game and then given an encoded solution that cannot be decoded,
        // so only opening it fails.
        SavedSolution broken = new SavedSolution(activity.getGameView(), LevelManager.getManager().levelWithId("Angle60"));
        broken.setEncodedSolution("garbled");
        SavedSolutionManager.getManager().saveSolution(broken);
        TestApp.click(activity.findViewById(R.id.menuButton));
        TestApp.click(activity.findViewById(R.id.savedSolutionButton));
        // Reloading the list directly makes the entry stored above appear at row 0.
        activity.savedSolutionFragment.initListView();

        TestApp.click(row(activity, 0));
        assertTrue(shown(activity, LoadFailureDialog.class));
        // A selection of -1 and the one construction still on the board show that the failed load
        // changed nothing.
        assertEquals(-1, activity.selectedSavedSolution);
        assertEquals(1, activity.getGameView().lineMovesCount());
    }

    @Test
    public void matchingFindsTheNewestEqualConstructionOfTheLevel() {
        LevelActivity activity = open("Angle60");
        GameView game = activity.getGameView();
        SavedSolutionManager manager = SavedSolutionManager.getManager();
        // Stores one matching solution with the date 1000 ms after the epoch.
        save(game, 1000);
        assertEquals(1000, manager.getSavedSolutionByGmtLevelIdOrNull(game, "Angle60").getDate().getTime());
        // Lookup is per level id, so the same construction has no match under Midpoint.
        assertNull(manager.getSavedSolutionByGmtLevelIdOrNull(game, "Midpoint"));

        // Decoding a different task changes the board, so the solution saved at 1000 no longer
        // matches.
        game.decodeTaskWithFormatWithUndoList("name=Other\nconstructions=2", GMTaskFormat.GMGeomTaskFormat, 0);
        assertNull(manager.getSavedSolutionByGmtLevelIdOrNull(game, "Angle60"));
        save(game, 2000);
        save(game, 3000);
        save(game, 2500);
        // Of three equal saves, the newest date wins, even though 2500 was stored last.
        assertEquals(3000, manager.getSavedSolutionByGmtLevelIdOrNull(game, "Angle60").getDate().getTime());

        // A solved construction is saved unless an equal one is stored; with smaller ones allowed,
        // only an equal one with at least as many variants blocks it.
        SavedSolution candidate = new SavedSolution(game, LevelManager.getManager().levelWithId("Angle60"));
        assertFalse(manager.shouldSaveSolvedConstruction(game, "Angle60", candidate, false));
        candidate.setVariantsCount(1);
        assertTrue(manager.shouldSaveSolvedConstruction(game, "Angle60", candidate, true));
        candidate.setVariantsCount(0);
        assertFalse(manager.shouldSaveSolvedConstruction(game, "Angle60", candidate, true));
        // For a level with no equal stored construction, the solve is to be saved.
        assertTrue(manager.shouldSaveSolvedConstruction(game, "Midpoint", candidate, false));
    }

    /**
     * Stores a solution of the game's current construction under Angle60, dated in epoch
     * milliseconds.
     */
    private static void save(GameView game, long date) {
        SavedSolution solution = new SavedSolution(game, LevelManager.getManager().levelWithId("Angle60"));
        solution.setDate(new Date(date));
        SavedSolutionManager.getManager().saveSolution(solution);
    }
}
