/*
 * Holds the parsed hints for every level and decides when the player may open another one: always
 * when hints are unlimited, otherwise when a free hint is left or the cooldown since the last
 * timer start has run out. It is a lazy singleton, so initManager must run before getManager. The
 * free-hint count and the last timer start are kept in the current user's defaults through
 * UserData. The unlimited flag lives in SharedPreferences, and opened hints sit in a database list
 * changed inside DatabaseManager transactions. A CountDownTimer sends the remaining time to
 * registered observers every second.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.Log;

import com.veldadex.euclidea.LevelParser;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.observables.HintManagerObservable;
import com.veldadex.euclidea.managers.observers.HintManagerObserver;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.OpenedHint;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.Utils;

import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HintManager {
    private static final String     TAG                            = "HintManager";
    public  static final String     HINT_MANAGER_LAST_TIMER_START_KEY = "HintManagerLastTimerFireStart";

    private static final int        HINT_MANAGER_FREE_HINTS_COUNT       = 1;
    private static final String     HINT_MANAGER_FREE_HINTS_LEFT_KEY    = "HintManagerFreeHintsLeft";
    private static final String     HINT_MANAGER_UNLIMITED_HINTS_KEY    = "HintManagerUnlimitedHints";

    private static HintManager manager;

    public    HashMap<String, ArrayList<Hint>> hintsForAllLevels;
    public    HashMap<String, Hint>            localizedHints;
    public    HashMap<String, String>          hintLinkTextTypes;
    public    int                                     hintDelay;


    private   final HintManagerObservable             observable = new HintManagerObservable();
    private   final SharedPreferences                 sharedPreferences;
    private   int                                     freeHintsCount;
    private   CountDownTimer                          timer;


    public static void initManager(Context context) {
        if (manager == null) {
            manager = new HintManager(context);
        }
    }

    public static HintManager getManager() {
        if (manager == null) throw new RuntimeException(TAG + " must be initialized with Context first.");
        return manager;
    }

    /**
     * Order matters: the hint maps must exist before readHints fills them. sharedPreferences must
     * be set before the migration, which reads and writes it. The free count defaults to
     * HINT_MANAGER_FREE_HINTS_COUNT when no value is stored.
     */
    private HintManager(Context context) {
        android.content.res.Resources res = context.getResources();

        this.hintsForAllLevels         = new HashMap<>();
        this.localizedHints            = new HashMap<>();
        this.hintLinkTextTypes         = new HashMap<>();
        readHints(res);

        this.sharedPreferences         = Utils.getSharedPreferences(context);

        migrateDataFromIncorrectSharedPreferences(context);

        this.freeHintsCount            = getUserData().getUserDefaultsInt(HINT_MANAGER_FREE_HINTS_LEFT_KEY, HINT_MANAGER_FREE_HINTS_COUNT);
        this.hintDelay                 = res.getInteger(R.integer.hint_delay);
    }

    // logic

    private long freeHintTimeLeft() {
        // Date.getTime is in milliseconds, so hintDelay is read as milliseconds. For example, with
        // hintDelay 60000, a start of 1000 and a current time of 31000, 30000 is left. A start of
        // 0 (never set, or reset) makes timeLeft negative, so it returns 0. A start later than now
        // gives timeLeft greater than hintDelay; the window then restarts at now and returns the
        // full delay.
        long currentTime = new Date().getTime();

        long diff = currentTime - getLastTimerStart();
        long timeLeft = this.hintDelay - diff;
        if (timeLeft < 0) {
            return 0;
        }
        if (timeLeft > this.hintDelay) {
            setLastTimerStart(currentTime);
            return this.hintDelay;
        }
        return timeLeft;
    }

    private long getLastTimerStart() {
        // The start is stored as a string. The default "0" makes every cooldown count as already
        // expired.
        return Long.valueOf(
                getUserData().getUserDefaultsString(HINT_MANAGER_LAST_TIMER_START_KEY, "0")
        );
    }

    private void setLastTimerStart(long value) {
        getUserData().setDefaults(HINT_MANAGER_LAST_TIMER_START_KEY,
                String.valueOf(value));
    }


    private void spendFreeHint() {
        // The count never drops below zero. It is written back to user defaults even when it is
        // unchanged.
        if (this.freeHintsCount > 0) this.freeHintsCount--;
        getUserData().setDefaults(HINT_MANAGER_FREE_HINTS_LEFT_KEY, Integer.valueOf(this.freeHintsCount));
    }

    private boolean timeLimitExpired() {
        return (freeHintTimeLeft() == 0);
    }

    private void updateTimerIfNeeded() {
        // A new window starts only after the old one has expired. Opening more hints during a
        // running cooldown therefore does not push its end further out.
        if (freeHintTimeLeft() == 0) {
            setLastTimerStart(new Date().getTime());
        } else {
            Log.d(TAG, "Timer already started. Why?");
        }
    }

    public Boolean areHintsUnlimited() {
        return this.sharedPreferences.getBoolean(HINT_MANAGER_UNLIMITED_HINTS_KEY, false);
    }


    // timers

    public void cancelTimer() {
        if (this.timer != null) this.timer.cancel();
    }

    /**
     * The previous timer is cancelled first, so only one countdown ever reports to the observers.
     */
    public void createTimerForHints() {
        cancelTimer();

        this.timer = new CountDownTimer(freeHintTimeLeft(), 1000) {
            @Override
            public void onFinish() {
                observable.notifyUpdateHintTimer(0L);
                // Only the in-memory count is restored here; user defaults are not written, unlike
                // in resetFreeHintsToDefault.
                freeHintsCount = HINT_MANAGER_FREE_HINTS_COUNT;
            }

            @Override
            public void onTick(long timeLeft) {
                observable.notifyUpdateHintTimer(timeLeft);
            }
        };
        this.timer.start();
    }


    // hints

    public Hint hintForHintId(String levelId, String tId) {
        // Returns the last hint in the list whose id matches, or a new empty Hint when none match.
        // levelId must be a key of hintsForAllLevels, because the list is iterated without a null
        // check.
        Hint nH = new Hint();
        ArrayList<Hint> hints = hintsForLevelId(levelId);
        for (Hint h : hints) {
            if (h.hintId.equals(tId)) {
                nH = h;
            }
        }
        return nH;
    }

    public ArrayList<Hint> hintsForLevelId(String levelId) {
        // Gives null for a level that has no parsed hints.
        return this.hintsForAllLevels.get(levelId);
    }

    private RealmList<OpenedHint> getOpenedHints() {
        return getUserData().realmGet$openedHints();
    }

    public boolean isHintUnlocked(final String hintId, final String levelId) {
        // True when the lookup on the current user's opened-hint list, filtered by levelId and
        // hintId, gives a non-null result.
        return (getOpenedHints()
                .where()
                .equalTo("levelId", levelId)
                .equalTo("hintId", hintId)
                .findFirst() != null);
    }

    public boolean isLevelContainHint(String levelId, String hintId) {
        ArrayList<Hint> hints = hintsForLevelId(levelId);
        // Unlike hintForHintId, this handles a level with no hints and returns false.
        if (hints == null) return false;

        for (Hint h : hints) {
            if (h.hintId.equals(hintId)) return true;
        }
        return false;
    }

    /**
     * Update timer details, mark hint open, save to DB.
     */
    public void openHintIdForLevelId(final String hintId, final String levelId) {
        // The early return keeps a reopened hint from spending another free hint or restarting the
        // cooldown.
        if (isHintUnlocked(hintId, levelId)) {
            return; // Hint already opened, nothing to do.
        }

        // Hints has been opened. Mark timer. And spend hint.
        if (!areHintsUnlimited()) {
            // The timer is checked before the hint is spent, and both steps are skipped when hints
            // are unlimited.
            updateTimerIfNeeded();
            spendFreeHint();
        }

        saveOpenedHints(levelId, hintId);
    }

    public boolean shouldUnlockHint() {
        // Any one of three conditions allows opening: unlimited hints, an expired cooldown, or at
        // least one free hint left.
        return (areHintsUnlimited() || timeLimitExpired() || this.freeHintsCount > 0);
    }

    public void readHints(android.content.res.Resources res) {
        LevelParser.parseHints(res, this);
        LevelParser.parseLocalizedHints(res, this);
    }

    private void migrateDataFromIncorrectSharedPreferences(Context context) {
        // Copies the unlimited flag from the separately named "sharedPreferences" file into the
        // app's own preferences. It is skipped when the flag is already set, and a false value is
        // never written, so the existing setting is left as it is.
        if (areHintsUnlimited()) return;

        SharedPreferences preferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        if (preferences == null) return;

        // Do not save unlimited hints equal false.
        if (!preferences.getBoolean(HINT_MANAGER_UNLIMITED_HINTS_KEY, false)) return;

        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(HINT_MANAGER_UNLIMITED_HINTS_KEY, true);
        editor.apply();
    }

    /**
     * Save hint to DB
     *
     * @param levelId String The current level ID
     * @param hintId  String The current hint ID
     */
    private void saveOpenedHints(final String levelId, final String hintId) {
        final OpenedHint oH = new OpenedHint();
        oH.setLevelId(levelId);
        oH.setHintId(hintId);

        // The list is taken from the current user before the transaction, and the new entry is
        // added inside it.
        final RealmList<OpenedHint> openedHints = getUserData().realmGet$openedHints();
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                openedHints.add(oH);
            }
        });
    }

    // observers

    public void registerObserver(HintManagerObserver observer) {
        this.observable.registerObserver(observer);
    }

    public void removeOpenedHint(String hintId) {
        final String tId = hintId;
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                RealmQuery<OpenedHint> query = DatabaseManager.getManager().openRealm().where(OpenedHint.class);
                // The query filters only by hintId, so records for that hint id are matched across
                // every level.
                query.equalTo("hintId", tId);
                query.findAll().deleteAllFromRealm();
            }
        });
    }

    public void resetFreeHintsToDefault() {
        this.freeHintsCount = HINT_MANAGER_FREE_HINTS_COUNT;
        // Unlike the timer's onFinish, this also saves the restored count to user defaults.
        getUserData().setDefaults(HINT_MANAGER_FREE_HINTS_LEFT_KEY, Integer.valueOf(this.freeHintsCount));
    }

    public void resetOpenedHints() {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getManager().openRealm().where(OpenedHint.class).findAll().deleteAllFromRealm();
            }
        });
    }

    public void resetTimer() {
        cancelTimer();
        this.observable.notifyUpdateHintTimer(0L);
        this.freeHintsCount = HINT_MANAGER_FREE_HINTS_COUNT;
        // Setting the start to 0 makes freeHintTimeLeft return 0, so the cooldown counts as
        // expired. The free count is reset only in memory.
        setLastTimerStart(0);
    }

    public void setHintsUnlimited(boolean value) {
        Utils.savePreference(this.sharedPreferences, HINT_MANAGER_UNLIMITED_HINTS_KEY, value);
    }

    public void unregisterObserver(HintManagerObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    private UserData getUserData() {
        // Looked up on every call, so the hint state always follows whichever user is current.
        return UserManager.getManager().getCurrentUserData();
    }
}
