package com.veldadex.euclidea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.stubs.server.GameServer;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Test helpers: a started app with an empty store, and a main looper that is run with its clock. */
public final class TestApp {
    private TestApp() {
    }

    /** The manifest's Application after initApp, as MainActivity's loader runs it, on an empty store. */
    public static EuclideaApplication init() {
        clearManagers();
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();
        app.initApp();
        idle(0);
        return app;
    }

    /**
     * All tests share one sandbox, whose classes keep their statics: the app's singletons (its
     * managers, LocalBroadcastManager with the receivers of earlier cases) and the last click time
     * are dropped, so each case starts as a fresh process does; the store and files stay.
     */
    public static void clearManagers() {
        List<String> names = new ArrayList<>();
        names.add(LocalBroadcastManager.class.getName());
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/veldadex"))) {
            files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(
                    classes.relativize(f).toString().replace(".class", "").replace(File.separatorChar, '.')));
            for (String name : names) {
                Class<?> c = Class.forName(name, false, TestApp.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field lastClickTime = UIUtils.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.set(null, 0L);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the game's-server stand-in and points the app at it (before initApp reads it). */
    public static GameServer startServer() throws IOException {
        GameServer server = new GameServer();
        server.start();
        pointAt(server.getBaseAddress());
        return server;
    }

    /** Sets the hostAddressKey preference that initApp's ResourceManager.setupServerAddress reads. */
    public static void pointAt(String host) {
        RuntimeEnvironment.getApplication().getSharedPreferences("geomPreferencesFile", Context.MODE_PRIVATE)
                .edit().putString("hostAddressKey", host).commit();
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

    /** A finger's tap, down then up: list rows act on touches, not clicks. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
    }

    /** Registers a solution of the level that meets every goal, as the level screen does on a solve. */
    public static void solve(String levelId) {
        Level level = LevelManager.getManager().levelWithId(levelId);
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new Date());
        result.setElementaryMoves(level.goalElementaryMoves);
        result.setLineMoves(level.goalLineMoves);
        result.setFoundVariantsCount(level.variantsCount);
        result.setStars(level.starsForSolutionWithElementaryMovesLineMoves(result));
        ProgressManager.getManager().registerResultForLevel(result, levelId);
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
