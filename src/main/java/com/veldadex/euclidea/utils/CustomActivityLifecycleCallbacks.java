/*
 * Tracks app-wide counts of created, started and resumed activities, plus a foreground flag, from
 * activity lifecycle and memory-trim callbacks. The counters and the flag are static, so every
 * instance shares them, while rotating belongs to each instance. The flag drops to false only on a
 * TRIM_MEMORY_UI_HIDDEN trim. The next activity resume sets it back and sends the
 * "ApplicationDidComeForeground" local broadcast, so the broadcast marks a return from the
 * background, not the first launch.
 */
package com.veldadex.euclidea.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final static String TAG = CustomActivityLifecycleCallbacks.class.getSimpleName();
    private final static boolean VERBOSE_LOGGING = false;
    private final static boolean TRACE_LIFECYCLE = false;
    private final static String ROTATING_KEY = "isRotating";
    private final static String CREATED_PREFIX = "Created: ";
    private final static String STARTED_PREFIX = "Started: ";
    private final static String ACTIVE_PREFIX = "Active: ";

    /**
     * AtomicInteger keeps each increment and decrement indivisible. The counts move in pairs:
     * created on create/destroy, started on start/stop, active on resume/pause.
     */
    private static AtomicInteger createdCount = new AtomicInteger(0);
    private static AtomicInteger startedCount = new AtomicInteger(0);
    private static AtomicInteger activeCount = new AtomicInteger(0);
    private static boolean inForeground = true;

    private CustomFragmentLifecycleCallbacks fragmentCallbacks;
    private boolean rotating = false;

    private static void incrementStarted() {
        int count = startedCount.incrementAndGet();
        logCount(STARTED_PREFIX, count);
    }

    private static void logMessage(String message) {
    }

    private static void logCount(String prefix, int count) {
    }

    private static void logActivity(String event, Activity activity) {
    }

    private static void decrementStarted() {
        int count = startedCount.decrementAndGet();
        logCount(STARTED_PREFIX, count);
    }

    private static void incrementActive() {
        int count = activeCount.incrementAndGet();
        logCount(ACTIVE_PREFIX, count);
    }

    private static void decrementActive() {
        int count = activeCount.decrementAndGet();
        logCount(ACTIVE_PREFIX, count);
    }

    private static void incrementCreated() {
        int count = createdCount.incrementAndGet();
        logCount(CREATED_PREFIX, count);
    }

    private static void decrementCreated() {
        int count = createdCount.decrementAndGet();
        logCount(CREATED_PREFIX, count);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag survives recreation through the Bundle: onActivitySaveInstanceState writes
            // true, this reads it back, and onActivityStarted clears it.
            rotating = savedInstanceState.getBoolean(ROTATING_KEY);
        }
        incrementCreated();
        logActivity(": onCreate(Bundle)", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivity(": onDestroy()", activity);
        decrementCreated();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivity(": onPause()", activity);
        // Example: when activity A opens B, A's pause drops active to 0 and B's resume brings it
        // back to 1 before A stops.
        decrementActive();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivity(": onResume()", activity);
        incrementActive();
        if (!inForeground) {
            logMessage("isAppInForeground -> true");
            inForeground = true;

            LocalBroadcastUtils.sendLocalBroadcast("ApplicationDidComeForeground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Written on every save, not only on rotation, so any recreated activity reads true here.
        outState.putBoolean(ROTATING_KEY, true);
        logActivity(": onSaveInstanceState(Bundle)", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivity(": onStart()", activity);
        if (rotating) {
            rotating = false;
        }
        incrementStarted();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivity(": onStop()", activity);
        decrementStarted();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        logMessage("onTrimMemory()");
        // Exact match only: other trim levels, such as those sent while in the background, leave
        // the flag unchanged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            logMessage("onTrimMemory(): isAppInForeground -> false");
            inForeground = false;
        }
    }
}
