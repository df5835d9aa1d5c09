/*
 * Tests the check at app start that compares the stored list of level ids and app version with the
 * current ones. The test stores an older version, some unlocked levels, and a previous list with
 * Midpoint missing and CircleCenter moved. It then clears the managers and starts a new
 * application object on the same store, whose initApp reads that state as an updated install
 * would.
 */
package com.veldadex.euclidea.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LevelUpdateTest {

    @Test
    public void levelsNewOrMovedSinceTheLastVersionAreFlaggedAndUnlockedAtStart() {
        TestApp.init();
        ArrayList<String> previous = new ArrayList<>(LevelManager.getManager().levelIds);
        previous.remove("Midpoint");
        previous.remove("CircleCenter");
        // Reinserting CircleCenter right before RhombusInRect puts it at another place than in the
        // current order.
        previous.add(previous.indexOf("RhombusInRect"), "CircleCenter");
        UserData userData = UserManager.getManager().getCurrentUserData();
        userData.setDefaults("existedLevelIds", previous);
        userData.setDefaults("GMAppVersion", "4.50");
        userData.realmGet$progress().addUnlockLevels(Arrays.asList("Angle60", "PerpBisector", "TPerpBisector",
                "CircleInSquare", "CircleCenter"));

        // The updated app starts in a new process on the same store.
        TestApp.clearManagers();
        EuclideaApplication updated = new EuclideaApplication();
        updated.attachBaseContext(RuntimeEnvironment.getApplication());
        updated.initApp();

        ProgressManager progress = ProgressManager.getManager();
        Progress stored = UserManager.getManager().getCurrentUserData().realmGet$progress();
        // The new Midpoint is marked, open and stored as skipped. CircleInSquare, unlocked before
        // and unchanged, is not marked. CircleCenter, unlocked before but moved, is locked now, as
        // is RhombusInRect.
        assertTrue(progress.isLevelMarked("Midpoint"));
        assertFalse(progress.isLevelLocked("Midpoint"));
        assertTrue(stored.isLevelSkipped("Midpoint"));
        assertFalse(progress.isLevelMarked("CircleInSquare"));
        assertTrue(progress.isLevelLocked("CircleCenter"));
        assertTrue(progress.isLevelLocked("RhombusInRect"));
        // userData was read before the restart and still sees its defaults rewritten to the
        // current list and version.
        assertEquals(LevelManager.getManager().levelIds, userData.getUserDefaultsArrayOfStrings("existedLevelIds", null));
        assertEquals("4.64", userData.getUserDefaultsString("GMAppVersion", null));
    }
}
