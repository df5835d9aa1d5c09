package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.internal.FacebookInitProvider;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.stubs.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The started app pointed at a fresh game's-server stand-in, its main screen open. */
public abstract class AccountTestBase {
    protected GameServer server;
    protected MainActivity main;

    @Before
    public void startAppAndServer() throws Exception {
        server = TestApp.startServer();
        startApp(server.getBaseAddress());
    }

    /** A fresh start of the app on empty data (a new device), pointed at the given host. */
    void startApp(String host) {
        TestApp.pointAt(host);
        // A second start in one test is a new process: the app is not initialised there yet.
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "initialized", false);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        TestApp.init();
        main = TestApp.start(MainActivity.class, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the looper until the condition holds, as the server's answers arrive on other threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            TestApp.idle(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The activity's shown dialog fragment, or null. */
    static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Taps the shown dialog's button, one or two (the confirming one). */
    static void answer(FragmentActivity activity, int button) {
        TestApp.click(dialog(activity).getDialog().findViewById(button));
    }

    static String dialogText(FragmentActivity activity) {
        DialogFragment shown = dialog(activity);
        return shown == null ? null : ((TextView) shown.getDialog().findViewById(R.id.tDialogText)).getText().toString();
    }

    /** An account on the server, registered through AuthManager as the sign-up screen does. */
    void register(String name, String email, String password) {
        AuthManager.SignUpFields fields = new AuthManager.SignUpFields();
        fields.name = name;
        fields.email = email;
        fields.password = password;
        boolean[] done = {false};
        UniversalDialogCallable end = new UniversalDialogCallable() {
            @Override
            public Object call() {
                done[0] = true;
                return null;
            }
        };
        AuthManager.getManager().signUp(fields, end, end);
        waitFor(() -> done[0]);
    }

    /** Opens the account panel from the login button, when it is closed. */
    void openPanel() {
        if (main.findViewById(R.id.authFragmentContainer) == null || !main.findViewById(R.id.authFragmentContainer).isShown()) {
            TestApp.tap(main.findViewById(R.id.loginButtonView));
        }
    }

    /** Signs in on the panel's email form, as a user types and taps. */
    void signIn(String email, String password) {
        openPanel();
        type(R.id.signInEmailEditText, email);
        type(R.id.signInPasswordEditText, password);
        TestApp.tap(main.findViewById(R.id.creatorSignInButton));
        waitFor(() -> !main.findViewById(R.id.progressLayout).isShown());
    }

    static String currentName() {
        return UserManager.getManager().getCurrentUser().getName();
    }
}
