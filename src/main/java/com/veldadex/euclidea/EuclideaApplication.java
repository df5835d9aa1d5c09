/*
 * Holds process-wide startup state: the native libraries are tried once when the class loads, and
 * initApp does the one-time setup. That setup covers the Realm database, the dependency graph, the
 * static managers, background sync, a broadcast receiver, the geometry game control and its tools.
 * initApp is synchronized and guarded by the volatile initialized flag, so repeated or concurrent
 * calls run the setup at most once. onCreate only registers lifecycle callbacks and never calls
 * initApp, so getAppComponent and getGameControl return null until some caller has run it.
 */
package com.veldadex.euclidea;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.coregeom.GMToolManager;
import com.veldadex.coregeom.wrapper.GMApplication;
import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.builds.CustomRealmMigration;
import com.veldadex.euclidea.builds.InitBuildAdapter;
import com.veldadex.euclidea.dagger.AppComponent;
import com.veldadex.euclidea.dagger.ContextModule;
import com.veldadex.euclidea.dagger.DaggerAppComponent;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.LevelResultWithDeviceInfoManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.utils.CustomActivityLifecycleCallbacks;
import com.veldadex.euclidea.utils.LocaleUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import java.io.IOException;

public class EuclideaApplication extends Application {

    private static final String TAG = EuclideaApplication.class.getSimpleName();

    /**
     * Written only at the very end of initApp, so it reads true only after every step has
     * completed; volatile lets isInitialized see the change from other threads without locking.
     */
    private volatile boolean initialized = false;
    /**
     * Once nativeLibrariesFailed is set, ensureNativeLibrariesLoaded never tries again, so one
     * UnsatisfiedLinkError leaves nativeLibrariesLoaded false for the rest of the process.
     */
    private static boolean nativeLibrariesLoaded = false, nativeLibrariesFailed = false;
    /**
     * Static and null until the first initApp run builds it.
     */
    private static AppComponent appComponent;
    /**
     * Null until initApp creates it.
     */
    private GMGameControl gameControl;

    static {
        // Runs when the class is first loaded, before any instance exists, so loading is attempted
        // even if initApp is never called.
        ensureNativeLibrariesLoaded();
    }

    /**
     * Check if the native libraries are loaded without invoking their loading
     * routine.
     * @return {@code true} if libraries are loaded; {@code false} otherwise
     */
    public static boolean areNativeLibrariesLoaded() {
        return nativeLibrariesLoaded;
    }

    /**
     * Ensures that the native libraries c++_shared and coregeom are loaded.
     * @return {@code true} if libraries are loaded; {@code false} otherwise
     */
    public static synchronized boolean ensureNativeLibrariesLoaded() {
        // Both flags false means no attempt has been made yet; because the method is synchronized,
        // only one thread can run the load.
        if (!nativeLibrariesLoaded && !nativeLibrariesFailed) {
            try {
                // c++_shared is loaded before coregeom; if either call throws, the success flag is
                // not set and the failure flag blocks later attempts.
                System.loadLibrary("c++_shared");
                System.loadLibrary("coregeom");
                nativeLibrariesLoaded = true;
            } catch (UnsatisfiedLinkError err) {
                nativeLibrariesFailed = true;
                Log.e(TAG, "Cannot load native libraries: ", err);
            }
        }
        return nativeLibrariesLoaded;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    private void initRealm() {
        // Realm.init must run before the configuration is built and installed as the default.
        Realm.init(this);
        // Schema version 4 together with CustomRealmMigration lets files stored under an older
        // schema version be migrated when opened.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(4)
                .migration(new CustomRealmMigration())
                .build();
        Realm.setDefaultConfiguration(config);
        try {
            // A compaction failure is only logged, so startup continues with the uncompacted file.
            Realm.compactRealm(config);
        } catch (RealmError error) {
            Log.e(TAG, "Cannot compactRealm(): ", error);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context goes through LocaleUtils.onAttach before the framework stores it.
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    public GMGameControl getGameControl() {
        return gameControl;
    }

    public synchronized void initApp() {
        // Later calls return at once; if any step below throws, the flag stays false and the next
        // call starts again from the top.
        if (initialized)
            return;
        ensureNativeLibrariesLoaded();
        InitBuildAdapter.loadAdditionalLibraries();
        // Realm is configured before the dependency graph and the managers are created, and before
        // migrateToRealm runs below.
        initRealm();
        appComponent = DaggerAppComponent.builder()
                .contextModule(new ContextModule(this))
                .build();
        ResourceManager.initManager(getApplicationContext());
        ResourceManager.setupServerAddress();
        LevelManager.initManager(getApplicationContext());
        InitBuildAdapter.initProductManager(getApplicationContext());
        DatabaseManager.initManager(getApplicationContext());
        UserManager.initManager(getApplicationContext());
        ProgressManager.initManager(getApplicationContext());
        HintManager.initManager(getApplicationContext());
        InitBuildAdapter.initEntitlementManager(getApplicationContext());
        // Runs only after DatabaseManager and the other managers above are initialized and the
        // default Realm configuration exists.
        DatabaseManager.getManager().migrateToRealm(getApplicationContext());
        SavedSolutionManager.initManager(getApplicationContext());
        LevelResultWithDeviceInfoManager.initManager();
        StatsManager.initManager(getApplicationContext());
        SyncManager.initManager();
        AuthManager.initManager();
        // Sync and the drain request start only after every manager above has been initialized.
        SyncManager.getManager().performSyncAllTask();
        LevelResultWithDeviceInfoManager.getManager().requestDrain();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(new ProgressDeleteReceiver(),
                new IntentFilter("SyncManagerRequestDeleteProgress"));
        InitBuildAdapter.registerAdditionalReceivers(broadcastManager);

        gameControl = GMGameControl.create(GMApplication.GMEuclidea, 1.0, 1.0);
        try {
            // A tool-loading IOException is only logged; gameControl already exists and
            // initialization still completes.
            GMToolManager.loadTools(this);
        } catch (IOException e) {
            Log.e(TAG, "Error on tools loading: " + e.getMessage(), e);
        }
        InitBuildAdapter.updateProducts();

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        CustomActivityLifecycleCallbacks callbacks = new CustomActivityLifecycleCallbacks();
        // One object receives both activity lifecycle and component callbacks, and is registered
        // before super.onCreate runs.
        registerActivityLifecycleCallbacks(callbacks);
        registerComponentCallbacks(callbacks);
        super.onCreate();
    }
}
