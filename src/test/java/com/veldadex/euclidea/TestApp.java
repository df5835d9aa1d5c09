package com.veldadex.euclidea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.EntitlementManager;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.LevelResultWithDeviceInfoManager;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

/** Test helpers: a started app with an empty store, and a main looper that is run with its clock. */
public final class TestApp {
    private TestApp() {
    }

    /** The singletons initApp creates; a test's process keeps them from the test before. */
    private static final Class<?>[] MANAGERS = {ResourceManager.class, LevelManager.class,
            ProductManager.class, DatabaseManager.class, UserManager.class, ProgressManager.class,
            HintManager.class, EntitlementManager.class, SavedSolutionManager.class,
            LevelResultWithDeviceInfoManager.class, StatsManager.class, SyncManager.class, AuthManager.class};

    /** The manifest's Application after initApp, as MainActivity's loader runs it, on an empty store. */
    public static EuclideaApplication init() {
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        clearManagers();
        EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();
        app.initApp();
        idle(0);
        return app;
    }

    /** Forgets the managers, as a new process starts without them; the store and files stay. */
    public static void clearManagers() {
        try {
            for (Class<?> manager : MANAGERS) {
                for (Field field : manager.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == manager) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and background work, and moves the clock on by millis. */
    public static void idle(long millis) {
        for (long done = 0; done <= millis; done += 50) {
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Clicks as a user does: after the 300 ms that UIUtils.isDoubleClicked asks between clicks. */
    public static void click(View view) {
        idle(350);
        view.performClick();
        idle(500);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle(500);
        return controller.get();
    }

    /** The intent of the next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
