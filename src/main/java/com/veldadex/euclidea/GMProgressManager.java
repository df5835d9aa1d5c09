/*
 * Tracks a player's progress through levels and packs: which levels are unlocked, played, skipped
 * or solved with what best result, and which were added since the last version change. Four
 * collections are stored with Java object serialization in the app's files directory, while small
 * flags and the added-level set live in shared preferences. One instance is created lazily through
 * getManager(Context), and its constructor loads everything, repairs the unlocked list against the
 * level manager's current order, recomputes stars and, on a changed version string, marks newly
 * added level ids. Registering a result unlocks the next level and tool and raises pack events,
 * which are passed on to registered observers.
 */
package com.veldadex.euclidea;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Observable;
import android.util.Log;

import com.veldadex.coregeom.GMToolManager;
import com.veldadex.euclidea.statistics.StatsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GMProgressManager {
    /**
     * Replaced by every constructor call, so it belongs to the most recently built instance;
     * resetProgress clears its counters and re-enables it.
     */
    public static GMRater rater;
    /**
     * Holds observers added through registerObserver; each notify method calls them synchronously
     * on the caller's thread.
     */
    private final ProgressManagerObservable observable = new ProgressManagerObservable();
    /**
     * Keyed by level id, one best-so-far result per solved level; having a key is what counts as
     * solved in unlockedToolsForLevel and unlockLevelsIfNeeded.
     */
    HashMap<String,GMLevelResult> levelsResults;
    /**
     * Filled by setLastPlayedLevelId the first time each level is opened.
     */
    HashSet<String> playedLevels;
    /**
     * A level leaves this set again once a result is registered for it.
     */
    HashSet<String> skippedLevels;

    /**
     * Ids flagged as new; persisted in shared preferences under NEW_LEVEL_IDS_STR, not in a file.
     */
    HashSet<String> addedLevelIds;

    /**
     * Ordered list of unlocked ids; isLevelLocked and the other lookups use contains, so they are
     * linear in its size.
     */
    ArrayList<String> unlockedLevels;

    /**
     * Packs whose levels unlockLevelsWithIds may open without the paid flag.
     */
    static final String[]FREE_PACKS  = new String[] { "Alpha","Beta" };
    static final Set<String> freePacks = new HashSet<String>(Arrays.asList(FREE_PACKS));

    /**
     * Appended to the tool list of every non-tutorial level.
     */
    ArrayList<String> auxiliaryTools;
    /**
     * Starting set for unlockedToolsForLevel; more tools come from earlier levels that were solved
     * or skipped.
     */
    ArrayList<String> basicTools;

    /**
     * Field initializers run before the constructor body, so the level manager must already be
     * available when this manager is first built.
     */
    GMLevelManager levelManager = GMLevelManager.getManager();
    public static  GMProgressManager manager;
    /**
     * Returns null until getManager(Context) has run once.
     */
    public static GMProgressManager getManager() {
        return manager;
    }

    /**
     * The first call builds the instance and runs the whole load-and-repair sequence; later calls
     * ignore the context.
     */
    public static GMProgressManager getManager(Context context) {
        if (manager==null) {
            manager = new GMProgressManager(context);
        }
        return manager;
    }
    SharedPreferences  sharedPreferences;
    File levelsResultsFile;
    File unlockedLevelsFile;
    File playedLevelsFile;
    File skippedLevelsFile;

    public static final String LAST_PLAYED_PACK_STR = "LastPlayedPack";
    public static final String LAST_PLAYED_LEVEL_STR = "LastPlayedLevel";
    /**
     * Full set of level ids stored at the last version change; findNewLevelIds compares the
     * current list against it.
     */
    public static final String EXISTED_LEVEL_IDS_STR = "existedLevelIds";
    public static final String NEW_LEVEL_IDS_STR = "newLevelIds";

    public static final String EXPLORE_MODE_ALREADY_SHOWN = "exploreModeAlreadyShown";
    public static final String CIRCLE_CENTER_VARIANTS = "circleCenterVariantsAlreadyShown";

    public static final String NEED_TO_SHOW_PAYMENT_WINDOW = "needToShowPaymentWindow";
    public static final String THE_USER_GAVE_ME_THE_MONEY = "isPaid";

    public static final String GM_APP_VERSION_STR = "GMAppVersion";

    public GMProgressManager(Context ctx) {
        rater = new GMRater(ctx);
        sharedPreferences = ctx.getSharedPreferences(
            ctx.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        levelsResultsFile = new File(ctx.getFilesDir(),ctx.getString(R.string.levels_results_file));
        unlockedLevelsFile = new File(ctx.getFilesDir(),ctx.getString(R.string.unlocked_levels_file));
        playedLevelsFile = new File(ctx.getFilesDir(),ctx.getString(R.string.played_levels_file));
        skippedLevelsFile = new File(ctx.getFilesDir(),ctx.getString(R.string.skipped_levels_file));
        // The four loads must come before the repair steps below, which read all four collections;
        // each load falls back to an empty collection on any error.
        loadLevelResults();
        loadUnlockedLevels();
        loadPlayedLevels();
        loadSkippedLevels();

        auxiliaryTools = new ArrayList<String>(Arrays.asList("HandTool","PointTool","IntersectTool"));

        basicTools = new ArrayList<String>(Arrays.asList("LineTool","CircleTool"));

        // An empty or unreadable saved list, as on a first run, starts with every level up to and
        // including the first opened level.
        if (unlockedLevels==null || unlockedLevels.size()==0) {
            unlockedLevels = new ArrayList<String>(baseOpenedLevelIds());
        }
        // unlockLevelsIfNeeded fills gaps in the unlocked list, removeNonexistentLevelResults
        // drops ids the level manager no longer lists, and stars are recomputed under current
        // rules; loadAddedLevels must come before checkForNewLevels, which adds to addedLevelIds.
        unlockLevelsIfNeeded();
        removeNonexistentLevelResults();
        calculateStarsForExistedResults();
        loadAddedLevels();
        // Stays 0 unless the version check below finds a change and a saved id baseline already
        // exists.
        originalNewLevelsCount = 0;
        // isNewVersion also stores the current version string, so the new-level scan runs once per
        // change.
        if (isNewVersion()) {
            checkForNewLevels();
        }

        initFinished = true;
    }
    boolean initFinished=false;

    public int originalNewLevelsCount;

    /**
     * Order matters: findNewLevelIds adds the new ids, then unmarkNewLocked drops those still
     * locked, so only unlocked new levels keep the mark.
     */
    public void checkForNewLevels() {
        findNewLevelIds();
        unmarkNewLocked();
    }

    /**
     * Null if never set, or after resetProgress.
     */
    public String lastPlayedPack() {
        return sharedPreferences.getString(LAST_PLAYED_PACK_STR,null);
    }
    public void setLastPlayedPack(String lastPlayedPackId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_PLAYED_PACK_STR, lastPlayedPackId);
        editor.apply();
    }

    public String lastPlayedLevelId() {
        return sharedPreferences.getString(LAST_PLAYED_LEVEL_STR,null);
    }
    /**
     * The first time a level id comes in, its new-level mark is also removed and the played set is
     * saved; passing null only clears the preference.
     */
    public void setLastPlayedLevelId(String lastPlayedLevelId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_PLAYED_LEVEL_STR, lastPlayedLevelId);
        editor.apply();
        if (lastPlayedLevelId!=null && !playedLevels.contains(lastPlayedLevelId) ) {
            unmarkLevel(lastPlayedLevelId);
            playedLevels.add(lastPlayedLevelId);
            savePlayedLevels();
        }
    }
    /**
     * Reads one serialized map; any exception (no file on a first run, corrupt data, a
     * ClassCastException from the unchecked cast) is only logged and leaves the field unchanged,
     * null at construction, so the check below gives an empty map.
     */
    public void loadLevelResults() {
        try {
            FileInputStream fileInputStream = new FileInputStream(levelsResultsFile);
            try {
                ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
                levelsResults =  (HashMap<String, GMLevelResult>) inputStream.readObject();
                inputStream.close();
            } finally {
                fileInputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error");
        }
        if (levelsResults==null)
            levelsResults = new HashMap<String,GMLevelResult>();
    }

    /**
     * Same pattern as loadLevelResults, for the ordered unlocked list.
     */
    public void loadUnlockedLevels(){
        try {
            FileInputStream fileInputStream = new FileInputStream(unlockedLevelsFile);
            try {
                ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
                unlockedLevels = (ArrayList<String>) inputStream.readObject();
                inputStream.close();
            } finally {
                fileInputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error");
        }
        if (unlockedLevels==null)
            unlockedLevels = new ArrayList<String>();
    }

    /**
     * Same pattern, for the played set.
     */
    public void loadPlayedLevels() {
        try {
            FileInputStream fileInputStream = new FileInputStream(playedLevelsFile);
            try {
                ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
                playedLevels = (HashSet<String>) inputStream.readObject();
                inputStream.close();
            } finally {
                fileInputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error", "Error");
        }
        if (playedLevels == null) {
            playedLevels = new HashSet<String>();
        }
    }

    /**
     * Same pattern, for the skipped set.
     */
    public void loadSkippedLevels() {
        try {
            FileInputStream fileInputStream = new FileInputStream(skippedLevelsFile);
            try {
                ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
                skippedLevels = (HashSet<String>) inputStream.readObject();
                inputStream.close();
            } finally {
                fileInputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error", "Error");
        }
        if (skippedLevels == null) {
            skippedLevels = new HashSet<String>();
        }
    }

    /**
     * The returned set is copied because a set from getStringSet must not be modified, while
     * unmarkLevel and findNewLevelIds change addedLevelIds and write it back.
     */
    public void loadAddedLevels() {
        Set<String> data = sharedPreferences.getStringSet(NEW_LEVEL_IDS_STR,null);
        if (data!=null) {
            addedLevelIds = new HashSet<>(data);
        } else {
            addedLevelIds = new HashSet<>();
        }
    }

    /**
     * Rewrites the whole file each time; failures are only logged, so memory can be ahead of disk
     * until the next successful save.
     */
    public void saveLevelsResults() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(levelsResultsFile);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                outputStream.writeObject(levelsResults);
                outputStream.flush();
                outputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error");
        }
    }
    public void saveUnlockedLevels() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(unlockedLevelsFile);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                        outputStream.writeObject(unlockedLevels);
                outputStream.flush();
                outputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error");
        }
    }

    public void savePlayedLevels() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(playedLevelsFile);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                outputStream.writeObject(playedLevels);
                outputStream.flush();
                outputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error in savePlayedLevels");
        }
    }

    public void saveSkippedLevels() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(skippedLevelsFile);
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                outputStream.writeObject(skippedLevels);
                outputStream.flush();
                outputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.d("Error","Error in saveSkippedLevels");
        }
    }

    /**
     * Walks the level order, adding ids until firstOpenedLevelId is reached, inclusive: for levels
     * [a,b,c,d] with c first opened it returns [a,b,c]; if that id is not in the list, every level
     * is returned.
     */
    public ArrayList<String> baseOpenedLevelIds() {
        ArrayList<String> baseTutIds = new ArrayList<String>();
        ArrayList<String> levelIds = levelManager.levelIds;
        int len = levelIds.size();
        for (int i=0;i<len;i++) {
            String levelId = levelIds.get(i);
            baseTutIds.add(levelId);
            if (levelId.equals(levelManager.firstOpenedLevelId()))
                break;
        }
        return baseTutIds;
    }

    public void registerResultForLevel(GMLevelResult result,String levelId) {
        // A level that gets a result stops counting as skipped.
        if (skippedLevels!=null && skippedLevels.contains(levelId)) {
            skippedLevels.remove(levelId);
            saveSkippedLevels();
        }
        GMLevelResult existedResult = levelsResults.get(levelId);
        // First result for this level: all its stars count as just earned, and it unlocks the next
        // level and any tool the level grants.
        if (existedResult==null) {
            result.justEarnedStars = new HashSet<GMLevel.GMStarType>(result.stars);
            levelsResults.put(levelId, result);
            saveLevelsResults();
            GMLevel level = levelManager.levelWithId(levelId);
            didCompleteNewLevel(level);
            observable.progressManagerDidRegisterResult(result);
            notifyIfCompletePack(result.levelId);
        } else {
            // No improvement when no move count dropped and no more variants were found; observers
            // then only get the check callback and nothing is saved. For example, stored 5
            // elementary / 3 line moves versus a new 6 / 3 is no improvement, while a new 4 / 4 is
            // one.
            if (existedResult.elementaryMoves<=result.elementaryMoves &&
                    existedResult.lineMoves<=result.lineMoves &&
                    existedResult.foundVariantsCount>=result.foundVariantsCount) {
                observable.progressManagerDidCheckResult(result);
               return;
            }

            // Each metric is merged on its own, so the record can mix attempts: stored 5 / 3 and
            // new 4 / 4 give 4 / 3.
            existedResult.elementaryMoves = Math.min(existedResult.elementaryMoves, result.elementaryMoves);
            existedResult.lineMoves = Math.min(existedResult.lineMoves, result.lineMoves);
            existedResult.foundVariantsCount = Math.max(existedResult.foundVariantsCount, result.foundVariantsCount);
            // Stored stars become the union of old and new, and justEarnedStars gets the new stars
            // the record lacked: new {A,B} against stored {B,C} stores {A,B,C} and reports {A}.
            HashSet<GMLevel.GMStarType> stars = new HashSet<GMLevel.GMStarType>(result.stars);
            stars.addAll(existedResult.stars);

            HashSet<GMLevel.GMStarType> newStars = new HashSet<GMLevel.GMStarType>(result.stars);
            newStars.removeAll(existedResult.stars);
            existedResult.stars = stars;
            result.justEarnedStars = newStars;

            // No unlocking here, since that happened when the first result was registered.
            saveLevelsResults();
            observable.progressManagerDidRegisterResult(result);
            notifyIfCompletePack(result.levelId);
        }
    }

    /**
     * dependentLevelsOfLevel already returns only locked ids, so this is true exactly when a next
     * level exists and is locked; the last level gives false.
     */
    public boolean availableToSkip(String levelId) {
        ArrayList<String> dependentLevels = dependentLevelsOfLevel(levelId);
        boolean canSkip = false;
        for (String lvlId : dependentLevels) {
            if (!unlockedLevels.contains(lvlId)) {
                canSkip = true;
            }
        }
        return canSkip;
    }

    /**
     * Acts like a completion without a result: the next level and the level's tool are unlocked,
     * then both collections are saved.
     */
    public void skipLevel(String levelId) {
        GMLevel level = levelManager.levelWithId(levelId);
        skippedLevels.add(level.levelId);
        unlockLevelsWithIds(dependentLevelsOfLevel(level.levelId));
        unlockToolWithType(level.unlockedToolType);

        saveSkippedLevels();
        saveUnlockedLevels();
    }

    public void didCompleteNewLevel(GMLevel level) {
        unlockLevelsWithIds(dependentLevelsOfLevel(level.levelId));
        unlockToolWithType(level.unlockedToolType);
    }

    /**
     * The payment gate is checked once, on the first id's pack; if it blocks, none of the list is
     * unlocked and nothing is saved.
     */
    public void unlockLevelsWithIds(ArrayList<String> levels) {
        if (levels==null || levels.size()==0)
            return;
        if (yourShallNoPass(levels.get(0)))
            return;
        unlockedLevels.addAll(levels);
        saveUnlockedLevels();
        // Runs after all ids are added, so each pack check sees the final unlocked list.
        for(String levelId:levels)
            notifyIfUnlockNewPack(levelId);
    }

    /**
     * True (blocked) when the paid flag is absent or false and the level lies in a pack outside
     * FREE_PACKS; a level in no pack always passes.
     */
    public boolean yourShallNoPass(String levelId) {
        GMPack pack = levelManager.packWithLevelId(levelId);
        boolean isPaid = sharedPreferences.getBoolean(THE_USER_GAVE_ME_THE_MONEY, false);
        return !isPaid && pack!=null && !isFreePack(pack.packId);
    }

    /**
     * False removes the key, which getBoolean in yourShallNoPass then reads as its default false.
     */
    public void setIsPaid(boolean isPaid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isPaid)
            editor.putBoolean(THE_USER_GAVE_ME_THE_MONEY,true);
        else
            editor.remove(THE_USER_GAVE_ME_THE_MONEY);
        editor.apply();
    }

    public boolean isFreePack(String packId) {
        return  freePacks.contains(packId);
    }

    public void unlockToolWithType(String toolType) {
        if (toolType!=null) {
            observable.notifyUnlockToolWithType(toolType);
        }
    }

    /**
     * Fires when exactly one level of the pack is unlocked, meaning this unlock opened the pack:
     * for pack [x,y,z] with only x unlocked it fires. Unlocking two levels of one pack in one call
     * gives a count of 2 and no event.
     */
    public void notifyIfUnlockNewPack(String levelId) {
        GMPack pack = levelManager.packWithLevelId(levelId);
        if (pack!=null) {
            HashSet<String> levelIdsInPack = new HashSet<String>(pack.levelIds);
            HashSet<String> unlockedLevelIds = new HashSet<String>(unlockedLevels);
            levelIdsInPack.retainAll(unlockedLevelIds);
            if (levelIdsInPack.size()==1) {
                observable.notifyIfUnlockNewPack(pack.packId);
            }
        }
    }

    /**
     * Fires on every registration that leaves the pack at full stars, not only the first,
     * including a moves-only improvement.
     */
    public void notifyIfCompletePack(String levelId) {
        GMPack pack = levelManager.packWithLevelId(levelId);
        int earnedStars = starsEarnedWithPackId(pack.packId);
        int limitStars = starsCountForPackId(pack.packId);
        if (earnedStars==limitStars) {
            observable.notifyIfCompletePack(pack.packId);
        }
    }

    public GMLevelResult bestResultForLevel(String levelId) {
        return levelsResults.get(levelId);
    }

    /**
     * Ids unknown to the level manager also count as locked.
     */
    public boolean isLevelLocked(String levelId) {
        return !unlockedLevels.contains(levelId);
    }

    /**
     * The level's own allowedToolTypes list wins, and only an empty list falls back to
     * progress-unlocked tools; the copy keeps addAll and the sort off the level's list. Tutorial
     * levels get no auxiliary tools.
     */
    public ArrayList<String> toolTypesAvailableForLevel(String levelId) {
        GMLevel level = levelManager.levelWithId(levelId);
        ArrayList<String> levelTools = new ArrayList<String>(level.allowedToolTypes);
        if (levelTools.size()==0) {
            levelTools = unlockedToolsForLevel(levelId);
        }
        if (!level.tutorial) {
            levelTools.addAll(auxiliaryTools);
        }
        sortTools(levelTools);
        return levelTools;
    }

    /**
     * Explore mode ignores the level's allowed list and always uses the progress-unlocked tools.
     */
    public ArrayList<String> toolTypesAvailableForExploreForLevel(String levelId) {
        GMLevel level = levelManager.levelWithId(levelId);
        ArrayList<String> levelTools = unlockedToolsForLevel(levelId);
        ArrayList<String> availableTools = new ArrayList<String>(levelTools);
        if (!level.tutorial) {
            availableTools.addAll(auxiliaryTools);
        }
        sortTools(availableTools);
        return availableTools;
    }

    /**
     * Scans every level before this one in global order, and each one solved or skipped adds its
     * unlockedToolType. For an id not in the order, indexOf gives -1 and only the basic tools are
     * returned.
     */
    public ArrayList<String> unlockedToolsForLevel(String levelId) {
        ArrayList<String> toolTypes = new ArrayList<String>(basicTools);
        ArrayList<String> levels = levelManager.levelIds;
        int currentLevelNum = levels.indexOf(levelId);
        for (int i=0;i<currentLevelNum;i++) {
            String tempLevelId = levels.get(i);

            if (levelsResults.keySet().contains(tempLevelId) || skippedLevels.contains(tempLevelId)) {
                GMLevel level = levelManager.levelWithId(tempLevelId);
                if (level.unlockedToolType!=null) {
                    toolTypes.add(level.unlockedToolType);
                }
            }
        }
        return toolTypes;
    }

    /**
     * Sorts in place by position in GMToolManager.allToolTypes(); a tool missing from that list
     * gets index -1 and moves toward the front.
     */
    public void sortTools(ArrayList<String> toolTypes) {
        final ArrayList<String> orderedTools = GMToolManager.allToolTypes();
        Collections.sort(toolTypes,new Comparator<String>() {
            public int compare(String toolType1, String toolType2) {
                int index1 = orderedTools.indexOf(toolType1);
                int index2 = orderedTools.indexOf(toolType2);
                return index1<index2 ?-1 :1;
            }
        });
    }

    /**
     * Flags choose what to reset: progress, stored solutions and statistics. Progress reset clears
     * the four collections, deletes their files and resets the rater and three one-time preference
     * flags, but keeps the paid flag and the new-level marks.
     */
    public void resetProgress(boolean pro, boolean sol, boolean sta) {
        if (pro) {
            levelsResults.clear();
            setLastPlayedLevelId(null);
            setLastPlayedPack(null);
            playedLevels.clear();

            // The unlocked list is not saved; with its file deleted, the next constructor load
            // comes back empty and rebuilds this same base list.
            unlockedLevels = baseOpenedLevelIds();
            skippedLevels.clear();

            if (!levelsResultsFile.delete())
                Log.d("Error", "Error when delete levelsResultsFile");
            if (!unlockedLevelsFile.delete())
                Log.d("Error", "Error when delete unlockedLevelsFile");
            if (!playedLevelsFile.delete())
                Log.d("Error", "Error when delete playedLevelsFile");
            if (!skippedLevelsFile.delete())
                Log.d("Error", "Error when delete skippedLevelsFile");
            rater.setDoNotShow(false);
            rater.dropCounters();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(EXPLORE_MODE_ALREADY_SHOWN);
            editor.remove(CIRCLE_CENTER_VARIANTS);
            editor.remove(NEED_TO_SHOW_PAYMENT_WINDOW);
            editor.apply();
        }
        if (sol) {
            GMSolutionManager.getManager().clearTables();
        }
        if (sta) {
            StatsManager.getManager().reset();
        }
    }

    /**
     * Sums the stored star sets of every solved level.
     */
    public int totalStarsEarned() {
        int totalStars = 0;
        for (String levelId:levelsResults.keySet()) {
            GMLevelResult levelResult = levelsResults.get(levelId);
            totalStars+=levelResult.stars.size();
        }
        return totalStars;
    }

    /**
     * Maximum stars: 3 per level plus 1 where hasVStar, so 10 levels with 2 such levels give 32.
     */
    public int totalStars() {
        int starsInPack = 0;
        for (String levelId:levelManager.levelIds) {
            GMLevel level = levelManager.levelWithId(levelId);
            starsInPack+=3;
            if (level.hasVStar)
                starsInPack+=1;
        }
        return starsInPack;
    }

    /**
     * Holds at most one id: the next level if it exists and is locked; otherwise it is empty, and
     * unlockLevelsWithIds does nothing with it.
     */
    public ArrayList<String> dependentLevelsOfLevel(String levelId) {
        ArrayList<String> dependentLevels = new ArrayList<String>();
        String nextLevelId = levelManager.nextLevelId(levelId);
        if (nextLevelId!=null && !unlockedLevels.contains(nextLevelId)) {
            dependentLevels.add(nextLevelId);
        }
        return dependentLevels;
    }
    /**
     * Two repairs. Every locked level below the highest unlocked one is unlocked, filling gaps,
     * then the level after the last solved one is unlocked if still locked. With levels 0 to 5,
     * unlocked {0,1,3} and solved {0,3}, levels 2 and 4 are unlocked.
     */
    public void unlockLevelsIfNeeded() {
        ArrayList<String> levelsToUnlock = new ArrayList<String>();
        ArrayList<String> allLevelIds = levelManager.levelIds;
        int levelsCount = allLevelIds.size();
        int i;
        for(i = levelsCount-1;i>=0;i--) {
            String levelId = allLevelIds.get(i);
            if (!isLevelLocked(levelId)) {
                break;
            }
        }
        // Ends at -1 when nothing is unlocked, and then the gap loop does nothing.
        int lastUnlockedLevelIndex = i;
        for(i=0;i<=lastUnlockedLevelIndex;i++) {
            String levelId = allLevelIds.get(i);
            if (isLevelLocked(levelId)) {
                levelsToUnlock.add(levelId);
            }
        }

        for(i = levelsCount-1;i>=0;i--) {
            String levelId = allLevelIds.get(i);
            if (levelsResults.keySet().contains(levelId)) {
                break;
            }
        }
        int lastResolvedLevelIndex = i;
        // Runs only for a last solved index from 1 to count-2; a last solved level at index 0 or
        // at the end, or none at all, adds nothing.
        if (lastResolvedLevelIndex>0 && lastResolvedLevelIndex<levelsCount-1) {
            String levelId = allLevelIds.get(lastResolvedLevelIndex+1);
            if (isLevelLocked(levelId))
                levelsToUnlock.add(levelId);
        }
        // Goes through the payment gate, so a blocked first id drops the whole repair list.
        unlockLevelsWithIds(levelsToUnlock);
    }

    public void unlockAll() {
        unlockAllLevels();
    }

    /**
     * skipLevel is called for every level, which adds it to the skipped set, unlocks its
     * successor, raises its tool event and saves both files each time; the collected ids are then
     * unlocked together.
     */
    public void unlockAllLevels() {
        ArrayList<String> levelToUnlock = new ArrayList<String>();
        ArrayList<String> allLevelIds = levelManager.levelIds;
        for(String levelId:allLevelIds) {
            if (isLevelLocked(levelId)) {
                levelToUnlock.add(levelId);
            }
            skipLevel(levelId);
        }
        unlockLevelsWithIds(levelToUnlock);
    }

    /**
     * Prunes unlocked ids the level manager no longer knows, along with their results and played
     * marks, and returns without writing when there is nothing to prune. Results or played marks
     * for ids that are not in the unlocked list are kept.
     */
    public void removeNonexistentLevelResults() {
        ArrayList<String> allLevelIds = levelManager.levelIds;
        ArrayList<String> toRemove = new ArrayList<String>();
        for(String levelId:unlockedLevels) {
            if (!allLevelIds.contains(levelId)) {
                toRemove.add(levelId);
            }
        }
        if (toRemove.size()==0)
            return;
        for(String levelId:toRemove) {
            unlockedLevels.remove(levelId);
            if (levelsResults.containsKey(levelId))
                levelsResults.remove(levelId);
            if (playedLevels!=null && playedLevels.contains(levelId))
                playedLevels.remove(levelId);
        }
        saveLevelsResults();
        saveUnlockedLevels();
        savePlayedLevels();
        saveSkippedLevels();
    }

    public boolean isLevelPlayed(String levelId) {
        return playedLevels.contains(levelId);
    }

    /**
     * True only when no level of the pack is unlocked; an empty pack counts as locked.
     */
    public boolean isPackLocked(String packId) {
        GMPack pack = levelManager.packWithId(packId);
        for(String levelId:pack.levelIds) {
            if(!isLevelLocked(levelId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlocks the first level of the first fully locked pack in packIds order and returns its id,
     * or null if there is none. For a paid pack the paid flag must be set first, or the gate in
     * unlockLevelsWithIds drops the unlock.
     */
    public String onSuccessPurchases() {
        for (String packId:levelManager.packIds) {
            if (isPackLocked(packId)) {
                GMPack pack = levelManager.packWithId(packId);
                ArrayList<String> unlockList = new ArrayList<String>();
                unlockList.add(pack.levelIds.get(0));
                unlockLevelsWithIds(unlockList);
                return packId;
            }
        }
        return null;
    }

    public int starsEarnedWithPackId(String packId) {
        GMPack pack = levelManager.packWithId(packId);
        int starsInPack = 0;
        for (String levelId:pack.levelIds) {
            GMLevelResult result = levelsResults.get(levelId);
            if (result!=null) {
                starsInPack+=result.stars.size();
            }
        }
        return starsInPack;
    }

    /**
     * Same per-level rule as totalStars, for one pack.
     */
    public int starsCountForPackId(String packId) {
        GMPack pack = levelManager.packWithId(packId);
        int starsInPack = 0;
        for (String levelId:pack.levelIds) {
            GMLevel level = levelManager.levelWithId(levelId);
            starsInPack+=3;
            if (level.hasVStar) {
                starsInPack+=1;
            }
        }
        return starsInPack;
    }

    /**
     * Replaces each stored star set with one derived from its stored moves and variants under the
     * level's current rules; the result is not saved here.
     */
    public void calculateStarsForExistedResults() {
        for (String levelId:levelsResults.keySet()) {
            GMLevelResult result = levelsResults.get(levelId);
            GMLevel level = levelManager.levelWithId(levelId);
            result.stars = level.starsForSolutionWithElementaryMovesLineMoves(result.elementaryMoves, result.lineMoves,result.foundVariantsCount);
        }
    }

    /**
     * Ids are gathered first because unmarkLevel removes from addedLevelIds, which cannot change
     * while the first loop walks it.
     */
    public void unmarkNewLocked() {
        ArrayList<String> levelsToUnmark = new ArrayList<String>();

        for (String levelId:addedLevelIds) {
            if (isLevelLocked(levelId)) {
                levelsToUnmark.add(levelId);
            }
        }
        for (String levelId:levelsToUnmark) {
            unmarkLevel(levelId);
        }
    }

    /**
     * Returns the last played level if it is in this pack; otherwise the first level with no
     * result or fewer than three stars, or null when each has at least three.
     */
    public String firstUnperfectResolvedLevelIdInPack(String packId) {
        GMPack pack = levelManager.packWithId(packId);
        if (!pack.levelIds.contains(lastPlayedLevelId())) {
            for (String levelId:pack.levelIds) {
                GMLevelResult result = bestResultForLevel(levelId);
                if (result==null || result.stars.size()<3)
                    return levelId;
            }
            return null;
        } else {
            return lastPlayedLevelId();
        }
    }

    /**
     * Always stores the current ids as the new baseline. With no earlier baseline (first run)
     * nothing is marked new; otherwise, old {a,b} and current {a,b,c} mark c new and set the count
     * to 1.
     */
    public void findNewLevelIds() {
        HashSet<String> currentLevelIds = new HashSet<>(levelManager.levelIds);
        Set<String> existedLevelIds = sharedPreferences.getStringSet(EXISTED_LEVEL_IDS_STR,null);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(EXISTED_LEVEL_IDS_STR,currentLevelIds);
        if (existedLevelIds==null) {
            editor.apply();
        } else{
            currentLevelIds.removeAll(existedLevelIds);
            originalNewLevelsCount = currentLevelIds.size();
            addedLevelIds.addAll(currentLevelIds);
            editor.putStringSet(NEW_LEVEL_IDS_STR,addedLevelIds);
            editor.apply();
        }
    }

    /**
     * Writes back only when the id was actually marked.
     */
    public void unmarkLevel(String levelId) {
        if (addedLevelIds.contains(levelId)) {
            addedLevelIds.remove(levelId);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(NEW_LEVEL_IDS_STR,addedLevelIds);
            editor.apply();
        }
    }

    /**
     * Counts marked ids whose pack has this id.
     */
    public int newLevelsInPackCount(String packId) {
        int resCount = 0;
        for (String levelId:addedLevelIds) {
            GMPack pack = levelManager.packWithLevelId(levelId);
            if (pack.packId.equals(packId)) {
                resCount++;
            }
        }
        return resCount;
    }

    public boolean isLevelNew(String levelId) {
        return addedLevelIds.contains(levelId);
    }

    /**
     * Compares the hard-coded version string with the stored one; a differing or absent value is
     * saved and reported as new, so each change reports true once.
     */
    public boolean isNewVersion() {
        String currentVersion = "3.14";
        String previousVersion = sharedPreferences.getString(GM_APP_VERSION_STR,"");
        boolean isNew;
        if (currentVersion.equals(previousVersion)) {
            isNew = false;
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(GM_APP_VERSION_STR,currentVersion);
            editor.apply();
            isNew = true;
        }
        return isNew;
    }

    /**
     * Current count of marked ids; this falls as levels are played, unlike originalNewLevelsCount.
     */
    public int availableNewLevelsCount() {
        return addedLevelIds.size();
    }

    public void registerObserver(Observer observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * All callbacks run synchronously inside the manager call that triggers them.
     */
    public interface Observer {
        void onProgressManagerUnlockToolWithType(String toolType);
        void onProgressManagerUnlockNewPack(String packId);
        void onProgressManagerCompletePack(String packId);
        void onProgressManagerDidRegisterResult(GMLevelResult res);
        void onProgressManagerDidCheckResult(GMLevelResult res);
    }

    /**
     * An inner class, so every notifier is bound to its manager; each method forwards one event to
     * every registered observer.
     */
    public class ProgressManagerObservable extends Observable<Observer> {
        public void notifyUnlockToolWithType(String toolType) {
            for(Observer observer: mObservers) {
                observer.onProgressManagerUnlockToolWithType(toolType);
            }
        }
        public void notifyIfUnlockNewPack(String packId) {
            for(Observer observer: mObservers) {
                observer.onProgressManagerUnlockNewPack(packId);
            }
        }
        /**
         * Only forwards; the full-star check runs in the outer notifyIfCompletePack.
         */
        public void notifyIfCompletePack(String packId) {
            for(Observer observer: mObservers) {
                observer.onProgressManagerCompletePack(packId);
            }
        }
        public void progressManagerDidRegisterResult(GMLevelResult result) {
            for(Observer observer: mObservers) {
                observer.onProgressManagerDidRegisterResult(result);
            }
        }
        /**
         * Used when a registered result improves nothing, so the stored record is unchanged.
         */
        public void progressManagerDidCheckResult(GMLevelResult result) {
            for(Observer observer: mObservers) {
                observer.onProgressManagerDidCheckResult(result);
            }
        }
    }
}
