/*
 * Counts lines, circles and perpendiculars drawn, undo and restart taps, and time played, and adds
 * them to the current user's Realm Stats. Counters collect in a local map while the timer records
 * a start time. stopWatching, which setLevelId also calls, writes both into Stats in one
 * transaction. Construction first moves older statistics from shared preferences and a file into
 * Realm once, guarded by a preference flag.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.euclidea.CommonStat;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.StatTimeInLevel;
import com.veldadex.euclidea.models.Stats;
import com.veldadex.euclidea.utils.IOUtils;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Collects gameplay statistics (figures drawn, taps, time spent)
 * and saves them into the current user's Realm data.
 */

public class StatsManager {
    private static final String TAG = StatsManager.class.getSimpleName();

    /**
     * Created once by initManager; getManager throws until then.
     */
    private static StatsManager manager;

    /**
     * Keys of the legacy preference values read by migration; DID_MIGRATE_TO_REALM marks the
     * migration as done.
     */
    private static final String LINES_DRAWN = "linesDrawn";
    private static final String CIRCLES_DRAWN = "circlesDrawn";
    private static final String PERPS_DRAWN = "perpsDrawn";
    private static final String UNDO_TAP_COUNT = "undoTapCount";
    private static final String RESTART_TAP_COUNT = "restartTapCount";
    private static final String TIME_IN_GAME = "timeInGame";
    private static final String DID_MIGRATE_TO_REALM = "didMigrateToRealm";

    public static StatsManager getManager() {
        if (manager == null)
            throw new RuntimeException(TAG + " must be initialized with Context first.");

        return manager;
    }

    public static void initManager(Context context) {
        if (manager == null) {
            manager = new StatsManager(context);
        }
    }

    /**
     * Assigned in migration before its early return, so setDidMigrateToRealm can always use it.
     */
    private SharedPreferences sharedPreferences;

    // counters collected since watching started; they are reset when watching starts
    private HashMap<String, Integer> localStats = new HashMap<>();

    // timestamp at which watching started, 0 while stopped;
    // the elapsed time is added to the stored game and level time when watching stops
    private long timer = 0;

    /**
     * The level whose time record receives the elapsed time when watching stops; it is set only by
     * setLevelId.
     */
    private String currentLevelId;

    // - Realm

    private void loadLevelsTime(File inputFile) {
        // Runs inside migration's transaction. Anything other than a Map read from the file is
        // ignored. Each entry becomes a new StatTimeInLevel appended to the list, with the key
        // used as the level id and the value as the time.
        Object object = IOUtils.readFile(inputFile);
        if (!(object instanceof Map)) {
            return;
        }

        Map times = (Map) object;
        Stats stats = getStats();

        for (Object entry : times.entrySet()) {
            Map.Entry<String, Integer> kv = (Map.Entry<String, Integer>) entry;

            StatTimeInLevel statTimeInLevel = new StatTimeInLevel(kv.getKey());
            statTimeInLevel.setTime(kv.getValue());

            stats.realmGet$timeInLevels().add(statTimeInLevel);
        }
    }

    private void migration(Context context) {
        // one-time migration of statistics from shared preferences
        // and the level time file into Realm

        sharedPreferences = Utils.getSharedPreferences(context);

        // Once the flag is set, nothing is read again, so the migration runs at most once for
        // these preferences.
        boolean didMigrateToRealm = sharedPreferences.getBoolean(DID_MIGRATE_TO_REALM, false);
        if (didMigrateToRealm) {
            return;
        }

        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                Stats stats = getStats();

                stats.realmSet$linesDrawn(sharedPreferences.getInt(LINES_DRAWN, 0));
                stats.realmSet$circlesDrawn(sharedPreferences.getInt(CIRCLES_DRAWN, 0));
                stats.realmSet$perpsDrawn(sharedPreferences.getInt(PERPS_DRAWN, 0));
                stats.realmSet$undoTapCount(sharedPreferences.getInt(UNDO_TAP_COUNT, 0));
                stats.realmSet$restartTapCount(sharedPreferences.getInt(RESTART_TAP_COUNT, 0));
                stats.realmSet$timeInGame(sharedPreferences.getLong(TIME_IN_GAME, 0));

                // A missing file is skipped, and then only the preference counters are copied.
                File file = new File(context.getFilesDir(), "timeInLevelsFile");
                if (file.exists()) {
                    loadLevelsTime(file);
                }
            }
        });

        // The flag is written after the transaction has run, through apply, so the preference is
        // saved asynchronously.
        setDidMigrateToRealm(true);
    }

    // - saving current statistics into persistant storage

    private void saveCountableStats() {
        // Adds the local counters to the stored totals. Every key must already be in localStats,
        // which clearLocalStats ensures. The local values are not zeroed here; startWatching does
        // that.
        Stats stats = getStats();

        stats.realmSet$linesDrawn(stats.realmGet$linesDrawn() + localStats.get(LINES_DRAWN));
        stats.realmSet$circlesDrawn(stats.realmGet$circlesDrawn() + localStats.get(CIRCLES_DRAWN));
        stats.realmSet$perpsDrawn(stats.realmGet$perpsDrawn() + localStats.get(PERPS_DRAWN));
        stats.realmSet$undoTapCount(stats.realmGet$undoTapCount() + localStats.get(UNDO_TAP_COUNT));
        stats.realmSet$restartTapCount(stats.realmGet$restartTapCount() + localStats.get(RESTART_TAP_COUNT));
    }

    // saves time and counter stats in one transaction
    private void saveStatistics() {
        // One transaction covers time and counters, so the stored totals change together.
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                saveTimeStats();
                saveCountableStats();
            }
        });
    }

    /**
     * gap is the time since startTimer and is added to both the overall game time and the current
     * level's record. For example, a timer set at 1,000,000 ms and read at 1,090,000 ms gives
     * 90,000 ms.
     */
    private void saveTimeStats() {
        Realm realm = DatabaseManager.getManager().openRealm();
        Stats stats = getStats();

        StatTimeInLevel statTimeInLevel = (StatTimeInLevel)stats.realmGet$timeInLevels()
                .where()
                .equalTo("levelId", currentLevelId)
                .findFirst();
        long gap = System.currentTimeMillis() - timer;
        stats.realmSet$timeInGame(stats.realmGet$timeInGame() + gap);
        // The first session on a level has no record yet, so a managed one is created and added to
        // the list before its time is increased.
        if (statTimeInLevel == null) {
            statTimeInLevel = realm.createObject(StatTimeInLevel.class);
            statTimeInLevel.setLevelId(currentLevelId);
            stats.realmGet$timeInLevels().add(statTimeInLevel);
        }
        statTimeInLevel.setTime(statTimeInLevel.getTime() + gap);
    }

    private void setDidMigrateToRealm(boolean didMigrateToRealm) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DID_MIGRATE_TO_REALM, didMigrateToRealm);
        editor.apply();
    }

    // - another methods of working with time and statistics

    private void startTimer() {
        // Only the first start is kept; calling again while running does not restart the interval.
        if (timer == 0) {
            timer = System.currentTimeMillis();
        }
    }

    /**
     * Zero marks the stopped state that stopWatching tests.
     */
    private void stopTimer() {
        timer = 0;
    }

    /**
     * When the flag is unset, migration reads Stats through UserManager and writes through
     * DatabaseManager, so both must already work here.
     */
    private StatsManager(Context context) {
        migration(context);
    }

    /**
     * Puts zero under every key, which incrementStat and saveCountableStats rely on.
     */
    private void clearLocalStats() {
        localStats.put(LINES_DRAWN, 0);
        localStats.put(CIRCLES_DRAWN, 0);
        localStats.put(PERPS_DRAWN, 0);
        localStats.put(UNDO_TAP_COUNT, 0);
        localStats.put(RESTART_TAP_COUNT, 0);
    }

    private String getTimeString(long count, int unitsResId, Context anyContext) {
        return String.valueOf(count) + anyContext.getString(unitsResId);
    }

    /**
     * Assumes clearLocalStats has run; a missing key would fail when unboxed.
     */
    private void incrementStat(String name) {
        localStats.put(name, localStats.get(name) + 1);
    }

    /**
     * Builds the text from minutes upward by prepending larger units. For example, 1,500 minutes
     * gives 0 minutes and 25 hours, then 1 hour and 1 day, so the text reads day, hour, then
     * minute parts separated by spaces. Under one minute, only the zero-minute text is returned.
     */
    public String getTimeInGame(Context anyContext) {
        long totalMillisOnlyMin = getStats().realmGet$timeInGame() / 60000;
        if (totalMillisOnlyMin <= 0) {
            return getTimeString(totalMillisOnlyMin, R.string.time_m, anyContext);
        }

        long hrs = 0;
        long minutes = totalMillisOnlyMin;
        {
            hrs = minutes / 60;
            minutes %= 60;
        }

        String result = getTimeString(minutes, R.string.time_m, anyContext);
        if (hrs <= 0) {
            return result;
        }

        long days = 0;
        {
            days = hrs / 24;
            hrs %= 24;
        }

        result = updateTimeString(result, getTimeString(hrs, R.string.time_h, anyContext));
        if (days <= 0) {
            return result;
        }

        return updateTimeString(result, getTimeString(days, R.string.time_d, anyContext));
    }

    /**
     * Other figure types are not counted.
     */
    public void incrementCountOfFigureType(GMFigureType figureType) {
        if (figureType == GMFigureType.GMLineFigureType) {
            incrementStat(LINES_DRAWN);
        }
        else if (figureType == GMFigureType.GMCircleFigureType) {
            incrementStat(CIRCLES_DRAWN);
        }
        else if (figureType == GMFigureType.GMPerpFigureType) {
            incrementStat(PERPS_DRAWN);
        }
    }

    public void incrementRestartTapCount() {
        incrementStat(RESTART_TAP_COUNT);
    }

    public void incrementUndoTapCount() {
        incrementStat(UNDO_TAP_COUNT);
    }

    /**
     * Acts only on the stored Stats; the local counters and the timer are left as they are.
     */
    public void reset() {
        getStats().reset();
    }

    // current level id setter

    public void setLevelId(String levelId) {
        // Stopping first saves the time so far against the previous level before currentLevelId
        // changes; watching then restarts with zeroed counters.
        stopWatching();

        currentLevelId = levelId;

        startWatching();
    }

    // stats snapshots control

    public void startWatching() {
        // Counters are zeroed on every call, even when the timer was already running and nothing
        // has been saved.
        startTimer();
        clearLocalStats();
    }

    public void stopWatching() {
        // Saving happens only while the timer runs, so repeated stops do not add the same interval
        // twice.
        if (timer != 0) {
            saveStatistics();
            stopTimer();
        }
    }

    private Stats getStats() {
        return UserManager.getManager().getCurrentUserData().realmGet$statistics();
    }

    private String updateTimeString(String originalTimeString, String newTimeString) {
        // The larger unit is placed in front, separated by a space.
        return newTimeString.concat(" ").concat(originalTimeString);
    }

    /**
     * Every level offers 3 stars, plus a fourth when hasVStar is set. For example, 10 levels with
     * 2 V-star levels give allStars 32 and allVStars 2. Each level with a best result counts once,
     * and its stars are tallied by letter.
     */
    public CommonStat calculateCommonStats() {
        MyCommonStat stat = new MyCommonStat();
        stat.allLevels = LevelManager.getManager().levels.size();
        for (String levelId : LevelManager.getManager().levelIds) {
            Level level = LevelManager.getManager().levels.get(levelId);
            LevelResult result = ProgressManager.getManager().bestResultForLevel(levelId);
            if (result != null) {
                stat.countLevels++;
                HashSet<String> starsSet = result.getStarsSet();
                stat.countStars += starsSet.size();
                if (starsSet.contains("E")) {
                    stat.countEStars++;
                }
                if (starsSet.contains("L")) {
                    stat.countLStars++;
                }
                if (starsSet.contains("V")) {
                    stat.countVStars++;
                }
            }

            stat.allStars += 3;
            if (level.hasVStar) {
                stat.allVStars++;
                stat.allStars++;
            }
        }

        return stat;
    }

    /**
     * A plain holder whose package-private fields are filled by calculateCommonStats and read
     * through the CommonStat getters.
     */
    public class MyCommonStat implements CommonStat {
        int allLevels = 0;

        int allStars = 0;
        int allVStars = 0;

        int countLevels = 0;

        int countStars = 0;
        int countEStars = 0;
        int countLStars = 0;
        int countVStars = 0;

        private MyCommonStat() {
        }

        @Override
        public int getAllLevels() {
            return allLevels;
        }

        @Override
        public int getAllStars() {
            return allStars;
        }

        @Override
        public int getAllVStars() {
            return allVStars;
        }

        @Override
        public int getCountEStars() {
            return countEStars;
        }

        @Override
        public int getCountLStars() {
            return countLStars;
        }

        @Override
        public int getCountLevels() {
            return countLevels;
        }

        @Override
        public int getCountStars() {
            return countStars;
        }

        @Override
        public int getCountVStars() {
            return countVStars;
        }
    };

}
