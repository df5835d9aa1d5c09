/*
 * Drives the account panel of the main screen under Robolectric, against the game server that
 * AccountTestBase starts before each test. Each test taps views, lets the looper run through
 * waitFor, then checks the shown views, the dialog text and the current user in UserManager. Most
 * tests create accounts with register, which calls AuthManager directly, so the server knows the
 * account while the device is still on the default user. The tests cover in turn email sign-in,
 * sign-up, password reset, Google and Facebook results, the stored-user list, removal and
 * deletion, and carrying guest progress over.
 */
package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.authorization.dialogs.DataMigrationDialog;
import com.veldadex.euclidea.authorization.fragments.UserListFragment;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountPanelTest extends AccountTestBase {

    @Test
    public void loginButtonOpensThePanelAtSignIn() {
        // The panel starts hidden, and the login button opens it on the sign-in form under the
        // auth title.
        assertFalse(main.findViewById(R.id.authWrapperContainer).isShown());
        TestApp.tap(main.findViewById(R.id.loginButtonView));
        assertTrue(main.findViewById(R.id.signInEmailEditText).isShown());
        assertEquals(main.getString(R.string.authTitle), text(R.id.authNavigationTitle));
    }

    /** The request reaches the stand-in only because initApp read hostAddressKey. */
    @Test
    public void emailSignInShowsTheServersRefusalThenSignsIn() {
        // A wrong password leaves the default user in place and puts the server's error text in
        // the dialog. The text is compared word for word, so different wording from the server
        // breaks this check.
        register("Ann", "ann@example.com", "secret1");
        signIn("ann@example.com", "wrong-one");
        assertEquals("Wrong email or password.", dialogText(main));
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());

        // Button two closes the refusal; dialog() returns any dialog still showing, so leaving it
        // open would confuse the later checks.
        answer(main, R.id.tDialogButtonTwo);
        signIn("ann@example.com", "secret1");
        // A successful sign-in closes the panel and puts the user's name on the login button.
        assertFalse(main.findViewById(R.id.authFragmentContainer).isShown());
        assertEquals("Ann", text(R.id.loginButtonTextView));
        assertEquals("ann@example.com", UserManager.getManager().getCurrentUser().getEmail());
    }

    @Test
    public void signUpLeadsBackToSignInWithoutSigningIn() {
        openPanel();
        TestApp.click(main.findViewById(R.id.sign_up_text_btn));
        type(R.id.signUpNameEditText, "Ann");
        type(R.id.signUpEmailEditText, "ann@example.com");
        type(R.id.signUpPasswordEditText, "secret1");
        type(R.id.signUpConfirmPasswordEditText, "secret1");
        TestApp.tap(main.findViewById(R.id.createSignUpButton));
        // The sign-up answer comes back asynchronously, so the test polls for the dialog instead
        // of reading it at once.
        waitFor(() -> dialog(main) != null);
        assertEquals(main.getString(R.string.authSignUpMessage), dialogText(main));
        // Sign-up only creates the account: the device stays on the default user until someone
        // signs in with it.
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());

        answer(main, R.id.tDialogButtonTwo);
        assertTrue(main.findViewById(R.id.signInEmailEditText).isShown());
        signIn("ann@example.com", "secret1");
        assertEquals("Ann", currentName());
    }

    @Test
    public void passwordResetShowsItsFailureOrItsSuccess() {
        // Reset is tried first for an email the server does not know, which gives a dialog under
        // the error title whose text contains 404. It is then tried for the registered email,
        // which gives the success message.
        register("Ann", "ann@example.com", "secret1");
        openPanel();
        TestApp.click(main.findViewById(R.id.forgot_pass_quest_mark));
        type(R.id.resetEmailEditText, "nobody@example.com");
        TestApp.tap(main.findViewById(R.id.resetPasswordButton));
        waitFor(() -> dialog(main) != null);
        assertTrue(dialogText(main).contains("404"));
        assertEquals(main.getString(R.string.authErrorTitle), ((TextView) dialog(main).getDialog().findViewById(R.id.tDialogTitle)).getText().toString());

        answer(main, R.id.tDialogButtonTwo);
        type(R.id.resetEmailEditText, "ann@example.com");
        TestApp.tap(main.findViewById(R.id.resetPasswordButton));
        waitFor(() -> dialog(main) != null);
        assertEquals(main.getString(R.string.authResetPasswordSuccessMessage), dialogText(main));
    }

    /** The real client libraries run; with no services their screens end cancelled and nothing changes. */
    @Test
    public void googleAndFacebookEndCancelledWithoutServices() throws Exception {
        openPanel();
        // Both provider buttons go through the same steps. The progress overlay shows, the
        // activity the app asked for is built from that intent and set up, it finishes at once
        // with RESULT_CANCELED, and its result is handed back to main.
        for (int button : new int[] {R.id.google_login_button, R.id.facebook_login_button}) {
            TestApp.click(main.findViewById(button));
            assertTrue(main.findViewById(R.id.progressLayout).isShown());
            // The component of the started intent names the provider library's own activity, which
            // is loaded by class name.
            Intent asked = TestApp.nextStarted();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup();
            assertTrue(screen.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
            // Handing the cancelled result back is what lets main hide the progress overlay;
            // idle(300) gives the callbacks time to run.
            shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultIntent());
            TestApp.idle(300);
            assertFalse(main.findViewById(R.id.progressLayout).isShown());
            assertTrue(UserManager.getManager().getCurrentUser().isDefault());
            // A dialog may or may not follow the cancel, so it is closed only when shown;
            // otherwise the next loop pass would find it.
            if (dialog(main) != null) answer(main, R.id.tDialogButtonTwo);
        }
        // Neither cancelled attempt stored a user.
        assertEquals(0, UserManager.getUsersWithoutUnauthorized().size());
    }

    /** An account handed back in the result intent is signed in through the server: Google's code, Facebook's token. */
    @Test
    public void accountsFromTheResultSignInThroughTheServer() throws Exception {
        openPanel();
        TestApp.click(main.findViewById(R.id.google_login_button));
        Intent asked = TestApp.nextStarted();
        // The Google account in the result intent carries a server auth code. The test then waits
        // until the current user is named "Google user".
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(
                "{\"serverAuthCode\":\"code-1\",\"expirationTime\":0,\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}")));
        waitFor(() -> "Google user".equals(currentName()));
        assertEquals("Google user", text(R.id.loginButtonTextView));

        // Going back to the default user keeps the Google account stored, so the new-user button
        // is tapped to reach the provider buttons on the sign-in form.
        UserManager.getManager().changeUserToDefault();
        openPanel();
        TestApp.tap(main.findViewById(R.id.newUserButton));
        TestApp.click(main.findViewById(R.id.facebook_login_button));
        asked = TestApp.nextStarted();
        // The Facebook result must be built for the same request the login activity was started
        // with, so the request is read back from that intent.
        LoginClient.Request request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is issued for the app's own Facebook application id with the email permission;
        // its other fields are null.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb1", Collections.singletonList("email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token)));
        waitFor(() -> "Facebook user".equals(currentName()));
    }

    @Test
    public void userListSwitchesRememberedUsersAsksOthersAndAddsUsers() {
        // While Ann is remembered, logging out shows the stored-user list, and tapping her row
        // signs her back in with no password.
        register("Ann", "ann@example.com", "secret1");
        register("Bob", "bob@example.com", "secret2");
        signIn("ann@example.com", "secret1");
        logOut();
        assertEquals(main.getString(R.string.authUsersListTitle), text(R.id.authNavigationTitle));
        TestApp.tap(row(0));
        assertEquals("Ann", currentName());

        openPanel();
        // The ask-password switch turns remembering off for the current user. After the next
        // logout her row opens a password area instead of signing her in.
        TestApp.click(main.findViewById(R.id.askPasswordSwitch));
        assertFalse(UserManager.getManager().getCurrentUser().shouldRememberUser());
        logOut();
        TestApp.tap(row(0));
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());
        // The password area sits inside the list row, and its sign-in is asynchronous, hence the
        // waitFor.
        View area = row(0).findViewById(R.id.passwordArea);
        assertTrue(area.isShown());
        ((EditText) area.findViewById(R.id.passwordEditText)).setText("secret1");
        TestApp.tap(area.findViewById(R.id.signInButton));
        waitFor(() -> "Ann".equals(currentName()));

        // newUserButton leads from the list to the sign-in form. Afterwards both accounts are
        // stored, and the default user is not counted.
        logOut();
        TestApp.tap(main.findViewById(R.id.newUserButton));
        signIn("bob@example.com", "secret2");
        assertEquals("Bob", currentName());
        assertEquals(2, UserManager.getUsersWithoutUnauthorized().size());
    }

    @Test
    public void userListOpensWithNoUserStored() {
        openPanel();
        // On a device with no stored user the panel opens on sign-in, so the list fragment is
        // swapped in by hand. It must show and have no rows.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.authFragmentContainer, new UserListFragment()).commitNow();
        assertTrue(main.findViewById(R.id.userList).isShown());
        assertEquals(0, ((ListView) main.findViewById(R.id.userList)).getChildCount());
    }

    @Test
    public void profileRemovesFromDeviceAfterSyncAndDeletesTheAccount() {
        register("Ann", "ann@example.com", "secret1");
        signIn("ann@example.com", "secret1");
        // idle(500) gives the sync after sign-in time to run before the removal, which the test
        // name places after sync.
        TestApp.idle(500);
        openPanel();
        // Removing from the device drops the local user and returns to sign-in. The account stays
        // on the server, as the following sign-in shows.
        TestApp.click(main.findViewById(R.id.removeUserFromDeviceButton));
        answer(main, R.id.tDialogButtonTwo);
        waitFor(() -> UserManager.getUserWithEmail("ann@example.com") == null);
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());
        assertTrue(main.findViewById(R.id.signInEmailEditText).isShown());

        signIn("ann@example.com", "secret1");
        openPanel();
        // Deleting the account removes it from the server as well, so the next sign-in is refused
        // with the server's message.
        TestApp.click(main.findViewById(R.id.deleteAccountButton));
        answer(main, R.id.tDialogButtonTwo);
        waitFor(() -> UserManager.getUserWithEmail("ann@example.com") == null);
        signIn("ann@example.com", "secret1");
        assertEquals("Wrong email or password.", dialogText(main));
    }

    @Test
    public void anAccountDeletedWhileAnotherIsChosenLeavesThatOneOnTheDevice() {
        register("Ann", "ann@example.com", "secret1");
        register("Bob", "bob@example.com", "secret2");
        signIn("ann@example.com", "secret1");
        User ann = UserManager.getManager().getCurrentUser();
        logOut();
        TestApp.tap(main.findViewById(R.id.newUserButton));
        signIn("bob@example.com", "secret2");
        openPanel();
        TestApp.click(main.findViewById(R.id.deleteAccountButton));
        // Bob's deletion is confirmed and Ann is made current straight away, then the looper runs
        // for up to 3000 ms. Ann must stay current, and both users must stay stored.
        dialog(main).getDialog().findViewById(R.id.tDialogButtonTwo).performClick();
        UserManager.getManager().changeUser(ann);
        TestApp.idle(3000);
        assertEquals("Ann", currentName());
        assertEquals(2, UserManager.getUsersWithoutUnauthorized().size());
    }

    @Test
    public void firstSignInWithGuestProgressOffersToCarryItOver() {
        register("Ann", "ann@example.com", "secret1");
        // A level solved on the default user is guest progress, so the first sign-in offers
        // DataMigrationDialog. That dialog is a framework dialog fragment, found by class name in
        // getFragmentManager and not in the support manager that dialog() searches.
        TestApp.solve("T1_Line");
        signIn("ann@example.com", "secret1");
        android.app.DialogFragment asked = (android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag(DataMigrationDialog.class.getName());
        // Until the offer is answered, the device stays on the default user.
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());
        // Accepting moves the guest progress to Ann. She then has the level's result, and back on
        // the default user the guest no longer has it.
        TestApp.click(asked.getDialog().findViewById(R.id.tDialogButtonTwo));
        waitFor(() -> "Ann".equals(currentName()));
        assertTrue(ProgressManager.getManager().hasResultForLevel("T1_Line"));
        UserManager.getManager().changeUserToDefault();
        assertFalse(ProgressManager.getManager().hasResultForLevel("T1_Line"));
    }

    /**
     * Logging out ends on the stored-user list. The wait checks that the list view exists as well
     * as that it is shown.
     */
    private void logOut() {
        openPanel();
        TestApp.click(main.findViewById(R.id.logOutButton));
        waitFor(() -> main.findViewById(R.id.userList) != null && main.findViewById(R.id.userList).isShown());
    }

    /**
     * getChildAt counts only the rows the ListView has laid out, so position refers to a laid-out
     * row.
     */
    private View row(int position) {
        return ((ListView) main.findViewById(R.id.userList)).getChildAt(position);
    }
}
