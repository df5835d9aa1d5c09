/*
 * Process-wide singleton that owns a legacy SQLite handle and hands out Realm instances.
 * initManager must run before getManager, which throws otherwise. openRealm caches one Realm for
 * the main looper and one per other thread in a ThreadLocal, which closeRealm releases.
 * migrateToRealm copies rows of the SQLite "attempt" table into the current user's saved solutions
 * and copies some SharedPreferences values into the user's defaults, then deletes the old database
 * file. The static update helpers run a block inside a Realm transaction, or join one that is
 * already open. A test hook can inject faults at named points.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.veldadex.euclidea.GMResultDatabase;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Set;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();

    private static DatabaseManager manager;
    private SQLiteDatabase db;

    /**
     * The main-thread instance is created lazily and is never released by closeRealm.
     */
    private Realm realm; // only for Main thread
    /**
     * Holds one Realm per non-main thread; it is filled by openRealmForCurrentThread and cleared
     * by closeRealmForCurrentThread.
     */
    private final ThreadLocal<Realm> threadRealm = new ThreadLocal<>();

    public static DatabaseManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return manager;
    }

    private DatabaseManager(Context context) {
        GMResultDatabase databaseHelper = new GMResultDatabase(context);
        this.db = databaseHelper.getWritableDatabase();
        databaseHelper.onCreate(db);
    }

    public static void initManager(Context context) {
        // Later calls are ignored, so the first context's database stays in use.
        if (manager == null) {
            manager = new DatabaseManager(context);
        }
    }

    public interface FaultHook {
        void at(String point);
    }

    /**
     * volatile so a hook set on one thread is seen by others; checkFault copies it to a local so a
     * concurrent reset to null cannot strike between the check and the call.
     */
    private static volatile FaultHook faultHook;

    public static void setFaultHookForTesting(FaultHook hook) {
        faultHook = hook;
    }

    public static void checkFault(String point) {
        FaultHook hook = faultHook;
        if (hook != null) {
            hook.at(point);
        }
    }

    //region Realm access

    public Realm openRealm() {
        // A thread without a looper has a null myLooper, which never equals the main looper, so it
        // takes the per-thread path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (realm == null) {
                realm = Realm.getDefaultInstance();
            }
            return realm;
        }
        // Every other thread gets its own Realm instance.
        Realm existing = threadRealm.get();
        // The first call on a thread opens and stores an instance; later calls on that thread
        // reuse it.
        return existing != null ? existing : openRealmForCurrentThread();
    }

    /** Closes the Realm opened for the current (non-main) thread, if any. **/
    public void closeRealm() {
        // On the main thread the ThreadLocal is never set, so this call does nothing there.
        closeRealmForCurrentThread();
    }

    private void closeRealmForCurrentThread() {
        Realm existing = threadRealm.get();
        if (existing == null) {
            return;
        }
        try {
            // close is repeated until the instance reports closed, which drops every outstanding
            // open on this thread, including ones made outside this class.
            while (!existing.isClosed()) {
                existing.close();
            }
        } finally {
            // The slot is cleared even if close throws, so the next openRealm on this thread opens
            // a fresh instance.
            threadRealm.remove();
        }
    }

    private Realm openRealmForCurrentThread() {
        // The hook runs before opening, so an injected failure leaves nothing stored in the
        // ThreadLocal.
        checkFault("open");
        Realm instance = Realm.getDefaultInstance();
        threadRealm.set(instance);
        return instance;
    }

    //endregion

    //region for migration


    /** Migrate from SQLite to Realm. */
    public void migrateToRealm(Context context) {
        Cursor attemptsCur = getSQLTable("attempt");
        boolean hasOldDB;
        try {
            // An empty table skips both the solution and the defaults migration, but the database
            // file is still deleted below.
            hasOldDB = attemptsCur.getCount() > 0;
            if (hasOldDB) {
                migrateSavedSolutions(attemptsCur);
            }
        } finally {
            // The cursor is closed even on failure; the exception then propagates past
            // deleteDatabase, so the old file stays for another attempt.
            attemptsCur.close();
        }

        if (hasOldDB) {
            migrateDefaults(context);
        }

        context.deleteDatabase("euclidea.db");
    }

    private void migrateSavedSolutions(Cursor cursor) {
        final UserData userData = UserManager.getManager().getCurrentUserData();
        final RealmList<SavedSolution> savedSolutions = userData.realmGet$savedSolutions();
        updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                // Every row becomes a SavedSolution in a single transaction. If any row throws and
                // this call began the transaction, it is cancelled, so no partial list is
                // committed.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        SavedSolution savedSolution = new SavedSolution(cursor);
                        savedSolutions.add(savedSolution);
                    } while (cursor.moveToNext());
                }
            }
        });
    }

    private void migrateDefaults(Context context) {
        UserData userData = UserManager.getManager().getCurrentUserData();
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(context);

        String GM_KEY = "GMAppVersion";
        setStringDefaultsFromPreferences(userData, sharedPreferences, GM_KEY);

        String LAST_PLAYED_PACK_KEY = "LastPlayedPack";
        setStringDefaultsFromPreferences(userData, sharedPreferences, LAST_PLAYED_PACK_KEY);
        String LAST_PLAYED_LEVEL_KEY = "LastPlayedLevel";
        setStringDefaultsFromPreferences(userData, sharedPreferences, LAST_PLAYED_LEVEL_KEY);

        String VARIANT_DIALOG_KEY = "variantsDialogAlreadyShown";
        setBooleanDefaultsFromPreferences(userData, sharedPreferences, VARIANT_DIALOG_KEY);
        String EXPLORE_MODE_DIALOG_KEY = "exploreModeDialogAlreadyShown";
        setBooleanDefaultsFromPreferences(userData, sharedPreferences, EXPLORE_MODE_DIALOG_KEY);

        String NEW_LEVEL_IDS_KEY = "newLevelIds";
        setStringListDefaultsFromPreferences(userData, sharedPreferences, NEW_LEVEL_IDS_KEY);

        ThemeUtils.setNightModeSelected(ThemeUtils.isNightModeSelected()); // write the key
    }

    private void setBooleanDefaultsFromPreferences(UserData userData,
                                                   SharedPreferences sharedPreferences, String key) {
        // A missing key and a stored false both read as false, and only true is copied into the
        // defaults.
        boolean defaults = sharedPreferences.getBoolean(key, false);
        if (!defaults) return;
        userData.setDefaults(key, true);
    }

    private void setStringDefaultsFromPreferences(UserData userData,
                                                  SharedPreferences sharedPreferences, String key) {
        String defaults = sharedPreferences.getString(key, null);
        if (defaults == null) return;
        userData.setDefaults(key, defaults);
    }

    private void setStringListDefaultsFromPreferences(UserData userData,
                                                      SharedPreferences sharedPreferences, String key) {
        Set<String> defaults = sharedPreferences.getStringSet(key, null);
        if (defaults == null) return;
        // The set is copied into a list in the set's iteration order, which is not defined.
        userData.setDefaults(key, new ArrayList<String>(defaults));
    }

    private Cursor getSQLTable(String tableName) {
        return db.rawQuery("SELECT * FROM " + tableName + ";", null);
    }

    //endregion

    public static void updateAllOrNothing(Runnable updateBlock) {
        Realm realm = DatabaseManager.getManager().openRealm();
        // Inside an open transaction the block runs without commit or cancel, and rollback is left
        // to whoever began it.
        if (realm.isInTransaction()) {
            updateBlock.run();
        } else {
            realm.beginTransaction();
            try {
                updateBlock.run();
            } catch (RuntimeException exception) {
                realm.cancelTransaction();
                throw exception;
            }
            realm.commitTransaction();
        }
    }

    public static void updateWithinTransaction(Runnable updateBlock) {
        Realm realm = DatabaseManager.getManager().openRealm();
        // Only the caller that began the transaction commits or cancels it; nested calls leave
        // that to the outer caller.
        boolean ownsTransaction = !realm.isInTransaction();
        if (ownsTransaction) {
            realm.beginTransaction();
        }
        try {
            // The hook runs inside the try, so an injected failure exercises the cancel path.
            checkFault("transaction");
            updateBlock.run();
            if (ownsTransaction) {
                realm.commitTransaction();
            }
        } catch (RuntimeException | Error exception) {
            // The isInTransaction check skips cancelling when the block has already ended the
            // transaction itself; Errors are handled here as well as RuntimeExceptions.
            if (ownsTransaction && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw exception;
        }
    }

}
