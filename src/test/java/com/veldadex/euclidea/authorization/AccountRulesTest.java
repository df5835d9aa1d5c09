/*
 * Checks the sign-up form's own validation and its server failures, against the game server
 * started in AccountTestBase. The first test sends three bad forms from one screen and closes each
 * dialog before the next. The second sends one valid form twice and stops the server after the
 * first answer, so the second attempt gets no answer.
 */
package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    /** The form stops at the first bad field, in order, and sends nothing. */
    @Test
    public void signUpChecksEmailThenPasswordLengthThenConfirmation() {
        openPanel();
        TestApp.click(main.findViewById(R.id.sign_up_text_btn));
        // Each row holds an email, a password, its confirmation and the expected dialog text. The
        // second row pads a short password with spaces, and it still fails the length check.
        String[][] forms = {
                {"not-an-email", "secret1", "secret1", main.getString(R.string.authEmailFieldErrorWrong)},
                {"ann@example.com", " abc1 ", " abc1 ", main.getString(R.string.authPasswordFieldErrorLength)},
                {"ann@example.com", "secret1", "secret2", main.getString(R.string.authPasswordFieldErrorConfirm)}};
        for (String[] form : forms) {
            type(R.id.signUpNameEditText, "Ann");
            type(R.id.signUpEmailEditText, form[0]);
            type(R.id.signUpPasswordEditText, form[1]);
            type(R.id.signUpConfirmPasswordEditText, form[2]);
            TestApp.tap(main.findViewById(R.id.createSignUpButton));
            // The dialog is read without waiting, because these checks end before any request is
            // sent.
            assertEquals(form[3], dialogText(main));
            answer(main, R.id.tDialogButtonTwo);
        }
        // No form reached the server, so signing in with that email is refused.
        TestApp.tap(main.findViewById(R.id.backButton));
        signIn("ann@example.com", "secret1");
        assertEquals("Wrong email or password.", dialogText(main));
    }

    /** A refusal shows the server's message; no answer at all shows that the server is unreachable. */
    @Test
    public void signUpFailuresShowTheServersMessageOrNoConnection() {
        register("Ann", "ann@example.com", "secret1");
        openPanel();
        TestApp.click(main.findViewById(R.id.sign_up_text_btn));
        for (String expected : new String[] {"This email is already registered.", main.getString(R.string.no_connection)}) {
            type(R.id.signUpNameEditText, "Ann");
            type(R.id.signUpEmailEditText, "ann@example.com");
            type(R.id.signUpPasswordEditText, "secret1");
            type(R.id.signUpConfirmPasswordEditText, "secret1");
            TestApp.tap(main.findViewById(R.id.createSignUpButton));
            waitFor(() -> dialog(main) != null);
            assertEquals(expected, dialogText(main));
            answer(main, R.id.tDialogButtonTwo);
            // After the first pass the server is stopped, so the second attempt gets no answer;
            // @After stops it again.
            server.stop();
        }
        // Neither failure signs anyone in.
        assertTrue(UserManager.getManager().getCurrentUser().isDefault());
    }
}
