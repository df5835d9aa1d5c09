package com.veldadex.euclidea.authorization;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.internal.FacebookInitProvider;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.stubs.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.function.BooleanSupplier;

/** The started app pointed at a fresh game's-server stand-in, its main screen open. */
public abstract class AccountTestBase {
    protected GameServer server;
    protected MainActivity main;

    @Before
    public void startAppAndServer() throws Exception {
        server = new GameServer();
        server.start();
        startApp(server.getBaseAddress());
    }

    /** A fresh start of the app on empty data (a new device), pointed at the given host. */
    void startApp(String host) {
        pointAppAt(host);
        // Statics outlive a test: the last test's receivers would hear this one's broadcasts, and
        // its last click, read on this test's new clock, would make every click a double click.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UIUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "initialized", false);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        TestApp.init();
        main = TestApp.start(MainActivity.class, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void pointAppAt(String host) {
        RuntimeEnvironment.getApplication().getSharedPreferences("geomPreferencesFile", Context.MODE_PRIVATE)
                .edit().putString("hostAddressKey", host).commit();
    }

    /** A finger's tap at the view's middle, through its window, as the AnimatedOnTouchListener buttons need. */
    static void tap(View view) {
        TestApp.idle(350);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(300);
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
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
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

    /** Registers a solution of the level as a solved level does. */
    static LevelResult solve(String levelId, int lines, int elementary) {
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new Date());
        result.setLineMoves(lines);
        result.setElementaryMoves(elementary);
        result.setEncodedSolution("name=" + levelId);
        result.setStars(LevelManager.getManager().levelWithId(levelId).starsForSolutionWithElementaryMovesLineMoves(elementary, lines, 0));
        ProgressManager.getManager().registerResultForLevel(result, levelId);
        return result;
    }

    /** Opens the account panel from the login button, when it is closed. */
    void openPanel() {
        if (main.findViewById(R.id.authFragmentContainer) == null || !main.findViewById(R.id.authFragmentContainer).isShown()) {
            tap(main.findViewById(R.id.loginButtonView));
        }
    }

    /** Signs in on the panel's email form, as a user types and taps. */
    void signIn(String email, String password) {
        openPanel();
        type(R.id.signInEmailEditText, email);
        type(R.id.signInPasswordEditText, password);
        tap(main.findViewById(R.id.creatorSignInButton));
        waitFor(() -> !main.findViewById(R.id.progressLayout).isShown());
    }

    static String currentName() {
        return UserManager.getManager().getCurrentUser().getName();
    }
}
