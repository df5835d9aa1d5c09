/*
 * Keeps one Context in a static instance and hands out resources, shared preferences and a
 * broadcast helper built from it. initManager must run before getManager, and setupServerAddress
 * in turn needs getManager to succeed.
 */
package com.veldadex.euclidea.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.utils.Utils;

/**
 * Singleton giving access to Android API resources.
 *
 * Must be initialized with a Context before it is used
 * in Controller and Manager classes.
 */

public class ResourceManager  {
    private static final String TAG = ResourceManager.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static ResourceManager manager;

    public static ResourceManager getManager() {
        if (manager == null)
            throw new RuntimeException(TAG + " must be initialized with Context first.");

        return manager;
    }

    /**
     * Each call replaces the instance, so the latest Context wins; other managers here keep their
     * first instance instead.
     */
    public static void initManager(Context context) {
        manager = new ResourceManager(context);
    }

    /** must be after setup manager */
    public static void setupServerAddress() {
        // A stored "hostAddressKey" value overrides ServerConstants.HOST_ADDRESS; without one, the
        // existing value is left untouched.
        String hostAddress = getManager().getSharedPreferences().getString("hostAddressKey", null);
        if (hostAddress == null) {
            return;
        }
        ServerConstants.HOST_ADDRESS = hostAddress;
    }

    private final Context context;

    private ResourceManager(Context aContext) {
        context = aContext;
    }


    public LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(context);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public SharedPreferences getSharedPreferences() {
        // Preferences come from Utils, the same helper StatsManager uses for its legacy counters.
        return Utils.getSharedPreferences(context);
    }


}
