/*
 * Process-wide collector of play statistics. As a GameView observer it counts drawn figures, as a
 * GMProgressManager observer it counts level results, and it times play per level. Scalar counters
 * are stored in SharedPreferences, while per-level completion counts and times are stored as
 * Java-serialized HashMaps in two files in the app's files directory. The constructor loads both
 * stores and rebuilds the completed-level sets from the progress manager's best results. saveStats
 * writes everything back and runs after each reported result. setGameView must be called before
 * stopCountFigures or startCountFigures, and the timer methods expect setLevelId or startTimer to
 * run before stopTimer.
 */
package com.veldadex.euclidea.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.euclidea.GMLevel;
import com.veldadex.euclidea.GMLevelManager;
import com.veldadex.euclidea.GMLevelResult;
import com.veldadex.euclidea.GMProgressManager;
import com.veldadex.euclidea.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;

public class StatsManager implements GMProgressManager.Observer, GameView.Observer {
    private static final String LINES_DRAWN = "linesDrawn";
    private static final String CIRCLES_DRAWN = "circlesDrawn";
    private static final String PERPS_DRAWN = "perpsDrawn";
    private static final String UNDO_TAP_COUNT = "undoTapCount";
    private static final String RESTART_TAP_COUNT = "restartTapCount";
    private static final String MAX_RESOLVE_COUNT = "maxResolveCount";
    private static final String TIME_IN_GAME = "timeInGame";

    /**
     * Shared instance; null until getManager(Context) first runs, because the public constructor
     * does not set it.
     */
    public static StatsManager manager;

    final int tick;

    File levelsCountFile;
    File levelsTimeFile;

    public Stats stats;
    SharedPreferences sharedPreferences;
    Context ctx;

    GameView gameView;

    /**
     * Both managers are fetched when the instance is built, before the constructor registers with
     * progressManager.
     */
    GMLevelManager levelManager = GMLevelManager.getManager();
    GMProgressManager progressManager = GMProgressManager.getManager();

    String currentLevelId;
    /**
     * Start time in milliseconds of the running level timer; 0 means no timer is running, which
     * startTimer and stopTimer test.
     */
    long timer = 0;

    /**
     * Never creates the instance; returns null if getManager(Context) has not run yet.
     */
    public static StatsManager getManager() {
        return manager;
    }

    /**
     * Only the first context passed is used; later calls ignore their argument.
     */
    public static StatsManager getManager(Context context) {
        if (manager == null) {
            manager = new StatsManager(context);
        }
        return manager;
    }

    public StatsManager(Context context) {
        tick = 5 * 1000;

        progressManager.registerObserver(this);

        ctx = context;
        // The preference file name comes from a string resource and is opened in private mode.
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);

        stats = new Stats();

        // Keys that are missing, as on first launch, read as 0.
        stats.linesDrawn = sharedPreferences.getInt(LINES_DRAWN, 0);
        stats.circlesDrawn = sharedPreferences.getInt(CIRCLES_DRAWN, 0);
        stats.perpsDrawn = sharedPreferences.getInt(PERPS_DRAWN, 0);

        stats.undoTapCount= sharedPreferences.getInt(UNDO_TAP_COUNT, 0);
        stats.restartTapCount = sharedPreferences.getInt(RESTART_TAP_COUNT, 0);

        stats.timeInGame = sharedPreferences.getLong(TIME_IN_GAME, 0);

        // A new file is created empty. An empty file makes the ObjectInputStream constructor throw
        // in loadLevelsCounts, and that catch leaves an empty map.
        levelsCountFile = new File(context.getFilesDir(), context.getString(R.string.levels_count_file));
        if (!levelsCountFile.exists()) {
            try {
                levelsCountFile.createNewFile();
            }
            catch (Exception e) {
                Log.d("Error", "Error when create level count file");
            }
        }

        levelsTimeFile = new File(context.getFilesDir(), context.getString(R.string.levels_time_file));
        if (!levelsTimeFile.exists()) {
            try {
                levelsTimeFile.createNewFile();
            }
            catch (Exception e) {
                Log.d("Error", "Error when create level time file");
            }
        }

        // Fills completionLevelCount, the four completed-level sets and timeInLevels, so all of
        // them are non-null once construction ends.
        loadLevelsCounts();
        updateCompletedLevels();
        loadLevelsTime();
    }

    /**
     * Snapshot for the statistics screen: the all fields are the reachable maxima, and the count
     * fields are what the player has earned.
     */
    public class CommonStat {
        public int allLevels;
        public int allStars;
        public int allVStars;

        public int countLevels;
        public int countStars;
        public int countEStars;
        public int countLStars;
        public int countVStars;
    }

    /**
     * Example with two levels, A (hasVStar) and B, where A's best result has stars {E, L}:
     * countLevels 1, countStars 2, countEStars 1, countLStars 1, allStars 3+1+3 = 7, allVStars 1.
     */
    public CommonStat calculateCommonStats() {
        CommonStat commonStat = new CommonStat();
        commonStat.allLevels = levelManager.levels.size();
        commonStat.allStars = 0;
        commonStat.allVStars = 0;

        commonStat.countLevels = 0;
        commonStat.countStars = 0;
        commonStat.countEStars = 0;
        commonStat.countLStars = 0;
        commonStat.countVStars = 0;

        for (String id : levelManager.levelIds) {
            // Every id in levelIds must be a key of levels; otherwise level is null when hasVStar
            // is read.
            GMLevel level = levelManager.levels.get(id);
            GMLevelResult results = progressManager.bestResultForLevel(id);

            if (results != null) {
                commonStat.countLevels++;
                commonStat.countStars += results.stars.size();

                if (results.stars.contains(GMLevel.GMStarType.GM_STAR_TYPE_E)) {
                    commonStat.countEStars++;
                }

                if (results.stars.contains(GMLevel.GMStarType.GM_STAR_TYPE_L)) {
                    commonStat.countLStars++;
                }

                if (results.stars.contains(GMLevel.GMStarType.GM_STAR_TYPE_V)) {
                    commonStat.countVStars++;
                }
            }

            // Every level adds three reachable stars, plus one more when it has a V star.
            commonStat.allStars += 3;

            if (level.hasVStar) {
                commonStat.allVStars++;
                commonStat.allStars++;
            }
        }

        return commonStat;
    }

    public void setGameView(GameView view) {
        // The previous view is unregistered so figures are not counted twice. view must not be null.
        if (gameView != null) {
            gameView.unregisterObserver(this);
        }
        gameView = view;
        gameView.registerObserver(this);
    }

    /**
     * Any failure while reading, such as an empty file, bad data or an object that is not a
     * HashMap, is logged. The field then stays as it was and is replaced by an empty map if it is
     * null.
     */
    public void loadLevelsCounts()  {
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(levelsCountFile);
            ObjectInputStream inputStream  = new ObjectInputStream(fileStream);
            stats.completionLevelCount = (HashMap<String, Integer>)inputStream.readObject();
            inputStream.close();
        }
        catch (Exception e) {
            Log.d("Error", "Error when read from level count file");
        }
        finally {
            // Runs even when reading fails before inputStream.close, so the file is always
            // released; closing an already closed file stream does nothing.
            closeQuietly(fileStream);
        }

        if (stats.completionLevelCount == null) {
            stats.completionLevelCount = new HashMap<>();
        }
    }

    /**
     * Loads timeInLevels the same way loadLevelsCounts loads completionLevelCount, with the same
     * fallback to an empty map.
     */
    public void loadLevelsTime() {
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(levelsTimeFile);
            ObjectInputStream inputStream  = new ObjectInputStream(fileStream);
            stats.timeInLevels = (HashMap<String, Integer>)inputStream.readObject();
            inputStream.close();
        }
        catch (Exception e) {
            Log.d("Error", "Error when read from level count file");
        }
        finally {
            closeQuietly(fileStream);
        }

        if (stats.timeInLevels == null) {
            stats.timeInLevels = new HashMap<>();
        }
    }

    /**
     * Close errors are logged and swallowed so that a finally block cannot throw.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (Exception e) {
                Log.d("Error", "Error when close file");
            }
        }
    }

    /**
     * The four sets are rebuilt from scratch on each call, so they hold exactly the levels that
     * currently have a best result.
     */
    public void updateCompletedLevels() {
        stats.completedLevels = new HashSet<>();
        stats.completedLevels1Star = new HashSet<>();
        stats.completedLevels2Stars = new HashSet<>();
        stats.completedLevels3Stars = new HashSet<>();

        GMLevelResult levelResult;

        for (String levelId : levelManager.levelIds) {
            levelResult = progressManager.bestResultForLevel(levelId);
            if (levelResult != null) {
                addCompletedLevelToStatsWithLevelResult(levelResult);
            }
        }
    }

    /**
     * The sets must already exist, as created by updateCompletedLevels. A 3-star result lands in
     * all three star sets, a 2-star result in the 2- and 1-star sets, and a 0-star result only in
     * completedLevels; repeats leave the sets unchanged.
     */
    public void addCompletedLevelToStatsWithLevelResult(GMLevelResult levelResult) {
        stats.completedLevels.add(levelResult.levelId);

        // fall through: a level with more stars also counts for fewer stars
        switch (levelResult.stars.size()) {
            case 3:
                stats.completedLevels3Stars.add(levelResult.levelId);
            case 2:
                stats.completedLevels2Stars.add(levelResult.levelId);
            case 1:
                stats.completedLevels1Star.add(levelResult.levelId);
            case 0:
            default:
                break;
        }
    }

    /**
     * Example: an absent id is stored as 1, and a stored 4 becomes 5.
     */
    public void incrementCompletionsOfLevel(String levelId) {
        if (stats.completionLevelCount.containsKey(levelId)) {
            int completionTimes = stats.completionLevelCount.get(levelId);
            completionTimes++;
            stats.completionLevelCount.put(levelId, completionTimes);
        }
        else {
            stats.completionLevelCount.put(levelId, 1);
        }
    }

    public void saveStats() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(LINES_DRAWN, stats.linesDrawn);
        editor.putInt(CIRCLES_DRAWN, stats.circlesDrawn);
        editor.putInt(PERPS_DRAWN, stats.perpsDrawn);

        editor.putInt(UNDO_TAP_COUNT, stats.undoTapCount);
        editor.putInt(RESTART_TAP_COUNT, stats.restartTapCount);
        editor.putInt(MAX_RESOLVE_COUNT, stats.maxResolveCount);

        editor.putLong(TIME_IN_GAME, stats.timeInGame);

        // commit writes synchronously before returning.
        editor.commit();

        FileOutputStream fileStream = null;
        try {
            // Opening the stream truncates the file, and the whole map is rewritten each time. A
            // failure here is logged, and the time file is still attempted.
            fileStream = new FileOutputStream(levelsCountFile);
            ObjectOutputStream outputStream  = new ObjectOutputStream(fileStream);
            outputStream.writeObject(stats.completionLevelCount);
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e) {
            Log.d("Error", "Error when save level count to file");
        }
        finally {
            closeQuietly(fileStream);
        }

        // Cleared so that if the second open throws, the finally does not close the first stream
        // again.
        fileStream = null;
        try {
            fileStream = new FileOutputStream(levelsTimeFile);
            ObjectOutputStream outputStream  = new ObjectOutputStream(fileStream);
            outputStream.writeObject(stats.timeInLevels);
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e) {
            Log.d("Error", "Error when save level time to file");
        }
        finally {
            closeQuietly(fileStream);
        }
    }

    /**
     * Figure types other than these three are ignored.
     */
    public void incrementCountOfFigureType(GMFigureType type) {
        if (type == GMFigureType.GMLineFigureType) {
            stats.linesDrawn++;
        }
        else if (type == GMFigureType.GMCircleFigureType) {
            stats.circlesDrawn++;
        }
        else if (type == GMFigureType.GMPerpFigureType) {
            stats.perpsDrawn++;
        }
    }

    public void incrementUndoTapCount() {
        stats.undoTapCount++;
    }

    public void incrementRestartTapCount() {
        stats.restartTapCount++;
    }

    public void refreshRestartTapCount() {
        // Only the in-memory value is reset; it reaches preferences on the next saveStats.
        stats.restartTapCount = 0;
    }

    /**
     * Takes the largest completion count over all levels; an empty map gives 0. Example: {a: 2, b:
     * 5} gives 5.
     */
    public void updateMaxPlayedTimesInLevel() {
        int maxCount = 0;
        int currentCount;

        for (String currentLevel : stats.completionLevelCount.keySet()) {
            currentCount = stats.completionLevelCount.get(currentLevel);
            maxCount = Math.max(maxCount, currentCount);
        }
        stats.maxResolveCount = maxCount;
    }

    // TIMER FUNCTIONS
    public void setLevelId(String levelId) {
        // Stopping first credits the elapsed time to the previous level id before it changes, and
        // because stopTimer resets timer to 0, startTimer then always begins a fresh interval.
        stopTimer();
        currentLevelId = levelId;
        startTimer();
    }

    /**
     * Only meaningful while timer is non-zero, which stopTimer checks before calling. Example:
     * started at 1000 and saved at 4000, so 3000 ms is added to the game total and to the level's
     * entry (2000 becomes 5000). Per-level values are Integers, so the long interval is cast to
     * int.
     */
    public void saveTimer() {
        long spendTime = System.currentTimeMillis() - timer;
        stats.timeInGame += spendTime;

        Integer timeInLevel = stats.timeInLevels.get(currentLevelId);
        timeInLevel = (timeInLevel != null ? timeInLevel : 0) + (int)spendTime;

        stats.timeInLevels.put(currentLevelId, timeInLevel);
    }

    /**
     * Does nothing while a timer runs, so repeated calls keep the earliest start.
     */
    public void startTimer() {
        if (timer == 0) {
            timer = System.currentTimeMillis();
        }
    }

    public void stopTimer() {
        // Resetting timer after saving keeps a second stop from counting the same interval twice.
        if (timer != 0) {
            saveTimer();
            timer = 0;
        }
    }

    /**
     * Whole minutes are split into days, hours and minutes, with unit suffixes from string
     * resources. Example: 90,061,000 ms gives 1501 min, then 25 h 1 min, then 1 day 1 h, so the
     * text reads day, hour and minute parts in that order. Under a minute gives 0 minutes; exactly
     * 24 h shows days, 0 hours and 0 minutes.
     */
    public String getTimeInGame() {
        long hou = 0, day = 0;

        long min = (long)stats.timeInGame / (60 * 1000);

        if (min > 0) {
            hou = min / 60;
            min %= 60;
        }

        String tigs = min + ctx.getResources().getString(R.string.time_m);

        if (hou > 0) {
            day = hou / 24;
            hou %= 24;

            tigs = hou + ctx.getResources().getString(R.string.time_h) + " " + tigs;
        }

        if (day > 0) {
            tigs = day + ctx.getResources().getString(R.string.time_d) + " " + tigs;
        }

        return tigs;
    }

    /**
     * Needs setGameView to have run first, since gameView is used without a null check.
     */
    public void stopCountFigures() {
        gameView.unregisterObserver(this);
        progressManager.unregisterObserver(this);
    }

    /**
     * Needs setGameView to have run first, the same as stopCountFigures.
     */
    public void startCountFigures() {
        gameView.registerObserver(this);
        progressManager.registerObserver(this);
    }

    /**
     * The preference keys are cleared together with the counters they hold, so a later saveStats
     * does not write the old counts back; maxResolveCount is derived from the level counts. The
     * two level files are not touched.
     */
    public void reset() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(LINES_DRAWN);
        editor.remove(CIRCLES_DRAWN);
        editor.remove(PERPS_DRAWN);

        editor.remove(UNDO_TAP_COUNT);
        editor.remove(RESTART_TAP_COUNT);
        editor.remove(MAX_RESOLVE_COUNT);
        editor.remove(TIME_IN_GAME);

        editor.commit();

        // The in-memory completion and time maps, maxResolveCount and the completed-level sets
        // keep their values.
        stats.linesDrawn = 0;
        stats.circlesDrawn = 0;
        stats.perpsDrawn = 0;

        stats.undoTapCount = 0;
        stats.restartTapCount = 0;
        stats.timeInGame = 0;
    }

    /**
     * Of the progress callbacks, only the two result callbacks below act.
     */
    @Override
    public void onProgressManagerUnlockToolWithType(String toolType) {
    }

    @Override
    public void onProgressManagerUnlockNewPack(String packId) {
    }

    @Override
    public void onProgressManagerCompletePack(String packId) {
    }

    /**
     * A registered result also updates the completed-level sets; a checked result only counts a
     * completion. Both recompute the maximum and save.
     */
    @Override
    public void onProgressManagerDidRegisterResult(GMLevelResult levelResult) {
        addCompletedLevelToStatsWithLevelResult(levelResult);
        incrementCompletionsOfLevel(levelResult.levelId);
        updateMaxPlayedTimesInLevel();
        saveStats();
    }

    @Override
    public void onProgressManagerDidCheckResult(GMLevelResult levelResult) {
        incrementCompletionsOfLevel(levelResult.levelId);
        updateMaxPlayedTimesInLevel();
        saveStats();
    }

    /**
     * Of the GameView callbacks, only onGameViewDidAddObject acts.
     */
    @Override
    public void onGameViewDidChangeMoveCount(GameView gameView) {
    }

    @Override
    public void onGameViewDidChangeUndoStatus(GameView gameView) {
    }

    @Override
    public void onGameViewDidChangeRedoStatus(GameView gameView) {
    }

    @Override
    public void onGameViewDidChangeTaskStatus(GameView gameView) {
    }

    @Override
    public void onGameViewDidChangeGameMode(GameView gameView) {
    }

    @Override
    public void onGameViewDidAddObject(GameView gameView, GMFigureType gmObjectType) {
        // Counts stay in memory until the next saveStats.
        incrementCountOfFigureType(gmObjectType);
    }

    @Override
    public void onGameViewDidMovePoint(GameView gameView) {
    }

    @Override
    public void onGameViewDidTouchScreen(GameView gameView, boolean isTouched) {
    }
}
