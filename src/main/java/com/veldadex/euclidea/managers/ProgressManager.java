/*
 * Tracks each user's level progress, meaning unlocked, played, skipped and marked levels plus
 * stored results, and derives pack locking, star totals, skip and unlock-through permissions and
 * tool lists from it, reporting changes to observers. initManager builds the single instance. Its
 * constructor migrates legacy files into Progress, counts stars and runs refreshState, which
 * reconciles unlock state with the levels a LevelPermutationAnalyzer finds inserted or moved. A
 * user change swaps in the new Progress and reruns refreshState, unless expectToCombineProgress
 * postponed it to performCombinedProgressIfNeeded. Per-pack stars are a cache that countStars
 * fills and the star getters read.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.veldadex.coregeom.GMToolManager;
import com.veldadex.euclidea.GMLevelResult;
import com.veldadex.euclidea.LevelPermutationAnalyzer;
import com.veldadex.euclidea.Version;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.managers.observables.ProgressManagerObservable;
import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.Stars;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.IOUtils;
import com.veldadex.euclidea.utils.RequiredStarsWithoutB;
import com.veldadex.euclidea.utils.Utils;

import io.realm.RealmList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProgressManager {

    public static final String existedLevelIdsKey = "existedLevelIds";
    public static final String gmAppVersionKey = "GMAppVersion";
    /**
     * This key and variantsDialogAlreadyShownKey are removed from the current user's defaults when
     * resetProgress clears progress.
     */
    public static final String exploreModeDialogAlreadyShownKey = "exploreModeDialogAlreadyShown";
    public static final String variantsDialogAlreadyShownKey = "variantsDialogAlreadyShown";

    static final String newLevelIdsKey = "newLevelIds";

    private static final String logTag = ProgressManager.class.getSimpleName();
    /**
     * Read and written through the app-wide SharedPreferences rather than the user's defaults, so
     * the purchase flag does not change when the current user changes.
     */
    private static final String isPaidKey = "isPaid";
    /**
     * This key, lastPlayedPackKey and purchaseCatalogShownKey are stored in the current UserData's
     * defaults, so their values follow whichever user is current.
     */
    static final String lastPlayedLevelKey = "LastPlayedLevel";
    static final String lastPlayedPackKey = "LastPlayedPack";
    static final String purchaseCatalogShownKey = "purchaseCatalogShown";

    /**
     * Set once by initManager; getManager throws while it is still null.
     */
    private static ProgressManager instance;

    /**
     * Packs that stay open without the purchase; isFreePack matches ids exactly, so a null or
     * unknown id is not free.
     */
    private static final List<String> freePackIds = Arrays.asList("Alpha", "Beta");
    /**
     * Every list built by getPrecedingLevelIds starts with these two tool types.
     */
    private static final List<String> basicToolIds = Arrays.asList("LineTool", "CircleTool");
    /**
     * toolTypesAvailable adds these for every level that is not a tutorial, on top of the allowed
     * or preceding tools.
     */
    private static final List<String> advancedToolIds = Arrays.asList("HandTool", "PointTool", "IntersectTool");

    /**
     * getProgress fills this only when called on the main thread, and the user-change listener
     * overwrites it with the new user's Progress.
     */
    private Progress progress;
    /**
     * Volatile so a write by expectToCombineProgress or performCombinedProgressIfNeeded is seen by
     * the user-change listener, whichever thread it runs on.
     */
    private volatile boolean isRefreshSuspended = false;
    private SharedPreferences preferences;

    /**
     * Keyed by pack id, and rebuilt from scratch by countStars.
     */
    private Map<String, Stars> starsByLevelId = new HashMap<>();
    /**
     * Both totals cover all packs and hold the sums from the most recent countStars, not live
     * values.
     */
    private int maxStars;
    private int earnedStars;


    /**
     * The three lists are rebuilt by each computeUnlockRange call and consumed right after by
     * applyUnlockState.
     */
    private ArrayList<String> levelIdsToOpen;
    private ArrayList<String> levelIdsToLock;
    /**
     * Ids in this list are passed to skipLevel by forgetLevelIds, so they end up skipped as well
     * as unlocked.
     */
    private ArrayList<String> availableLevelIds;

    /**
     * Replaced on each refreshState; isLevelInAnalyzerSet reads its added and rearranged lists.
     */
    private LevelPermutationAnalyzer levelAnalyzer;
    /**
     * Holds the same list object as the analyzer's addedLevelIds from the last refresh;
     * restoreSkipState sets the marked flag on each of these ids.
     */
    private ArrayList<String> analyzedLevelIds;

    /**
     * Every outward notification in this class goes through this object.
     */
    private final ProgressManagerObservable observable = new ProgressManagerObservable();

    /**
     * The four legacy loaders run inside one database transaction so their Progress writes are
     * made together; the files are deleted only after they have been read.
     */
    private ProgressManager(final Context context) {
        // Must be set before refreshState, because computeUnlockRange reads the purchase flag
        // through arePacksUnlocked.
        preferences = Utils.getSharedPreferences(context);
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                loadLevelResults(context);
                loadUnlockedLevels(context);
                loadPlayedLevels(context);
                loadSkippedLevels(context);
            }
        });
        deleteLegacyFiles(context);
        countStars();
        getProgress().deleteDuplicates();

        // First reconcile of the stored unlock state against the current level list.
        refreshState();

        // The new user's Progress replaces the cached one at once, but while refresh is suspended
        // the recompute waits for performCombinedProgressIfNeeded.
        UserManager.getManager().addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the current-user change matters; other property events pass through
                // untouched.
                if ("currentUserKey".equals(evt.getPropertyName())) {
                    UserData userData = UserManager.getManager().getCurrentUserData();
                    progress = userData.realmGet$progress();
                    if (isRefreshSuspended) {
                        return;
                    }
                    refreshState();
                }
            }
        });
    }

    /**
     * Forward scan for the first index where isLevelLocked is true and the analyzer did not
     * insert or move the level; null if there is none. levelAnalyzer must already be set by
     * refreshState.
     */
    private Integer getFirstLockedLevelIndex() {
        ArrayList<String> levels = LevelManager.getManager().levelIds;

        if (levels == null || levels.size() < 0) {
            Log.e(logTag, "ProgressManager getFirstLockedLevelIndex");
            return null;
        }

        Integer lastUnlockedIndex = null;
        for (int i = 0; i < levels.size(); ++i) {
            String levelId = levels.get(i);
            // Levels the analyzer added or moved are passed over, so their lock state cannot set
            // the boundary index.
            if (isLevelLocked(levelId) && !isLevelInAnalyzerSet(levelId)) {
                lastUnlockedIndex = i;
                break;
            }
        }
        return lastUnlockedIndex;
    }

    /**
     * Backward scan for the last index where isLevelLocked is false and the level is not in the
     * analyzer sets; null if there is none.
     */
    private Integer findLastOpenedLevelIndex() {
        ArrayList<String> levels = LevelManager.getManager().levelIds;

        if (levels == null || levels.size() < 0) {
            Log.e(logTag, "ProgressManager getLastOpenedLevelIndex");
            return null;
        }

        Integer lastLockedLevelIndex = null;
        for (int i = levels.size() - 1; i >= 0; --i) {
            String levelId = levels.get(i);
            if (!isLevelLocked(levelId) && !isLevelInAnalyzerSet(levelId)) {
                lastLockedLevelIndex = i;
                break;
            }
        }
        return lastLockedLevelIndex;
    }

    /**
     * Null ids are dropped here, so callers passing a neighbour from nextLevelId need no check of
     * their own.
     */
    private void setLevelUnlocked(String levelId, boolean unlocked) {
        if (levelId == null) {
            return;
        }
        getProgress().setLevelUnlocked(levelId, unlocked);
    }

    /**
     * The played state is kept in Progress's played list, and isLevelPlayed reads the same list.
     */
    private void setLevelPlayed(String levelId, boolean played) {
        if (levelId == null) {
            return;
        }
        getProgress().setLevelPlayed(levelId, played);
    }

    private void markPlayed(String levelId) {
        setLevelPlayed(levelId, true);
    }

    private void clearPlayed(String levelId) {
        setLevelPlayed(levelId, false);
    }

    /**
     * The skipped state is kept in Progress's skipped list, and isLevelSkipped reads it back.
     */
    private void setLevelSkipped(String levelId, boolean skipped) {
        if (levelId == null) {
            return;
        }
        getProgress().setLevelSkipped(levelId, skipped);
    }

    private void markSkipped(String levelId) {
        setLevelSkipped(levelId, true);
    }

    private void unmarkSkipped(String levelId) {
        setLevelSkipped(levelId, false);
    }

    /**
     * Expects a serialized Map whose values are GMLevelResult objects, each converted and added to
     * Progress; the map keys are not read. A missing file or any other object type changes
     * nothing.
     */
    private void loadLevelResults(Context context) {
        File file = new File(context.getFilesDir(), "levelsResultsFile");
        if (!file.exists()) {
            return;
        }
        Object loadedObject = IOUtils.readFile(file);
        if (!(loadedObject instanceof Map)) {
            return;
        }

        for (Map.Entry<String, GMLevelResult> entry : ((Map<String, GMLevelResult>) loadedObject).entrySet()) {
            LevelResult result = LevelResult.createFromGMLevelResult(entry.getValue());
            saveResultToProgress(result);
        }
    }

    /**
     * Only a List is accepted here, while the played and skipped loaders take either a List or a
     * HashSet.
     */
    private void loadUnlockedLevels(Context context) {
        File file = new File(context.getFilesDir(), "unlockedLevelsFile");
        if (!file.exists()) {
            return;
        }
        Object loadedObject = IOUtils.readFile(file);
        if (!(loadedObject instanceof List)) {
            return;
        }

        for (String levelId : (List<String>) loadedObject) {
            setLevelUnlocked(levelId, true);
        }
    }

    /**
     * A List or a HashSet of ids is accepted; any other object leaves the played list as it is.
     */
    private void loadPlayedLevels(Context context) {
        File file = new File(context.getFilesDir(), "playedLevelsFile");
        if (!file.exists()) {
            return;
        }
        Object loadedObject = IOUtils.readFile(file);
        if (loadedObject instanceof List) {
            for (String levelId : (List<String>) loadedObject) {
                markPlayed(levelId);
            }
        } else if (loadedObject instanceof HashSet) {
            for (String levelId : (HashSet<String>) loadedObject) {
                markPlayed(levelId);
            }
        }
    }

    /**
     * HashSet is tested before List; no object is both, so the order does not change the outcome.
     */
    private void loadSkippedLevels(Context context) {
        File file = new File(context.getFilesDir(), "skippedLevelsFile");
        if (!file.exists()) {
            return;
        }
        Object loadedObject = IOUtils.readFile(file);
        if (loadedObject instanceof HashSet) {
            for (String levelId : (HashSet<String>) loadedObject) {
                markSkipped(levelId);
            }
        } else if (loadedObject instanceof List) {
            for (String levelId : (List<String>) loadedObject) {
                markSkipped(levelId);
            }
        }
    }

    /**
     * Removes the four files the loaders read, so each migration runs once. A failed delete is
     * only logged, and that file would be read again the next time the constructor runs.
     */
    private void deleteLegacyFiles(Context context) {
        File file = new File(context.getFilesDir(), "levelsResultsFile");
        if (file.exists()) {
            if (!file.delete()) {
                Log.d(logTag, "Error when delete levelsResultsFile");
            }
        }
        file = new File(context.getFilesDir(), "unlockedLevelsFile");
        if (file.exists()) {
            if (!file.delete()) {
                Log.d(logTag, "Error when delete unlockedLevelsFile");
            }
        }
        file = new File(context.getFilesDir(), "playedLevelsFile");
        if (file.exists()) {
            if (!file.delete()) {
                Log.d(logTag, "Error when delete playedLevelsFile");
            }
        }
        file = new File(context.getFilesDir(), "skippedLevelsFile");
        if (file.exists()) {
            if (!file.delete()) {
                Log.d(logTag, "Error when delete skippedLevelsFile");
            }
        }
    }

    private void saveResultToProgress(LevelResult result) {
        getProgress().addLevelResult(result);
    }

    /**
     * Also recounts stars as a side effect, because getNextLevelIdIfAllStarsGained calls
     * countStars.
     */
    private boolean hasNoNextLevel() {
        return getNextLevelIdIfAllStarsGained() == null;
    }

    private boolean isLevelSkipped(String levelId) {
        return getProgress().isLevelSkipped(levelId);
    }

    /**
     * Callers pass a level's unlockedToolType here; a level that unlocks no tool gives null and
     * nothing is sent.
     */
    private void notifyPackChanged(String packId) {
        if (packId == null) {
            return;
        }
        observable.notifyUnlockToolWithType(packId);
    }

    /**
     * Intersects the pack's levels with the unlocked list. The caller has just unlocked levelId,
     * so exactly one match means it is the first open level of its pack and the new-pack notice
     * fires; with two or more open levels it stays silent.
     */
    private void notifyPackFirstUnlocked(String levelId) {
        Pack pack = LevelManager.getManager().packWithLevelId(levelId);
        if (pack == null) {
            return;
        }
        HashSet<String> pack_level_ids = new HashSet<>(pack.levelIds);
        HashSet<String> unlocked_level_ids = new HashSet<>(RealmString.getValues(getProgress().realmGet$unlockedLevels()));

        pack_level_ids.retainAll(unlocked_level_ids);
        if (pack_level_ids.size() != 1) {
            return;
        }

        observable.notifyIfUnlockNewPack(pack.packId);
    }

    /**
     * Recounts stars first so the pack totals include the result just stored. Once a pack is
     * complete, every later call for one of its levels sends the notice again.
     */
    private void notifyPackStarsChanged(String levelId) {
        countStars();
        Pack pack = LevelManager.getManager().packWithLevelId(levelId);
        if (getEarnedStars(pack.packId) != getTotalStars(pack.packId)) {
            return;
        }
        observable.notifyIfCompletePack(pack.packId);
    }


    /**
     * Starts from the basic tools and adds the learned tool of every earlier level that has a
     * result or is skipped. If levelId is not in the list, indexOf gives -1, the loop does not
     * run, and only the basic tools come back.
     */
    private ArrayList<String> getPrecedingLevelIds(String levelId) {
        ArrayList<String> requiredLevelIds = new ArrayList<>(basicToolIds);

        ArrayList<String> levelIds = LevelManager.getManager().levelIds;
        HashSet<String> completedLevelIds = getCompletedLevelIds();

        for (int i = 0, il = levelIds.indexOf(levelId); i < il; ++i) {
            String precedingLevelId = levelIds.get(i);
            if (!completedLevelIds.contains(precedingLevelId) &&
                    !isLevelSkipped(precedingLevelId)) {
                continue;
            }
            Level level = LevelManager.getManager().levelWithId(precedingLevelId);
            if (level.unlockedToolType != null) {
                requiredLevelIds.add(level.unlockedToolType);
            }
        }
        return requiredLevelIds;
    }

    private boolean isLevelInAnalyzerSet(String levelId) {
        return levelAnalyzer.addedLevelIds.contains(levelId) || levelAnalyzer.rearrangedLevelIds.contains(levelId);
    }

    /**
     * Walks packs in list order: reaching the target returns true, but any earlier pack that is
     * not passed returns false first. Example: packs A, B, C with target C, A passed and B not,
     * gives false. An id not in packIds gives false.
     */
    private boolean isPackAccessible(Pack pack, boolean ignoreAnalyzedLevels) {
        for (String packId : LevelManager.getManager().packIds) {
            if (packId.equals(pack.packId)) {
                return true;
            }
            if (!checkPackPassed(packId, ignoreAnalyzedLevels)) {
                return false;
            }
        }
        return false;
    }

    /**
     * Throws until initManager has been called.
     */
    public static ProgressManager getManager() {
        if (instance == null) {
            throw new RuntimeException(logTag + " must be initialized with Context first.");
        }

        return instance;
    }

    /**
     * Later calls keep the existing instance and ignore their Context.
     */
    public static void initManager(Context context) {
        if (instance == null) {
            instance = new ProgressManager(context);
        }
    }

    /**
     * Unlocks the next level only when isLevelLocked already holds for it.
     */
    private void handleLevelPlayed(Level level) {
        String nextLevelId = LevelManager.getManager().nextLevelId(level.levelId);
        if (!isLevelLocked(nextLevelId)) {
            return;
        }
        setUnlockedLevel(nextLevelId);
        // The notice carries the tool type of the level just played, not of the level being
        // unlocked.
        notifyPackChanged(level.unlockedToolType);
    }

    private void unlockLevelIds(ArrayList<String> levelIds) {
        if (levelIds == null || levelIds.size() == 0) {
            return;
        }
        for (String levelId : levelIds) {
            setLevelUnlocked(levelId, true);
        }
    }

    /**
     * Inserted and moved levels count here, unlike isPackAccessible, which passes true to ignore
     * them.
     */
    private boolean isPackPassed(String packId) {
        return checkPackPassed(packId, false);
    }

    /**
     * Returns true if every level of the specified pack has all of its stars.
     *
     * @param packId                  pack id.
     * @param ignoreAnalyzedLevels if true then levels inserted or moved in the pack will be skipped.
     */
    private boolean checkPackPassed(String packId, boolean ignoreAnalyzedLevels) {
        Pack pack = LevelManager.getManager().packWithId(packId);
        for (String levelId : pack.levelIds) {
            if (ignoreAnalyzedLevels && isLevelInAnalyzerSet(levelId)) {
                continue;
            }
            // A level with no stored result fails the whole pack at once.
            LevelResult levelResult = bestResultForLevel(levelId);

            // One character of the stars string counts as one star. For example, a three-character
            // string fails a level whose variantsCount is 2, because four are expected.
            int expectedStars = 3;
            Level level = LevelManager.getManager().levelWithId(levelId);
            if (level.variantsCount > 1) {
                expectedStars = 4;
            }
            if (levelResult == null || levelResult.getStars().length() < expectedStars) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts tool types in place by their position in GMToolManager.allToolTypes. An id absent from
     * that list has index -1, so it sorts ahead of any listed tool.
     */
    private void sortLevelIds(ArrayList<String> levelIds) {
        final ArrayList<String> toolOrder = GMToolManager.allToolTypes();
        // order by position in the tool list
        Collections.sort(levelIds, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return toolOrder.indexOf(first) < toolOrder.indexOf(second) ? -1 : 1;
            }
        });
    }

    /**
     * The order matters. Seeding runs only for empty progress, and obsolete ids are purged and
     * results regraded before the analyzer runs. analyzedLevelIds is read before applyUnlockState,
     * and saveCurrentLevelIds comes last so the next run compares against the current ids.
     */
    private void refreshState() {
        // An empty unlocked list means a new or cleared Progress, so the levels up to
        // firstOpenedLevelId are opened first.
        if (getProgress().realmGet$unlockedLevels().size() == 0) {
            unlockLevelsUpToCurrent();
        }

        removeObsoleteLevelIds();
        refreshLevelResults();

        levelAnalyzer = new LevelPermutationAnalyzer();
        Version.updateVersion();
        analyzedLevelIds = levelAnalyzer.addedLevelIds;

        // applyUnlockState reaches isLevelInAnalyzerSet through computeUnlockRange, so it must
        // come after the analyzer is created just above.
        applyUnlockState();
        restoreSkipState();

        levelAnalyzer.saveCurrentLevelIds();
    }

    /**
     * Levels the analyzer inserted get the flag that isLevelMarked reads. After that, any skipped
     * level for which isLevelLocked holds has that flag cleared.
     */
    private void restoreSkipState() {
        if (analyzedLevelIds.size() > 0) {
            for (String levelId : analyzedLevelIds) {
                getProgress().setLevelMarked(levelId, true);
            }
        }
        for (String levelId : RealmString.getValues(getProgress().realmGet$skippedLevels())) {
            if (isLevelLocked(levelId)) {
                resetSkipped(levelId);
            }
        }
    }

    /**
     * On the main thread the Progress is looked up once and cached; on any other thread it is
     * looked up from the current user on each call and never cached. Realm objects may only be
     * used on the thread that obtained them, so the main-thread copy must not reach other threads.
     */
    private Progress getProgress() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (progress == null) {
                UserData userData = UserManager.getManager().getCurrentUserData();
                progress = userData.realmGet$progress();
            }
            return progress;
        } else {
            UserData userData = UserManager.getManager().getCurrentUserData();
            return userData.realmGet$progress();
        }
    }

    /**
     * Regrades every stored result against the current level definition inside one database
     * transaction, where the new star sets are written. Results whose level no longer exists keep
     * their old stars.
     */
    private void refreshLevelResults() {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                RealmList<LevelResult> results = getProgress().realmGet$levelResults();
                for (LevelResult result : results) {
                    Level level = LevelManager.getManager().levelWithId(result.getLevelId());
                    if (level != null) {
                        HashSet<String> stars = level.starsForSolutionWithElementaryMovesLineMoves(result);
                        result.setStars(stars);
                    }
                }
            }
        });
    }

    /**
     * Any stored result counts as completed, whatever its stars; several results for one id
     * collapse to a single entry.
     */
    private HashSet<String> getCompletedLevelIds() {
        HashSet<String> levelIds = new HashSet<>();
        for (LevelResult result : getProgress().realmGet$levelResults()) {
            levelIds.add(result.getLevelId());
        }
        return levelIds;
    }

    /**
     * Only unlocked ids are scanned. Each one missing from the current level list is locked and
     * loses its result and played mark; its skipped mark stays. Obsolete ids that were never
     * unlocked keep everything.
     */
    private void removeObsoleteLevelIds() {
        ArrayList<String> levelIds = LevelManager.getManager().levelIds;
        ArrayList<String> obsoleteLevelIds = new ArrayList<>();
        HashSet levelIdsWithResults = getCompletedLevelIds();
        for (String levelId : RealmString.getValues(getProgress().realmGet$unlockedLevels())) {
            if (!levelIds.contains(levelId)) {
                obsoleteLevelIds.add(levelId);
            }
        }
        if (obsoleteLevelIds.size() == 0) {
            return;
        }
        for (String levelId : obsoleteLevelIds) {
            setLevelLocked(levelId);
            if (levelIdsWithResults.contains(levelId)) {
                clearLevelResult(levelId);
            }
            if (isLevelPlayed(levelId)) {
                clearPlayed(levelId);
            }
        }
    }

    /**
     * Returns the levels strictly before firstOpenedLevelId; if that id is not in the list, every
     * level is returned.
     */
    private ArrayList<String> getLevelIdsUpToCurrent() {
        ArrayList<String> ids = new ArrayList<>();
        for (String levelId : LevelManager.getManager().levelIds) {
            if (levelId.equals(LevelManager.getManager().firstOpenedLevelId())) {
                break;
            }
            ids.add(levelId);
        }
        return ids;
    }

    /**
     * Clears the flag that isLevelMarked reads; the skipped list is not touched.
     */
    private void resetSkipped(String levelId) {
        getProgress().setLevelMarked(levelId, false);
    }

    /**
     * Unlocks from the start through firstOpenedLevelId inclusive. With levels A, B, C and B first
     * opened, A and B are unlocked; if the id is missing, every level is unlocked.
     */
    private void unlockLevelsUpToCurrent() {
        for (String levelId : LevelManager.getManager().levelIds) {
            setLevelUnlocked(levelId, true);
            if (levelId.equals(LevelManager.getManager().firstOpenedLevelId())) {
                break;
            }
        }
    }

    private void clearLevelResult(String levelId) {
        getProgress().removeLevelResult(levelId);
    }

    /**
     * The three steps run in this order: queued levels are unlocked, the lock list is reset, then
     * the available ids are skipped. Skipping goes through skipLevel, which also tries to unlock
     * each id's next level and sends notices.
     */
    private void applyUnlockState() {
        computeUnlockRange();
        unlockLevelIds(levelIdsToOpen);
        resetLevelIds(levelIdsToLock);
        forgetLevelIds(availableLevelIds);
    }

    private void setLevelLocked(String levelId) {
        setLevelUnlocked(levelId, false);
    }

    /**
     * Puts each id back to a fresh state: locked, with no result and not skipped. The played and
     * marked flags are kept.
     */
    private void resetLevelIds(ArrayList<String> levelIds) {
        if (levelIds == null || levelIds.size() == 0) {
            return;
        }
        for (String levelId : levelIds) {
            setLevelUnlocked(levelId, false);
            clearLevelResult(levelId);
            unmarkSkipped(levelId);
        }
    }

    /**
     * Each id goes through skipLevel, so there is one skip notice per id, plus a tool notice where
     * the level unlocks a tool.
     */
    private void forgetLevelIds(ArrayList<String> levelIds) {
        if (levelIds == null || levelIds.size() == 0) {
            return;
        }
        for (String levelId : levelIds) {
            skipLevel(levelId);
        }
    }

    /**
     * Splits the level list around two indexes taken from isLevelLocked and the analyzer sets.
     * If the two cross, firstLocked becomes lastOpened + 1, or null when lastOpened is the final
     * level. With 10 levels, lastOpened 4 and firstLocked 2, firstLocked becomes 5; with
     * lastOpened 9 it becomes null.
     */
    private void computeUnlockRange() {
        ArrayList<String> levels = LevelManager.getManager().levelIds;

        levelIdsToOpen = new ArrayList<>();
        levelIdsToLock = new ArrayList<>();
        availableLevelIds = new ArrayList<>();

        Integer lastOpenedLevelIndex = findLastOpenedLevelIndex();
        Integer firstLockedLevelIndex = getFirstLockedLevelIndex();

        if (lastOpenedLevelIndex != null && firstLockedLevelIndex != null && firstLockedLevelIndex <= lastOpenedLevelIndex) {
            // compute range error
            Log.e(logTag, "Unlock ERROR: findLevelIdsToUnlockOrLockForLevels(): firstLockedOldLevelIndex < lastOpenedOldLevelIndex");
            if (lastOpenedLevelIndex < levels.size() - 1) {
                firstLockedLevelIndex = lastOpenedLevelIndex + 1;
            } else {
                firstLockedLevelIndex = null;
            }
        }

        // Every level from the first locked index onward that is still open is queued for locking.
        if (firstLockedLevelIndex != null) {
            for (int i = firstLockedLevelIndex; i < levels.size(); ++i) {
                String levelId = levels.get(i);
                if (isLevelLocked(levelId)) {
                    continue;
                }
                levelIdsToLock.add(levelId);
            }
        }

        // Walking back from the last opened index, every locked level at or before it is queued
        // for opening, so the open region before it has no gaps.
        if (lastOpenedLevelIndex != null) {
            for (int i = lastOpenedLevelIndex; i >= 0; --i) {
                String levelId = levels.get(i);
                if (!isLevelLocked(levelId)) {
                    continue;
                }
                levelIdsToOpen.add(levelId);
            }
        }

        // The gap levels queued so far also go into availableLevelIds, so applyUnlockState skips
        // them as well as unlocking them.
        availableLevelIds.addAll(levelIdsToOpen);

        if (lastOpenedLevelIndex != null && firstLockedLevelIndex != null) {
            String lastOpenedLevelId = levels.get(lastOpenedLevelIndex);
            // Only a solved last opened level lets progress move forward; when it is unsolved, the
            // levels between it and the first locked index are locked instead.
            boolean isLevelSolved = bestResultForLevel(lastOpenedLevelId) != null;

            if (isLevelSolved) {
                Pack lastUnlockedPack = LevelManager.getManager().packWithLevelId(lastOpenedLevelId);

                String firstLockedLevelId = levels.get(firstLockedLevelIndex);
                Pack firstLockedPack = LevelManager.getManager().packWithLevelId(firstLockedLevelId);

                boolean isInSamePack = lastUnlockedPack.equals(firstLockedPack);

                // Inserted and moved levels are ignored when checking whether the earlier packs
                // are passed.
                boolean isPackAccessible = isPackAccessible(firstLockedPack, true);

                ArrayList<String> legalUnlockedLevelIds = new ArrayList<>();
                // Crossing into another pack needs at least one of: all earlier packs passed, the
                // packs purchase, or a free target pack.
                if (!isInSamePack && (isPackAccessible || arePacksUnlocked() || isFreePack(firstLockedPack.packId))) {
                    String firstLevelIdInPack = firstLockedPack.levelIds.get(0);
                    Integer firstLevelIndexIdInPack = levels.indexOf(firstLevelIdInPack);
                    // The loop starts at the last opened index, which is open and so skipped by
                    // the lock check. Example: last opened 4, next pack starting at 7, queues 5
                    // and 6 if they are locked.
                    for (int i = lastOpenedLevelIndex; i < firstLevelIndexIdInPack; ++i) {
                        // unlock all levels in next pack up to first level in pack
                        String levelId = levels.get(i);
                        if (!isLevelLocked(levelId)) {
                            continue;
                        }
                        legalUnlockedLevelIds.add(levelId);
                    }

                    // Gap levels before the new pack are skipped as well; the pack's first level,
                    // added next, is only opened.
                    availableLevelIds.addAll(legalUnlockedLevelIds);
                    // unlock first level in new pack
                    legalUnlockedLevelIds.add(firstLevelIdInPack);
                }
                levelIdsToOpen.addAll(legalUnlockedLevelIds);
                if (legalUnlockedLevelIds.size() != 0) {
                    return;
                } else {
                    // With nothing queued, a last opened level at the end of its pack stops here,
                    // so a pack boundary that failed the check above is not crossed.
                    if (lastOpenedLevelId.equals(lastUnlockedPack.levelIds.get(lastUnlockedPack.levelIds.size() - 1))) {
                        return; // nothing to unlock
                    }
                    // unlock next level in a pack
                    String nextLevelToOpen = levels.get(lastOpenedLevelIndex + 1);
                    if (!isLevelLocked(nextLevelToOpen)) {
                        // next level to open is not legal
                        return;
                    }
                    levelIdsToOpen.add(nextLevelToOpen);
                    return;
                }
            } else {
                // lock levels between lastUnlockedLevel and firstLockedLevel
                for (int i = lastOpenedLevelIndex + 1; i < firstLockedLevelIndex; ++i) {
                    levelIdsToLock.add(levels.get(i));
                }
            }
        }
    }

    /**
     * Returns the first result stored for the id through a Realm query, or null if there is none;
     * callers treat null as unsolved.
     */
    public LevelResult bestResultForLevel(String levelId) {
        return getProgress().realmGet$levelResults().where().equalTo("levelId", levelId).findFirst();
    }

    public boolean hasResultForLevel(String levelId) {
        return bestResultForLevel(levelId) != null;
    }

    /**
     * Returns the tool ids available for the specified level, sorted by tool order.
     *
     * @param levelId    Level Id.
     * @param allLevels if true, the tools of all preceding solved or skipped levels are collected.
     * @return list of tool ids.
     */
    public ArrayList<String> toolTypesAvailable(String levelId, boolean allLevels) {
        Level level = LevelManager.getManager().levelWithId(levelId);
        ArrayList<String> requiredLevelIds;
        if (allLevels) {
            requiredLevelIds = getPrecedingLevelIds(levelId);
        } else {
            requiredLevelIds = new ArrayList<>(level.allowedToolTypes);
            // fall back to the tools of preceding levels
            if (requiredLevelIds.size() == 0) {
                requiredLevelIds = getPrecedingLevelIds(levelId);
            }
        }

        // Tutorials keep only the allowed or preceding tools; any other level also gets the
        // advanced tools before sorting.
        if (!level.isTutorial) {
            requiredLevelIds.addAll(advancedToolIds);
        }
        sortLevelIds(requiredLevelIds);

        return requiredLevelIds;
    }

    public void registerObserver(ProgressManagerObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(ProgressManagerObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Three outcomes. A first result is stored and unlocks the next level. A result better in
     * elementary moves, line moves or found variants is merged into the stored one. Anything else
     * only reports a check. Solving a skipped level clears its skipped mark first.
     */
    public void registerResultForLevel(LevelResult levelResult, String levelId) {
        if (isLevelSkipped(levelId)) {
            unmarkSkipped(levelId);
        }

        final LevelResult oldLevelResult = bestResultForLevel(levelId);

        if (oldLevelResult == null) {
            // With no earlier result, every star counts as newly earned.
            levelResult.setJustEarnedStars(levelResult.getStars());
            saveResultToProgress(levelResult);
            handleLevelPlayed(LevelManager.getManager().levelWithId(levelId));
            observable.progressManagerDidRegisterResult(levelResult);
            notifyPackStarsChanged(levelId);
        } else if (oldLevelResult.getElementaryMoves() > levelResult.getElementaryMoves() ||
                oldLevelResult.getLineMoves() > levelResult.getLineMoves() ||
                oldLevelResult.getFoundVariantsCount() < levelResult.getFoundVariantsCount()) {
            DatabaseManager.updateWithinTransaction(new Runnable() {
                @Override
                public void run() {
                    // Each measure keeps its own best, so the stored result can combine figures
                    // from different attempts. Example: stored 5 elementary and 3 line moves, new
                    // 4 and 4, gives 4 and 3.
                    oldLevelResult.setElementaryMoves(Math.min(oldLevelResult.getElementaryMoves(), levelResult.getElementaryMoves()));
                    oldLevelResult.setLineMoves(Math.min(oldLevelResult.getLineMoves(), levelResult.getLineMoves()));
                    oldLevelResult.setFoundVariantsCount(Math.max(oldLevelResult.getFoundVariantsCount(), levelResult.getFoundVariantsCount()));

                    // The stored stars become the union, and the new result's justEarnedStars gets
                    // only the stars the stored one lacked: stored {x}, new {x, y} gives union {x,
                    // y} and just earned {y}.
                    HashSet<String> newStarSet = new HashSet<>(levelResult.getStarsSet());
                    newStarSet.addAll(oldLevelResult.getStarsSet());

                    HashSet<String> diffStarSet = new HashSet<>(levelResult.getStarsSet());
                    diffStarSet.removeAll(oldLevelResult.getStarsSet());

                    oldLevelResult.setStars(newStarSet);
                    levelResult.setJustEarnedStars(diffStarSet);
                }
            });
            // Observers are told only after the transaction has run.
            observable.progressManagerDidRegisterResult(levelResult);
            notifyPackStarsChanged(levelId);
        } else {
            // No measure improved, so the stored result stays as it was.
            observable.progressManagerDidCheckResult(levelResult);
        }
    }

    /**
     * Saves the flag and tells observers; unlock state is not recomputed here.
     */
    public void setPacksUnlocked(boolean isPaid) {
        Utils.savePreference(preferences, isPaidKey, isPaid);
        observable.progressManagerDidUpdateUnlockPacksPurchase(isPaid);
    }

    /**
     * Each flag clears its own area independently of the others.
     */
    public void resetProgress(boolean isProgressCleared, boolean isSolutionsCleared, boolean isStatisticsCleared) {
        if (isProgressCleared) {
            DatabaseManager.updateWithinTransaction(new Runnable() {
                @Override
                public void run() {
                    getProgress().clear();
                    UserData userData = UserManager.getManager().getCurrentUserData();
                    // The reset time is stamped only for a user that syncs.
                    if (UserManager.getManager().shouldSyncCurrentUser()) {
                        userData.setTimestamp("reset_progress_timestamp", System.currentTimeMillis());
                    }
                }
            });
            SyncManager.getManager().performDeleteProgressTask();
            // Passing null stores null and returns before any played or marked change.
            setLastPlayedLevelId(null);
            setLastPlayedPack(null);

            // Reopens the levels up to firstOpenedLevelId, as on first start.
            unlockLevelsUpToCurrent();
            UserManager.getManager().getCurrentUserData().removeUserDefaults(
                    exploreModeDialogAlreadyShownKey,
                    variantsDialogAlreadyShownKey,
                    "forceUnlockKey");
        }

        if (isSolutionsCleared) {
            SavedSolutionManager.getManager().deleteSavedSolutionsForCurrentUser();
            SyncManager.getManager().performDeleteSavedSolutions();
        }
        if (isStatisticsCleared) {
            StatsManager.getManager().reset();
        }
    }

    /**
     * Between this call and performCombinedProgressIfNeeded, a user change swaps the cached
     * Progress but leaves unlock state as it is.
     */
    public void expectToCombineProgress() {
        isRefreshSuspended = true;
    }

    /**
     * Refreshes only when suspension was requested. The flag is cleared after refreshState
     * returns, so a user change during the refresh does not start a second one, and if
     * refreshState throws the flag stays set.
     */
    public void performCombinedProgressIfNeeded() {
        if (isRefreshSuspended) {
            refreshState();
            isRefreshSuspended = false;
        }
    }

    /**
     * A stored result must exist; with none, bestResultForLevel gives null and this call fails.
     */
    public boolean bestResultContainsVStar(String levelId) {
        LevelResult result = bestResultForLevel(levelId);
        return result.getStarsSet().contains("V");
    }

    /**
     * Falls back to a fixed level id when the current user has none stored.
     */
    public String getLastPlayedLevelId() {
        UserData data = UserManager.getManager().getCurrentUserData();
        return data.getUserDefaultsString(lastPlayedLevelKey, "T1_Line");
    }

    /**
     * Refuses only when no next pack is reachable with all stars and the level's pack is locked by
     * getPackLockingByLevelId; a free pack, an unknown level or a completed purchase always gets
     * through. On success the new-pack notice may fire.
     */
    public void setUnlockedLevel(String levelId) {
        if (hasNoNextLevel() && getPackLockingByLevelId(levelId)) {
            return;
        }
        setLevelUnlocked(levelId, true);
        notifyPackFirstUnlocked(levelId);
    }

    public String lastPlayedPack() {
        UserData data = UserManager.getManager().getCurrentUserData();
        return data.getUserDefaultsString(lastPlayedPackKey, null);
    }

    /**
     * Every lock check in this class goes through here, except isAvailableToSkip, which asks the
     * Progress it is given.
     */
    public boolean isLevelLocked(String levelId) {
        return getProgress().isLevelLocked(levelId);
    }

    /**
     * Skips in list order, so each skip can open the next level before that level is skipped in
     * turn; every level sends its own notices.
     */
    public void skipAllLevels() {
        for (String levelId : LevelManager.getManager().levelIds) {
            skipLevel(levelId);
        }
    }

    /**
     * Stores the id even when it is null. A level that is not yet played is marked played and has
     * its marked flag cleared; a played level keeps its flags.
     */
    public void setLastPlayedLevelId(String levelId) {
        UserManager.getManager().getCurrentUserData().setDefaults(lastPlayedLevelKey, levelId);
        if (levelId == null) {
            return;
        }
        if (!isLevelPlayed(levelId)) {
            resetSkipped(levelId);
            markPlayed(levelId);
        }
    }

    public boolean hasSkippedLevels() {
        return getProgress().realmGet$skippedLevels().size() > 0;
    }

    /**
     * Kept in the current user's defaults, like the other shown-once dialog flags.
     */
    public void setPurchaseCatalogShown() {
        UserManager.getManager().getCurrentUserData().setDefaults(purchaseCatalogShownKey, true);
    }

    public boolean wasPurchaseCatalogShown() {
        UserData data = UserManager.getManager().getCurrentUserData();
        return data.getUserDefaultsBoolean(purchaseCatalogShownKey, false);
    }

    /**
     * A locked pack is unlocked through its first level; null for an unknown or empty pack.
     */
    public String unlockThroughDestinationForPack(String packId) {
        Pack pack = LevelManager.getManager().packWithId(packId);
        if (pack == null || pack.levelIds.isEmpty()) {
            return null;
        }
        return pack.levelIds.get(0);
    }

    /**
     * Unlocking through is a benefit of the packs purchase, and it must change something: a level
     * up to this one still locked, or an earlier one neither solved nor skipped.
     */
    public boolean isAvailableToUnlockThrough(String levelId) {
        return availableUnlockThroughPlan(levelId) != null;
    }

    /**
     * Skips the earlier levels that are neither solved nor skipped and unlocks every locked level
     * up to and including this one, in one transaction. Returns false, changing nothing, when
     * isAvailableToUnlockThrough does not hold.
     */
    public boolean unlockThroughLevel(String levelId) {
        final UnlockThroughPlan plan = availableUnlockThroughPlan(levelId);
        if (plan == null) {
            return false;
        }
        // Both lists change inside one database transaction, so the skips and unlocks are written
        // together.
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                getProgress().addSkippedLevels(plan.levelsToSkip);
                getProgress().addUnlockLevels(plan.levelsToUnlock);
            }
        });
        // Observers hear once, after the write; unlike skipLevel, no per-level skip notices are
        // sent.
        observable.progressManagerDidUnlockThroughLevel(levelId);
        return true;
    }

    /**
     * The plan over all levels in order, when unlocking through is available (see
     * isAvailableToUnlockThrough); null otherwise.
     */
    private UnlockThroughPlan availableUnlockThroughPlan(String levelId) {
        if (levelId == null || !arePacksUnlocked()) {
            return null;
        }
        // The plan reads lock, solve and skip state through these callbacks, so it sees the same
        // Progress as the rest of this class.
        UnlockThroughPlan plan = UnlockThroughPlan.create(LevelManager.getManager().levelIds, levelId, new UnlockThroughPlan.LevelState() {
            @Override
            public boolean isLocked(String id) {
                return isLevelLocked(id);
            }

            @Override
            public boolean isSolved(String id) {
                return hasResultForLevel(id);
            }

            @Override
            public boolean isSkipped(String id) {
                return isLevelSkipped(id);
            }
        });
        // A plan with nothing to change counts as unavailable.
        return plan == null || plan.isEmpty() ? null : plan;
    }

    public boolean isLevelPlayed(String levelId) {
        return getProgress().isLevelPlayed(levelId);
    }

    /**
     * Looks at the level after the last played one; true only when that level's pack is paid, not
     * bought and has every level locked.
     */
    public boolean isLastPlayedLocked() {
        String levelId = LevelManager.getManager().nextLevelId(getLastPlayedLevelId());
        return getPackLockingByLevelId(levelId);
    }

    public void setLastPlayedPack(String levelId) {
        UserManager.getManager().getCurrentUserData().setDefaults(lastPlayedPackKey, levelId);
    }

    /**
     * False until setPacksUnlocked(true) has been saved.
     */
    public boolean arePacksUnlocked() {
        return preferences.getBoolean(isPaidKey, false);
    }

    /**
     * The next level must be locked in the given progress. Paid users, and any level but the last
     * in its pack, pass. The last level passes only if the next pack is free or this pack is
     * passed.
     */
    public boolean isAvailableToSkip(String levelId, Progress progress) {
        String nextLevelId = LevelManager.getManager().nextLevelId(levelId);
        if (!progress.isLevelLocked(nextLevelId)) {
            return false;
        }

        if (arePacksUnlocked()) {
            return true;
        }

        Pack levelPack = LevelManager.getManager().packWithLevelId(levelId);
        ArrayList<String> packIds = levelPack.levelIds;
        int levelIdIndex = packIds.indexOf(levelId);
        boolean isPackLastLevel = levelIdIndex == packIds.size() - 1;

        if (!isPackLastLevel) {
            return true;
        }

        String nextPackId = LevelManager.getManager().nextPackId(levelPack.packId);
        if (isFreePack(nextPackId)) {
            return true;
        }

        // Example: the last level of a paid pack, with a paid next pack and no purchase, passes
        // only if this pack is passed.
        if (isPackPassed(levelPack.packId)) {
            return true;
        }

        return false;
    }

    /**
     * Acts only on the first pack for which isPackLocked holds. It returns null if the level
     * before that pack's first level was not played; otherwise it unlocks that first level.
     */
    public String onSuccessPurchases() {
        for (String packId : LevelManager.getManager().packIds) {
            if (!isPackLocked(packId)) {
                continue;
            }
            String firstLevelInNextPack = LevelManager.getManager().packWithId(packId).levelIds.get(0);
            String previousLevelInNextPack = LevelManager.getManager().previousLevelId(firstLevelInNextPack);
            // Returning here ends the search, even if a later pack is also locked.
            if (!isLevelPlayed(previousLevelInNextPack)) {
                return null;
            }
            setUnlockedLevel(firstLevelInNextPack);
            return packId;
        }
        return null;
    }

    /**
     * Marks the level skipped, then tries to open the next one through setUnlockedLevel, which can
     * refuse at a locked pack boundary, then sends the tool and skip notices. The played mark is
     * not set.
     */
    public void skipLevel(String levelId) {
        Level level = LevelManager.getManager().levelWithId(levelId);
        markSkipped(levelId);
        setUnlockedLevel(LevelManager.getManager().nextLevelId(levelId));
        notifyPackChanged(level.unlockedToolType);
        observable.progressManagerDidSkipLevel(levelId);
    }

    /**
     * A pack counts only when every one of its levels is locked, as isPackLocked decides.
     */
    public int countLockedPacks() {
        int countLockedPacks = 0;
        for (String packId : LevelManager.getManager().packIds) {
            if (isPackLocked(packId)) {
                countLockedPacks++;
            }
        }
        return countLockedPacks;
    }

    /**
     * True for levels strictly before firstOpenedLevelId, but not for that level itself.
     */
    public boolean isLevelBaseOpened(String levelToCheckId) {
        ArrayList<String> levelIdsUpToCurrent = getLevelIdsUpToCurrent();
        return levelIdsUpToCurrent.contains(levelToCheckId);
    }

    /**
     * Walks packs in order and returns the first level of the first pack whose first level passes
     * isLevelLocked. A failing pack must be fully starred to go on; if it is not, the result is
     * null. For packs A and B, where A fails but is fully starred and B passes, B's first level is
     * returned.
     */
    public String getNextLevelIdIfAllStarsGained() {
        boolean isPackUnlocked = true;
        String packId = "";
        countStars();
        for (String p : LevelManager.getManager().packIds) {
            packId = LevelManager.getManager().packWithId(p).levelIds.get(0);
            // The break is checked at the top of the next pass. After a pack that is not fully
            // starred, packId has already moved to the next pack's first level, but null is
            // returned below.
            if (!isPackUnlocked) {
                break;
            }
            isPackUnlocked = isLevelLocked(packId);
            if (isPackUnlocked) {
                break;
            }
            isPackUnlocked = getEarnedStars(p) == getTotalStars(p);
        }
        // If every pack is open and fully starred, the loop runs out and the last pack's first
        // level is returned; with no packs at all, the starting packId value comes back.
        if (!isPackUnlocked) {
            return null;
        }
        return packId;
    }

    /**
     * False for a completed purchase, an unknown level or a free pack; otherwise true only when
     * every level of the level's pack is locked.
     */
    public boolean getPackLockingByLevelId(String levelId) {
        Pack levelPack = LevelManager.getManager().packWithLevelId(levelId);
        if (arePacksUnlocked() || levelPack == null || isFreePack(levelPack.packId)) {
            return false;
        }
        return isPackLocked(levelPack.packId);
    }

    /**
     * Resets both totals and builds a new map on each call, with one Stars per pack built from
     * only the pack id, so packs no longer listed drop out.
     */
    public void countStars() {
        maxStars = 0;
        earnedStars = 0;

        ArrayList<String> packIds = LevelManager.getManager().packIds;
        starsByLevelId = new HashMap<>(packIds.size());

        for (String packId : packIds) {
            Stars stars = new Stars(packId);
            starsByLevelId.put(packId, stars);
            maxStars += stars.getTotalStars();
            earnedStars += stars.getEarnedStars();
        }
    }

    public boolean isFreePack(String packId) {
        return freePackIds.contains(packId);
    }

    public int getEarnedStars() {
        return earnedStars;
    }

    public ArrayList<String> toolTypesAvailableForLevel(String levelId) {
        return toolTypesAvailable(levelId, false);
    }

    public int getTotalStars() {
        return maxStars;
    }

    public ArrayList<String> getAllRequiredLevelIds(String packId) {
        return toolTypesAvailable(packId, true);
    }

    /**
     * Reads the flag that restoreSkipState sets for analyzer-inserted levels and resetSkipped
     * clears.
     */
    public boolean isLevelMarked(String levelId) {
        return getProgress().isLevelMarked(levelId);
    }

    /**
     * A pack with no levels counts as locked, because no level contradicts it.
     */
    public boolean isPackLocked(String packId) {
        Pack pack = LevelManager.getManager().packWithId(packId);
        for (String lId : pack.levelIds) {
            if (!isLevelLocked(lId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The last played level wins if it belongs to this pack. Otherwise the first level with no
     * result or fewer than three distinct stars is returned, or null when every level has at least
     * three. Unlike checkPackPassed, levels with variants are not held to four here.
     */
    public String firstUnperfectResolvedLevelIdInPack(String packId) {
        Pack pack = LevelManager.getManager().packWithId(packId);

        if (pack.levelIds.contains(getLastPlayedLevelId())) {
            return getLastPlayedLevelId();
        }

        for (String levelId : pack.levelIds) {
            LevelResult levelResult = bestResultForLevel(levelId);
            if (levelResult == null || levelResult.getStarsSet().size() < 3) {
                return levelId;
            }
        }
        return null;
    }

    /**
     * A pack missing from the map gives 0 earned here and 1 total below, so an unknown pack never
     * counts as complete where earned and total are compared.
     */
    public int getEarnedStars(String packId) {
        Stars stars = starsByLevelId.get(packId);
        return stars != null ? stars.getEarnedStars() : 0;
    }

    public int getTotalStars(String packId) {
        Stars stars = starsByLevelId.get(packId);
        return stars != null ? stars.getTotalStars() : 1;
    }

    /**
     * Adds up unsolved stars in the packs before desiredPackId. With null, it stops at the first
     * pack whose first level passes isLevelLocked. Every pack needs an entry from
     * countStars.
     */
    public RequiredStarsWithoutB getRequiredStars(String desiredPackId) {
        int countRequiredLStars = 0;
        int countRequiredEStars = 0;
        int countRequiredVStars = 0;
        for (String packId : LevelManager.getManager().packIds) {
            // Example: packs A, B, C with desiredPackId C sums A and B; with null and B's first
            // level locked, only A is summed.
            if (desiredPackId != null && packId.equals(desiredPackId)) {
                break;
            }
            Pack pack = LevelManager.getManager().packWithId(packId);
            if (desiredPackId == null && isLevelLocked(pack.levelIds.get(0))) {
                break;
            }

            Stars stars = starsByLevelId.get(packId);
            countRequiredLStars += stars.getRequiredL();
            countRequiredEStars += stars.getRequiredE();
            countRequiredVStars += stars.getRequiredV();
        }
        return new RequiredStarsWithoutB(countRequiredLStars, countRequiredEStars, countRequiredVStars);
    }
}
