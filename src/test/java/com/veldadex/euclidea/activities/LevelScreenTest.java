/*
 * Robolectric tests of LevelActivity: loading a level and recovering from unreadable data, the
 * tool bar and move counting, undo and redo, the menu, explore mode, the task card, the glossary
 * and rules, the result window and its progress effects, night mode, recreation, the tutorial, the
 * V hint and statistics. Each test gets a fresh app and GameServer from startApp and stops the
 * server in tearDown. The static helpers are shared with LevelSavedSolutionsTest: open launches
 * the activity with a level id, construct taps the render view, shown finds a dialog fragment by
 * its class name, and clickInDialog clicks inside the latest dialog. Every interaction goes
 * through TestApp, whose idle calls give delayed UI steps time to run.
 */
package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GMGameMode;
import com.veldadex.coregeom.wrapper.GMToolManager;
import com.veldadex.euclidea.CommonStat;
import com.veldadex.euclidea.PaidPurchaseService;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.ExploreDialog;
import com.veldadex.euclidea.dialogs.LoadFailureDialog;
import com.veldadex.euclidea.dialogs.VHintDialog;
import com.veldadex.euclidea.dialogs.VariantsDialog;
import com.veldadex.euclidea.fragments.LevelInfoFragment;
import com.veldadex.euclidea.loading.LoadFailure;
import com.veldadex.euclidea.loading.UnreadableSaveStore;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Stats;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.stubs.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    /**
     * Kept so that tearDown stops the server that setUp started.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the game's-server stand-in and points the app at it, then starts the app on an empty store. */
    static GameServer startApp() throws java.io.IOException {
        GameServer server = TestApp.startServer();
        TestApp.init();
        return server;
    }

    /**
     * Builds the intent against the Robolectric application, puts the level id in the LEVEL_ID
     * extra and lets TestApp.start launch the activity.
     */
    static LevelActivity open(String levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class);
        return TestApp.start(LevelActivity.class, intent.putExtra(LevelActivity.LEVEL_ID, levelId));
    }

    /** Taps on the board until the engine stand-in has counted that many constructions. */
    static void construct(LevelActivity activity, int constructions) {
        // Two taps count as one construction, so construct(activity, 3) sends six taps.
        for (int i = 0; i < 2 * constructions; i++) TestApp.tap(activity.findViewById(R.id.geomRender));
    }

    /**
     * Turns the engine's current tool type into its name, such as "LineTool".
     */
    static String toolName(LevelActivity activity) {
        return GMToolManager.GetToolNameByType(activity.getGameView().toolType());
    }

    static String text(LevelActivity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheLevelTaskIntoTheEngine() {
        LevelActivity activity = open("T1_Line");
        // Re-encoding the engine's task with undo list 1 must give back the level's task string,
        // which proves the task loaded unchanged.
        assertEquals(LevelManager.getManager().levelWithId("T1_Line").task,
                activity.getGameView().encodeTaskWithUndoList(1));
        assertEquals("Line", text(activity, R.id.taskTitle));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableTaskClosesTheLevel() {
        // The Level object from LevelManager is shared, so its task is changed here and restored
        // in finally; otherwise later tests in the same process would see the broken task.
        Level level = LevelManager.getManager().levelWithId("T2_Circle");
        String task = level.task;
        level.task = "not a task";
        try {
            LevelActivity activity = open("T2_Circle");
            assertTrue(activity.isFinishing());
            // The activity finishes, records the failure with source LEVEL and shows the
            // level-open-failed toast.
            assertEquals(LoadFailure.Source.LEVEL, activity.getLastLoadFailure().source);
            assertEquals(activity.getString(R.string.level_open_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            level.task = task;
        }
    }

    @Test
    public void unreadableSavedGameIsKeptAndTheLevelStartsAfresh() throws Exception {
        // A switchModeBundle carrying a construction string that cannot be decoded.
        android.os.Bundle state = new android.os.Bundle();
        state.putString("currentLevelId", "T1_Line");
        state.putString("currentGMT", "garbled construction");
        state.putInt("AppProcessID", android.os.Process.myPid() + 1); // saved by another process
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra(LevelActivity.LEVEL_ID, "T1_Line").putExtra("switchModeBundle", state);
        LevelActivity activity = TestApp.start(LevelActivity.class, intent);

        assertFalse(activity.isFinishing());
        assertEquals(LevelManager.getManager().levelWithId("T1_Line").task,
                activity.getGameView().encodeTaskWithUndoList(1));
        // The unreadable construction is kept as exactly one file under the files directory, with
        // its bytes unchanged.
        UnreadableSaveStore store = UnreadableSaveStore.inFilesDir(activity.getFilesDir());
        assertEquals(1, store.files().size());
        assertEquals("garbled construction", new String(java.nio.file.Files.readAllBytes(store.files().get(0).toPath())));
        // The level still starts from its own task, and a LoadFailureDialog fragment is added to
        // tell the user.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LoadFailureDialog.class.getName()));
    }

    @Test
    public void toolBarPicksTheToolAndBoardTapsCountMoves() {
        LevelActivity activity = open("Angle60");
        // The bar has one item per available tool, so the index in this list picks the LineTool
        // button.
        java.util.List<String> tools = ProgressManager.getManager().toolTypesAvailable("Angle60", false);
        RecyclerView bar = activity.findViewById(R.id.toolsRecyclerView);
        assertEquals(tools.size(), bar.getAdapter().getItemCount());

        TestApp.tap(bar.getChildAt(tools.indexOf("LineTool")).findViewById(R.id.toolButton));
        assertEquals("LineTool", toolName(activity));
        TextView moves = activity.findViewById(R.id.movesLabel);
        // Touches that the system cancels are no taps.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            activity.findViewById(R.id.geomRender).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            activity.findViewById(R.id.geomRender).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        }
        // After one real tap the moves label is still hidden; the second tap completes a
        // construction and shows "1L  1E", with two spaces.
        TestApp.tap(activity.findViewById(R.id.geomRender));
        assertEquals(View.INVISIBLE, moves.getVisibility());
        TestApp.tap(activity.findViewById(R.id.geomRender));
        assertEquals(View.VISIBLE, moves.getVisibility());
        assertEquals("1L  1E", moves.getText().toString());
    }

    @Test
    public void undoAndRedoFollowTheControlAndTakeBackAConstruction() {
        LevelActivity activity = open("Angle60");
        // Undo on an empty board does nothing, and a redo after a new construction leaves the
        // count at 1.
        TestApp.tap(activity.findViewById(R.id.undoButton));
        construct(activity, 1);
        TestApp.tap(activity.findViewById(R.id.redoButton));
        assertEquals(1, activity.getGameView().lineMovesCount());

        TestApp.tap(activity.findViewById(R.id.undoButton));
        assertEquals(0, activity.getGameView().lineMovesCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.movesLabel).getVisibility());
        // The second undo has nothing to take back, the first redo restores the construction, and
        // the second redo leaves the count at 1.
        TestApp.tap(activity.findViewById(R.id.undoButton));
        TestApp.tap(activity.findViewById(R.id.redoButton));
        assertEquals("1L  1E", text(activity, R.id.movesLabel));
        TestApp.tap(activity.findViewById(R.id.redoButton));
        assertEquals(1, activity.getGameView().lineMovesCount());
    }

    @Test
    public void restartFromTheMenuClearsTheBoard() {
        LevelActivity activity = open("Angle60");
        construct(activity, 1);
        assertEquals(1, activity.getGameView().lineMovesCount());

        TestApp.click(activity.findViewById(R.id.menuButton));
        TestApp.click(activity.findViewById(R.id.restartButton));
        assertEquals(0, activity.getGameView().lineMovesCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.movesLabel).getVisibility());
        // Restart also sets the tool back to CircleTool.
        assertEquals("CircleTool", toolName(activity));
    }

    /**
     * Dialog fragments are looked up by their class name as the tag; isAdded rules out a fragment
     * that is still registered but no longer attached.
     */
    static boolean shown(LevelActivity activity, Class<?> dialog) {
        android.app.Fragment f = activity.getFragmentManager().findFragmentByTag(dialog.getName());
        return f != null && f.isAdded();
    }

    /**
     * Uses the last dialog Robolectric saw, so it must be called right after the intended dialog
     * opens.
     */
    static void clickInDialog(int id) {
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void exploreModeSwitchesAndAsksOnlyUntilToldNotTo() {
        LevelActivity activity = open("Angle60");
        View explore = activity.findViewById(R.id.exploreButton);
        TestApp.click(explore);
        // Switching to explore mode shows ExploreDialog, and button two is the choice after which
        // it stops appearing, as the final assertFalse shows.
        assertEquals(GMGameMode.GMExploreMode, activity.getGameView().gameMode());
        assertTrue(shown(activity, ExploreDialog.class));
        clickInDialog(R.id.tDialogButtonTwo);
        construct(activity, 3);
        // Constructions made in explore mode register no result for the level.
        assertNull(ProgressManager.getManager().bestResultForLevel("Angle60"));

        TestApp.click(explore);
        assertEquals(GMGameMode.GMPlayMode, activity.getGameView().gameMode());
        TestApp.click(explore);
        assertEquals(GMGameMode.GMExploreMode, activity.getGameView().gameMode());
        assertFalse(shown(activity, ExploreDialog.class));
    }

    @Test
    public void taskCardShrinksAndGrowsAndCircleCenterOffersVariants() {
        LevelActivity activity = open("CircleCenter");
        LevelInfoFragment card = (LevelInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.infoResizableWindow);
        assertTrue(card.isResizeWindowLarge);
        // Strips a leading numeric prefix, such as "1.5 ", before comparing the title.
        assertEquals("Circle Center", text(activity, R.id.taskTitle).replaceAll("^[0-9.]+ ", ""));
        // closeBtn shrinks the task card and reveals smallSize, and tapping smallSize enlarges it
        // again.
        TestApp.click(activity.findViewById(R.id.closeBtn));
        assertFalse(card.isResizeWindowLarge);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smallSize).getVisibility());
        TestApp.click(activity.findViewById(R.id.smallSize));
        assertTrue(card.isResizeWindowLarge);
        assertFalse(shown(activity, VariantsDialog.class));

        // On a later visit to the unsolved level the variants dialog explains the V goal, once.
        activity.finish();
        LevelActivity again = open("CircleCenter");
        assertTrue(shown(again, VariantsDialog.class));
        again.finish();
        assertFalse(shown(open("CircleCenter"), VariantsDialog.class));
    }

    static View viewWithText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match and throws IndexOutOfBoundsException when nothing has that text.
        return found.get(0);
    }

    @Test
    public void informationOpensTheGlossaryPageOfATermAndTheRules() throws Exception {
        LevelActivity activity = open("Angle60");
        TestApp.click(activity.findViewById(R.id.helpTap));
        View information = activity.findViewById(R.id.informationFragment);
        assertEquals(View.VISIBLE, information.getVisibility());

        TestApp.click(viewWithText(information, "Angle"));
        WebView page = activity.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.glossaryFragment).getVisibility());
        // Robolectric's WebView shadow reports the last URL that was loaded.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/glossary/html/en/angle.html", url);
        // Opening the asset path throws IOException if the glossary page is not in the assets.
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        TestApp.click(activity.findViewById(R.id.backGlossaryButton));
        // Going back from the glossary blanks the page.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        TestApp.click(activity.findViewById(R.id.glossaryBtn));
        assertEquals("file:///android_asset/glossary/html/en/index.html", shadowOf(page).getLastLoadedUrl());
        // The back press and the idle close the glossary before the rules are opened.
        activity.onBackPressed();
        TestApp.idle(500);

        TestApp.click(activity.findViewById(R.id.helpBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rulesFragment).getVisibility());
        // The rules show one toolBox child for each tool type known to GMToolManager.
        assertEquals(com.veldadex.coregeom.GMToolManager.allToolTypes().size(),
                ((android.view.ViewGroup) activity.findViewById(R.id.toolBox)).getChildCount());
    }

    @Test
    public void aSolveShowsTheResultRegistersItUnlocksTheNextLevelAndUploadsIt() {
        LevelActivity activity = open("Angle60");
        // PerpBisector stays locked until Angle60 is solved.
        assertTrue(ProgressManager.getManager().isLevelLocked("PerpBisector"));
        construct(activity, 3);
        // The 600 ms idle gives the result window time to appear.
        TestApp.idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultFragment).getVisibility());
        assertEquals("3L", text(activity, R.id.resultLMovesCounter));
        assertEquals("3E", text(activity, R.id.resultEMovesCounter));
        assertEquals("2V", text(activity, R.id.resultVMovesCounter));
        assertEquals("A straight line asks for two points and nothing more.", text(activity, R.id.resultQuoteText));
        // The solve earns all four stars: B, L, E and V.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("B", "L", "E", "V")),
                ProgressManager.getManager().bestResultForLevel("Angle60").getStarsSet());
        assertFalse(ProgressManager.getManager().isLevelLocked("PerpBisector"));
        // The upload is asynchronous, so the server is polled up to 40 times at 100 ms, about 4 s,
        // before the count is checked.
        for (int i = 0; i < 40 && server.getUploadedResults().isEmpty(); i++) TestApp.idle(100);
        assertEquals(1, server.getUploadedResults().size());

        // Restarting from the result window hides it and clears the board.
        TestApp.click(activity.findViewById(R.id.resultRestartBtn));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.resultFragment).getVisibility());
        assertEquals(0, activity.getGameView().lineMovesCount());
    }

    @Test
    public void theResultWindowLeadsToTheNextLevelAndToTheGallery() {
        LevelActivity activity = open("T1_Line");
        construct(activity, 1);
        TestApp.idle(600);
        TestApp.click(activity.findViewById(R.id.resultNextBtn));
        // Next loads T2_Circle into the same activity instead of finishing it.
        assertEquals("T2_Circle", activity.currentLevelId);
        assertEquals("Circle", text(activity, R.id.taskTitle));

        TestApp.click(activity.findViewById(R.id.closeBtn)); // the task card of the new level
        construct(activity, 1);
        TestApp.idle(600);
        TestApp.click(activity.findViewById(R.id.resultGalleryBtn));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the level menu and then clicks the given button in it.
     */
    private static void menu(LevelActivity activity, int button) {
        TestApp.click(activity.findViewById(R.id.menuButton));
        TestApp.click(activity.findViewById(button));
    }

    @Test
    public void levelMenuSkipsGoesBackAndLeaves() {
        LevelActivity activity = open("Angle60");
        TestApp.click(activity.findViewById(R.id.closeBtn)); // the task card
        menu(activity, R.id.nextButton);
        assertEquals("PerpBisector", activity.currentLevelId);
        // Skipping forward marks the level as skipped in progress.
        assertTrue(ProgressManager.getManager().hasSkippedLevels());
        menu(activity, R.id.prevButton);
        assertEquals("Angle60", activity.currentLevelId);
        // The first tap closes the task card that PerpBisector opened large, the second leaves.
        menu(activity, R.id.galleryButton);
        assertFalse(activity.isFinishing());
        menu(activity, R.id.galleryButton);
        assertTrue(activity.isFinishing());

        // Skipping the last level of a pack whose next pack is still locked leads to the pack gallery.
        LevelActivity last = open("PerpBisector");
        menu(last, R.id.nextButton);
        // TestApp records the intent started next, and here it targets PacksActivity.
        assertEquals(PacksActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertTrue(last.isFinishing());
    }

    @Test
    public void nightModeOffersItsPurchaseThenSwitchesKeepingTheConstruction() {
        LevelActivity activity = open("Angle60");
        construct(activity, 1);
        menu(activity, R.id.nightModeButton);
        // Without the purchase, the night-mode button only shows the buy fragment and the activity
        // stays open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buyNightModeFragment).getVisibility());
        assertFalse(activity.isFinishing());

        // Once PaidPurchaseService is installed, the buy button selects night mode and finishes
        // the activity so that it relaunches themed.
        PaidPurchaseService.install();
        TestApp.click(activity.findViewById(R.id.buyNightModeButton));
        assertTrue(activity.isFinishing());
        assertTrue(ThemeUtils.isNightModeSelected());
        // The relaunch intent comes from TestApp.nextStarted, and the new activity keeps the level
        // and its construction.
        LevelActivity night = TestApp.start(LevelActivity.class, TestApp.nextStarted());
        assertTrue(ThemeUtils.isNightTheme(night));
        assertEquals("Angle60", night.currentLevelId);
        assertEquals("1L  1E", text(night, R.id.movesLabel));

        // Toggling again turns night mode off, and the next relaunch is not night-themed.
        menu(night, R.id.nightModeButton);
        assertTrue(night.isFinishing());
        assertFalse(ThemeUtils.isNightModeSelected());
        assertFalse(ThemeUtils.isNightTheme(TestApp.start(LevelActivity.class, TestApp.nextStarted())));
    }

    @Test
    public void rotationKeepsTheToolTheConstructionAndTheOpenWindows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class).putExtra(LevelActivity.LEVEL_ID, "Angle60");
        // Built through a controller so that recreate() can simulate a configuration change on the
        // same activity.
        org.robolectric.android.controller.ActivityController<LevelActivity> controller =
                org.robolectric.Robolectric.buildActivity(LevelActivity.class, intent).setup();
        TestApp.idle(500);
        LevelActivity activity = controller.get();
        RecyclerView bar = activity.findViewById(R.id.toolsRecyclerView);
        TestApp.tap(bar.getChildAt(ProgressManager.getManager().toolTypesAvailable("Angle60", false).indexOf("LineTool")).findViewById(R.id.toolButton));
        construct(activity, 1);
        TestApp.click(activity.findViewById(R.id.helpTap));

        // After recreate, the tool, the construction and the open information window all survive.
        LevelActivity rotated = controller.recreate().get();
        TestApp.idle(500);
        assertEquals("LineTool", toolName(rotated));
        assertEquals(1, rotated.getGameView().lineMovesCount());
        assertEquals("1L  1E", text(rotated, R.id.movesLabel));
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.informationFragment).getVisibility());
    }

    @Test
    public void equilateralTutorialGuidesUntilSolvedThenShowsTheResultLater() {
        LevelActivity activity = open("TEquilateral");
        TestApp.click(activity.findViewById(R.id.closeBtn)); // the task card
        // The 1000 ms idle lets the first tutorial hint appear with the step1 text.
        TestApp.idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_message_container).getVisibility());
        assertEquals(activity.getString(R.string.step1), text(activity, R.id.hint_message));
        construct(activity, 3);
        // During the tutorial the moves label stays hidden, even after three constructions.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.movesLabel).getVisibility());

        construct(activity, 1);
        TestApp.idle(600);
        // The tutorial delays the result: still hidden after 600 ms, then shown by the later 1500
        // ms idle, with the hint gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.resultFragment).getVisibility());
        TestApp.idle(1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultFragment).getVisibility());
        assertFalse(activity.findViewById(R.id.hint_message_container).isShown());
        assertEquals("4L  4E", text(activity, R.id.movesLabel));
    }

    @Test
    public void leavingAngle60WithoutItsVStarFirstShowsTheVHint() {
        // A best result with B, L and E but no V, as one found before the V star was known.
        register("Angle60", 1);

        LevelActivity activity = open("Angle60");
        TestApp.click(activity.findViewById(R.id.closeBtn)); // the task card
        // The first attempt to leave shows VHintDialog instead of finishing; button two opens the
        // rules, and after going back a second gallery tap leaves.
        menu(activity, R.id.galleryButton);
        assertTrue(shown(activity, VHintDialog.class));
        assertFalse(activity.isFinishing());
        clickInDialog(R.id.tDialogButtonTwo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rulesFragment).getVisibility());
        activity.onBackPressed();
        TestApp.idle(500);
        menu(activity, R.id.galleryButton);
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a result that meets the level's goal L and E moves with the given variants count,
     * using the stars that Level computes for that result.
     */
    private static void register(String levelId, int variants) {
        Level level = LevelManager.getManager().levelWithId(levelId);
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new java.util.Date());
        result.setLineMoves(level.goalLineMoves);
        result.setElementaryMoves(level.goalElementaryMoves);
        result.setFoundVariantsCount(variants);
        result.setStars(level.starsForSolutionWithElementaryMovesLineMoves(result));
        ProgressManager.getManager().registerResultForLevel(result, levelId);
    }

    @Test
    public void statsCountRestartsFiguresTimeAndStars() {
        LevelActivity activity = open("Angle60");
        // One restart from the menu, which the stats count below.
        menu(activity, R.id.restartButton);
        StatsManager manager = StatsManager.getManager();
        manager.incrementCountOfFigureType(GMFigureType.GMLineFigureType);
        manager.incrementCountOfFigureType(GMFigureType.GMCircleFigureType);
        // The unknown figure type adds to none of the line, circle or perpendicular counters.
        manager.incrementCountOfFigureType(GMFigureType.GMUnknownFigureType);
        // The 1000 ms idle lets time accumulate before watching stops.
        TestApp.idle(1000);
        manager.stopWatching();
        Stats stats = UserManager.getManager().getCurrentUserData().realmGet$statistics();
        assertEquals(1, stats.realmGet$restartTapCount());
        assertEquals(1, stats.realmGet$linesDrawn());
        assertEquals(1, stats.realmGet$circlesDrawn());
        assertEquals(0, stats.realmGet$perpsDrawn());
        long played = stats.realmGet$timeInGame();
        assertTrue(played > 0);
        // Time in game equals the time recorded for Angle60, the only level played.
        assertEquals(played, stats.realmGet$timeInLevels().where().equalTo("levelId", "Angle60").findFirst().getTime());
        // A second stopWatching adds no more time.
        manager.stopWatching();
        assertEquals(played, stats.realmGet$timeInGame());

        TestApp.solve("Angle60");
        TestApp.solve("T1_Line");
        CommonStat common = manager.calculateCommonStats();
        // Angle60 with its V star gives 4 stars and T1_Line gives 3, so 2 levels and 7 stars.
        assertEquals(2, common.getCountLevels());
        assertEquals(7, common.getCountStars());
        assertEquals(1, common.getCountVStars());
        assertEquals(2, common.getCountLStars());
        int levels = LevelManager.getManager().levels.size(), vLevels = 0;
        for (Level level : LevelManager.getManager().levels.values()) if (level.hasVStar) vLevels++;
        assertEquals(levels, common.getAllLevels());
        // Each level offers three stars plus one for levels with a V star, so all stars equals 3 ×
        // levels + vLevels.
        assertEquals(3 * levels + vLevels, common.getAllStars());
    }
}
