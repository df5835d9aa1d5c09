/*
 * Stores, looks up and deletes the current user's saved solutions in Realm, and notifies observers
 * when one is added. All solutions live in the current UserData's savedSolutions list, and writes
 * go through DatabaseManager.updateWithinTransaction. Deleted ids are recorded in the user's
 * deletedSavedSolutions list. Level lookups are filtered by levelId and sorted newest first, which
 * is the order in which constructions are compared.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.database.Observable;

import com.veldadex.coregeom.GameView;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class SavedSolutionManager {
    private static final String TAG = SavedSolutionManager.class.getSimpleName();

    /**
     * Set once by initManager; getManager throws until then.
     */
    private static SavedSolutionManager manager;

    public static SavedSolutionManager getManager() {
        if (manager == null)
            throw new RuntimeException(TAG + " must be initialized with Context first.");

        return manager;
    }

    /**
     * Only the first call creates the instance, and the Context is not used.
     */
    public static void initManager(Context context) {
        if (manager == null) {
            manager = new SavedSolutionManager();
        }
    }

    /**
     * Callbacks receive the solution after its write transaction has run.
     */
    public interface Observer {
        void onSolutionManagerDidAddSavedSolution(SavedSolution savedSolution);
    }

    /**
     * An inner class keeps notification private to this manager; outside code can only register
     * and unregister.
     */
    public class SolutionManagerObservable extends Observable<Observer> {
        private SolutionManagerObservable() {
        }

        private void solutionManagerDidAddSavedSolution(SavedSolution solution) {
            // iterate over a copy so observers may unregister while being notified
            for (Object observer : Utils.getCopyOnWrite(mObservers)) {
                ((Observer) observer).onSolutionManagerDidAddSavedSolution(solution);
            }
        }
    }

    private final SolutionManagerObservable
            observable = new SolutionManagerObservable();

    /**
     * The favourite flag is set only when true, leaving the model's default otherwise. Storing and
     * notification then happen in saveSolution.
     */
    public void createSavedSolution(GameView src, Level level, boolean favourite) {
        final SavedSolution solution = new SavedSolution(src, level);
         if (favourite) {
             solution.setFavorite(favourite);
         }

        saveSolution(solution);
    }

    /**
     * The id is read and recorded before deleteFromRealm is called. A solution without an id is
     * deleted without leaving a record.
     */
    public void deleteSavedSolution(final SavedSolution savedSolution) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                String savedSolutionId = savedSolution.getId();
                if (savedSolutionId != null) {
                    Realm realm = DatabaseManager.getManager().openRealm();
                    UserData userData = UserManager.getManager().getCurrentUserData();
                    userData.realmGet$deletedSavedSolutions().add(RealmString.getRealmStringForString(realm, savedSolutionId));
                }
                savedSolution.deleteFromRealm();
            }
        });
    }

    public void deleteSavedSolutionsForCurrentUser() {
        // The list is declared outside the Runnable so it can be filled inside it as an
        // effectively final local.
        final ArrayList<String> solutionIds = new ArrayList<>();
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                Realm realm = DatabaseManager.getManager().openRealm();
                // Ids are collected from this query on the id field and added to
                // deletedSavedSolutions only when it returns rows; the savedSolutions list is then
                // handled in the same transaction.
                RealmResults<SavedSolution> solutions = getSavedSolutions().where().isNotNull("id").findAll();
                if (solutions.size() > 0) {
                    for (SavedSolution savedSolution : solutions) {
                        solutionIds.add(savedSolution.getId());
                    }
                    RealmResults<RealmString> realmStrings = RealmString.getRealmStringsForStrings(realm, solutionIds);
                    UserManager.getManager().getCurrentUserData().realmGet$deletedSavedSolutions().addAll(realmStrings);
                }
                UserManager.getManager().getCurrentUserData().realmGet$savedSolutions().deleteAllFromRealm();
            }
        });
    }

    public RealmResults<SavedSolution> fetchAllSavedSolutions(String levelId) {
        return fetchLevelSavedSolutionsByDateDesc(levelId);
    }

    /**
     * Encodes the current construction with its undo list and returns the newest saved solution
     * for the level that GameView considers equal, or null if none match. The encoding is
     * recomputed for each saved solution.
     */
    public SavedSolution getSavedSolutionByGmtLevelIdOrNull(GameView gameView, String levelId) {
        for (SavedSolution savedSolution : fetchLevelSavedSolutionsByDateDesc(levelId)) {
            if (gameView.isSolutionEqualToSolution(gameView.encodeTaskWithUndoList(1), savedSolution.getEncodedSolution())) {
                return savedSolution;
            }
        }
        return null;
    }

    public RealmResults<SavedSolution> getSavedSolutionsWithoutIds() {
        UserData userData = getUserData();
        RealmList<SavedSolution> realmSavedSolutions = userData.realmGet$savedSolutions();
        RealmResults<SavedSolution> resultQuery = realmSavedSolutions.where().isNull("id").findAll();
        return resultQuery;
    }

    public void registerObserver(Observer observer) {
        observable.registerObserver(observer);
    }

    /**
     * The solution goes to index 0 of the stored list, and observers are told only after the
     * transaction runnable has returned.
     */
    public void saveSolution(final SavedSolution savedSolution) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                getSavedSolutions().add(0, savedSolution);
            }
        });

        observable.solutionManagerDidAddSavedSolution(savedSolution);
    }

    /**
     * saveBetterSolutionsOnly is passed as canSaveSmallerSolutions. When it is true, an equal
     * saved construction blocks the save only if its variant count is at least the candidate's.
     */
    public boolean shouldSaveSolvedConstruction(final GameView gameView, String levelId, final SavedSolution solution, boolean saveBetterSolutionsOnly) {
        final String construction = solution.getEncodedSolution();
        return SavedSolutionAutoSave.addsSavedSolution(fetchLevelSavedSolutionsByDateDesc(levelId),
                new SavedSolutionAutoSave.Row<SavedSolution>() {
                    @Override
                    public int variantsCount(SavedSolution savedSolution) {
                        return savedSolution.getVariantsCount();
                    }

                    @Override
                    public boolean equalsConstruction(SavedSolution savedSolution) {
                        return gameView.isSolutionEqualToSolution(construction, savedSolution.getEncodedSolution());
                    }
                },
                solution.getVariantsCount(),
                saveBetterSolutionsOnly);
    }

    public void unregisterObserver(Observer observer) {
        observable.unregisterObserver(observer);
    }

    private UserData getUserData() {
        return UserManager.getManager().getCurrentUserData();
    }

    private RealmList<SavedSolution> getSavedSolutions() {
        return getUserData().realmGet$savedSolutions();
    }

    /**
     * Both lookup callers rely on this newest-first order.
     */
    private RealmResults<SavedSolution> fetchLevelSavedSolutionsByDateDesc(String levelId) {
        return getSavedSolutions()
                    .where()
                    .equalTo("levelId", levelId)
                    .sort("date", Sort.DESCENDING)
                    .findAll();
    }
}
