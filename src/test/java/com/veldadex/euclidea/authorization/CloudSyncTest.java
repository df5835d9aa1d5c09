/*
 * Covers syncing a signed-in user's data with the game server. Progress and saved solutions are
 * uploaded and merged back on a fresh start, the packs screen shows a spinner while a sync runs,
 * and the app asks the user to sign in again when the server refuses the stored token. Sync runs
 * off the main thread, so the tests wait on the sync timestamp, the stored solution list and the
 * started intents.
 */
package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.activities.PasswordChangeDialogActivity;
import com.veldadex.euclidea.authorization.dialogs.DataMigrationDialog;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.managers.datasync.SyncNetworkConnector;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends AccountTestBase {

    @Test
    public void progressAndSolutionsGoUpAndComeBackMergedOnAFreshDevice() {
        register("Ann", "ann@example.com", "secret1");
        signIn("ann@example.com", "secret1");
        TestApp.solve("T1_Line");
        SavedSolution saved = new SavedSolution();
        saved.setLevelId("T1_Line");
        saved.setDate(new Date());
        saved.setEncodedSolution("name=Line\nconstructions=1");
        SavedSolutionManager.getManager().saveSolution(saved);
        // Sync has finished once the saved solution has an id and the user's progress sync
        // timestamp is above zero.
        waitFor(() -> saved.getId() != null
                && UserManager.getManager().getCurrentUserData().getTimestamp("sync_progress_timestamp_key") > 0);

        // startApp again acts as a new device with empty data on the same server. The guest then
        // solves a second level, so there is local progress to merge.
        startApp(server.getBaseAddress());
        TestApp.solve("T2_Circle");
        signIn("ann@example.com", "secret1");
        // Accepting DataMigrationDialog merges the data. The result holds the level and the one
        // solution from the server, and keeps the guest's own level too.
        TestApp.click(((android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag(DataMigrationDialog.class.getName())).getDialog().findViewById(R.id.tDialogButtonTwo));
        waitFor(() -> ProgressManager.getManager().hasResultForLevel("T1_Line")
                && UserManager.getManager().getCurrentUserData().realmGet$savedSolutions().size() == 1);
        assertEquals("Ann", currentName());
        assertTrue(ProgressManager.getManager().hasResultForLevel("T2_Circle"));
        // The solution keeps the id it was given on upload.
        assertEquals(saved.getId(), UserManager.getManager().getCurrentUserData().realmGet$savedSolutions().get(0).getId());
    }

    @Test
    public void packsSpinnerFollowsTheSyncBroadcasts() {
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        View spinner = packs.findViewById(R.id.syncProgressbar);
        SyncNetworkConnector connector = SyncManager.getManager().getConnector();
        // The connector's active sync count drives the spinner through broadcasts. One active sync
        // shows it, a count back to zero hides it, and idle(100) lets each broadcast arrive.
        connector.incrementActiveSyncCount();
        TestApp.idle(100);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        connector.decrementActiveSyncCount();
        TestApp.idle(100);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** The server no longer takes the token the device holds: the user must sign in again. */
    @Test
    public void unauthorizedSyncAsksToSignInAgainWithTheEmailFilledIn() {
        // The user is created locally with a token the server does not know. Switching to that
        // user starts a sync the server refuses, and the app answers by starting
        // PasswordChangeDialogActivity.
        User stale = UserManager.getManager().createUser("token-the-server-forgot", "Ann", "ann@example.com", "secret1");
        UserManager.getManager().changeUser(stale);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent asked = TestApp.nextStarted();
        assertEquals(PasswordChangeDialogActivity.class.getName(), asked.getComponent().getClassName());

        // Confirming its dialog returns to the default user and marks the user as needing to sign
        // in again. It also starts MainActivity, whose sign-in form is filled in with that user's
        // email.
        PasswordChangeDialogActivity dialog = TestApp.start(PasswordChangeDialogActivity.class, asked);
        assertEquals(dialog.getString(R.string.authPasswordWasChangedMessage), dialogText(dialog));
        answer(dialog, R.id.tDialogButtonTwo);
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());
        assertTrue(UserManager.getManager().isReauthenticationRequired(stale));

        main = TestApp.start(MainActivity.class, TestApp.nextStarted());
        assertTrue(main.findViewById(R.id.signInEmailEditText).isShown());
        assertEquals("ann@example.com", text(R.id.signInEmailEditText));
    }
}
