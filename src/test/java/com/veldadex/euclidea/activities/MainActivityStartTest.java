/*
 * Robolectric tests of MainActivity's start-up. The activity shows a splash while initApp runs on
 * another thread, then shows a delayed spinner. It replaces that with the main screen when
 * initialisation finishes, or shows a failure dialog when initApp throws. emptyStore runs before
 * each test and deletes the default Realm and clears the managers, so every start begins from
 * nothing.
 */
package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * The first test locks this application object's monitor to hold the loader inside initApp.
     */
    private final EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();

    @Before
    public void emptyStore() {
        // Without this reset, data and managers left by an earlier test would let initialisation
        // skip work or succeed where the second test needs it to fail.
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        TestApp.clearManagers();
    }

    @Test
    public void splashAndSpinnerWhileInitRunsThenMainScreen() {
        MainActivity activity;
        // initApp is synchronized on the application: holding it keeps the loader's initApp waiting
        synchronized (app) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View spinner = activity.findViewById(R.id.loadingSpinnerView);
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            // The spinner starts invisible and appears only after a delay. A second of main-looper
            // time shows it while initApp is still blocked on the held lock.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, spinner.getVisibility());
        }
        // Once the lock is released, the test polls up to 400 times at 50 ms, which is 20 seconds
        // of looper time, until the play button exists.
        for (int i = 0; i < 400 && activity.findViewById(R.id.playBtn) == null; i++) TestApp.idle(50);
        assertTrue(app.isInitialized());
        // After start-up the spinner view has been removed from the hierarchy, not just hidden.
        assertNull(activity.findViewById(R.id.loadingSpinnerView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
    }

    @Test
    public void failedStartShowsFailureDialogThenEnds() throws Exception {
        // an old results file that holds no results makes initApp throw
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "levelsResultsFile")))) {
            out.writeObject(new HashMap<>(Collections.singletonMap("Angle60", 3)));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls the same way, for at most 20 seconds of looper time, until a dialog has been
        // shown.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) TestApp.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The start-up failure dialog uses the authErrorTitle string, and its second button ends
        // the activity.
        assertEquals(app.getString(R.string.authErrorTitle), ((TextView) dialog.findViewById(R.id.tDialogTitle)).getText().toString());
        dialog.findViewById(R.id.tDialogButtonTwo).performClick();
        assertTrue(activity.isFinishing());
    }
}
