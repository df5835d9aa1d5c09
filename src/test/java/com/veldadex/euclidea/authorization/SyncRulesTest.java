/*
 * Checks how SyncManagerDataParser folds server answers into the current user's stored data. Each
 * test builds the answer JSON by hand, passes it with the current user id, and reads the outcome
 * back from the user's Progress, saved solutions and sync timestamps. The first test covers an
 * accepted progress answer; the second covers refused answers, which must leave the timestamps at
 * 0, and the conversion of saved-solution ids.
 */
package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManagerDataParser;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest extends AccountTestBase {

    /** Fewest moves and most variants win; the walk takes levels in order and stops at the first locked one left empty. */
    @Test
    public void serverProgressMergesIntoLocalProgress() throws Exception {
        // The local solve gives the server's T1_Line result something to merge with. The server
        // sends 0 line moves, 5 elementary moves and 1 variant. The merge keeps 0 lines and 1
        // variant, plus 1 elementary move, which is below the server's 5 and so comes from the
        // local solve.
        TestApp.solve("T1_Line");
        String user = UserManager.getManager().getCurrentUserId();
        // A true return marks an accepted answer. Of the three results sent, T2_Circle's is kept
        // and Midpoint's is not.
        assertTrue(SyncManagerDataParser.parseProgressResponse(new JSONObject("{\"is_reset\":false,\"timestamp\":5,"
                + "\"level_results\":[" + result("T1_Line", 0, 5, 1) + "," + result("T2_Circle", 1, 1, 0) + "," + result("Midpoint", 1, 1, 0) + "],"
                + "\"unlocked_levels\":[],\"skipped_levels\":[\"T3_Point\"],\"played_levels\":[\"T2_Circle\"]}"), user));
        Progress progress = UserManager.getManager().getCurrentUserData().realmGet$progress();
        LevelResult merged = progress.getFirstLevelResultFor("T1_Line");
        assertEquals(0, merged.getLineMoves());
        assertEquals(1, merged.getElementaryMoves());
        assertEquals(1, merged.getFoundVariantsCount());
        assertTrue(progress.getFirstLevelResultFor("T2_Circle") != null && progress.isLevelPlayed("T2_Circle"));
        assertTrue(progress.isLevelSkipped("T3_Point"));
        assertNull(progress.getFirstLevelResultFor("Midpoint"));
        // The answer's timestamp 5 is stored only after an accepted parse; the refused answers in
        // the next test leave this key at 0.
        assertEquals(5, UserManager.getManager().getCurrentUserData().getTimestamp("sync_progress_timestamp_key"));
    }

    /** An answer the parsers can't take changes nothing and stores no timestamp. */
    @Test
    public void unreadableAnswersChangeNothing() throws Exception {
        String user = UserManager.getManager().getCurrentUserId();
        UserData data = UserManager.getManager().getCurrentUserData();
        // Refused because level_results is absent, though the other lists and a timestamp of 5 are
        // present.
        assertFalse(SyncManagerDataParser.parseProgressResponse(new JSONObject("{\"is_reset\":false,\"timestamp\":5,"
                + "\"unlocked_levels\":[],\"skipped_levels\":[],\"played_levels\":[]}"), user));
        // Refused too; unlike the accepted answer, this one carries timestamp 0.
        assertFalse(SyncManagerDataParser.parseProgressResponse(new JSONObject("{\"is_reset\":false,\"timestamp\":0,"
                + "\"level_results\":[" + result("T1_Line", 1, 1, 0) + "],\"unlocked_levels\":[],\"skipped_levels\":[],\"played_levels\":[]}"), user));
        // Neither refusal stored its timestamp.
        assertEquals(0, data.getTimestamp("sync_progress_timestamp_key"));

        // This saved-solutions answer is judged only by what it leaves behind: no solution is
        // stored and its timestamp 9 is not kept.
        SyncManagerDataParser.parseSavedSolutionsGetResponse(("{\"timestamp\":9,\"solutions\":[{\"id\":\"7\",\"is_deleted\":false,"
                + "\"level_id\":\"T1_Line\",\"encoded_solution\":\"x\",\"date\":\"2024-01-01T00:00:00.000Z\",\"e_moves\":1,\"l_moves\":1,\"v_count\":0}]}")
                .getBytes(StandardCharsets.UTF_8), user);
        assertEquals(0, data.realmGet$savedSolutions().size());
        assertEquals(0, data.getTimestamp("sync_solutions_timestamp_key"));

        // A body that is not a JSON list is refused with false.
        assertFalse(SyncManagerDataParser.parseSavedSolutions("not a list".getBytes(StandardCharsets.UTF_8), Collections.emptyList(), user));
        // savedSolutionId trims a padded string and writes a whole Long as decimal text. It yields
        // null for a negative or a fractional number.
        assertEquals("12", SyncManagerDataParser.savedSolutionId(" 12 "));
        assertEquals("5", SyncManagerDataParser.savedSolutionId(5L));
        assertNull(SyncManagerDataParser.savedSolutionId(-1));
        assertNull(SyncManagerDataParser.savedSolutionId(1.5));
    }

    /**
     * The arguments come as line moves, elementary moves, variants. So result("T1_Line", 0, 5, 1)
     * means 0 line moves, 5 elementary moves and 1 variant.
     */
    private static String result(String levelId, int lines, int elementary, int variants) {
        return "{\"level_id\":\"" + levelId + "\",\"l_moves\":" + lines + ",\"e_moves\":" + elementary + ",\"v_count\":" + variants + "}";
    }
}
