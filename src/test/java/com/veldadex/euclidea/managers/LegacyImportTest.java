/*
 * Tests the import of legacy stores at app start: an SQLite attempts database, Java-serialized
 * files in the files directory, and shared preferences. Each test writes these stores through the
 * Robolectric application context, calls TestApp.init, and reads the outcome back through the
 * managers and the current UserData. The first test feeds every store in the shape the import
 * reads. The second feeds an unreadable file, collections of the other type, and a last-played
 * preference with no attempts database rows.
 */
package com.veldadex.euclidea.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veldadex.euclidea.GMLevel.GMStarType;
import com.veldadex.euclidea.GMLevelResult;
import com.veldadex.euclidea.GMResultDatabase;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.constants.FileNameConstants;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.Stats;
import com.veldadex.euclidea.models.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LegacyImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeImportsTheOldDatabaseFilesAndPreferences() throws IOException {
        // The counts go in as text and favorite as 1. The import is expected to give back the
        // integers 3 and 2 and favorite true.
        SQLiteDatabase db = new GMResultDatabase(context).getWritableDatabase();
        ContentValues attempt = new ContentValues();
        attempt.put("levelId", "Angle60");
        attempt.put("date", "2016-05-01T10:00:00+0000");
        attempt.put("encodedSolution", "name=Angle of 60");
        attempt.put("eMovesCount", "3");
        attempt.put("lMovesCount", "2");
        attempt.put("variantsCount", "1");
        attempt.put("favorite", 1);
        db.insert("attempt", null, attempt);
        db.close();
        // Only the B and E stars are written, yet the imported best result has three, so the star
        // set is not taken over as written.
        GMLevelResult result = new GMLevelResult();
        result.levelId = "Angle60";
        result.elementaryMoves = 3;
        result.lineMoves = 3;
        result.date = new Date(0);
        result.stars = new HashSet<>(Arrays.asList(GMStarType.GM_STAR_TYPE_B, GMStarType.GM_STAR_TYPE_E));
        result.justEarnedStars = result.stars;
        write(FileNameConstants.LEVELS_RESULTS_FILE, new HashMap<>(Collections.singletonMap("Angle60", result)));
        // PerpBisector is listed and TPerpBisector is not; the assertions read these back as
        // unlocked and locked.
        write(FileNameConstants.UNLOCKED_LEVELS_FILE, new ArrayList<>(Arrays.asList("T1_Line", "T2_Circle", "T3_Point",
                "TIntersect", "TEquilateral", "Angle60", "PerpBisector")));
        write(FileNameConstants.PLAYED_LEVELS_FILE, new HashSet<>(Collections.singleton("Angle60")));
        write(FileNameConstants.SKIPPED_LEVELS_FILE, new HashSet<>(Collections.singleton("TEquilateral")));
        // The 90000 for Angle60 ends up as the first time entry in the statistics.
        write(FileNameConstants.LEVELS_TIME_FILE, new HashMap<>(Collections.singletonMap("Angle60", 90000)));
        context.getSharedPreferences(FileNameConstants.SHARED_PREFERENCES_FILE, 0).edit()
                .putString("LastPlayedLevel", "Angle60").putBoolean("variantsDialogAlreadyShown", true)
                .putInt("linesDrawn", 7).commit();

        TestApp.init();
        UserData userData = UserManager.getManager().getCurrentUserData();
        SavedSolution solution = SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").get(0);
        // The date compared here is the one written as text in the attempt row.
        assertEquals(Arrays.asList("name=Angle of 60", 3, 2, true, new Date(1462096800000L)), Arrays.asList(solution.getEncodedSolution(),
                solution.getEMovesCount(), solution.getLMovesCount(), solution.isFavorite(), solution.getDate()));
        // The legacy database file is gone once the import has run.
        assertFalse(context.getDatabasePath("euclidea.db").exists());
        ProgressManager progress = ProgressManager.getManager();
        assertEquals(3, progress.bestResultForLevel("Angle60").getStarsSet().size());
        assertFalse(progress.isLevelLocked("PerpBisector"));
        assertTrue(progress.isLevelLocked("TPerpBisector"));
        assertTrue(progress.isLevelPlayed("Angle60"));
        assertTrue(userData.realmGet$progress().isLevelSkipped("TEquilateral"));
        // Of the files written, only the level-times file is left in the files directory.
        assertEquals(Collections.singletonList(FileNameConstants.LEVELS_TIME_FILE), Arrays.asList(context.getFilesDir().list()));
        assertEquals("Angle60", progress.getLastPlayedLevelId());
        assertTrue(userData.getUserDefaultsBoolean("variantsDialogAlreadyShown", false));
        Stats stats = userData.realmGet$statistics();
        assertEquals(7, stats.realmGet$linesDrawn());
        assertEquals(90000, stats.realmGet$timeInLevels().get(0).getTime());
    }

    @Test
    public void unreadableMissingOrOtherTypedFilesAreSkippedAndPreferencesNeedOldSolutions() throws IOException {
        // These bytes are not a serialized object, so the import skips this file and leaves no
        // best result.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FileNameConstants.LEVELS_RESULTS_FILE))) {
            out.write("not serialized".getBytes());
        }
        // A set where the import reads a list is skipped. TrapezoidCut therefore stays locked,
        // while start levels such as TEquilateral open as usual.
        write(FileNameConstants.UNLOCKED_LEVELS_FILE, new HashSet<>(Collections.singleton("TrapezoidCut")));
        // A list where a set was written before is still accepted: T1_Line counts as played.
        write(FileNameConstants.PLAYED_LEVELS_FILE, new ArrayList<>(Collections.singleton("T1_Line")));
        context.getSharedPreferences(FileNameConstants.SHARED_PREFERENCES_FILE, 0).edit()
                .putString("LastPlayedLevel", "Angle60").commit();

        TestApp.init();
        ProgressManager progress = ProgressManager.getManager();
        assertNull(progress.bestResultForLevel("Angle60"));
        assertTrue(progress.isLevelLocked("TrapezoidCut"));
        assertFalse(progress.isLevelLocked("TEquilateral"));
        assertTrue(progress.isLevelPlayed("T1_Line"));
        assertFalse(progress.hasSkippedLevels());
        // Every file is removed, the unreadable one included.
        assertEquals(0, context.getFilesDir().list().length);
        // The stored LastPlayedLevel of Angle60 is not taken; the last played level is T1_Line,
        // the one level marked played.
        assertEquals("T1_Line", progress.getLastPlayedLevelId());
    }

    /**
     * Serializes one object into the named file. Closing the stream before init gets every byte
     * written out.
     */
    private void write(String fileName, Object object) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(object);
        }
    }
}
