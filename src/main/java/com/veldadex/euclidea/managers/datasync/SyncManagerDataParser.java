/*
 * Applies sync server answers to one user's stored data, each change inside
 * DatabaseManager.updateWithinTransaction, with the user looked up again by id so a missing user
 * turns the step into a no-op. Progress answers become level results plus unlock, skip and played
 * lists that ProgressMergePerformer merges before the progress timestamp is stored; a reset answer
 * goes to a dialog instead. Downloaded saved solutions delete rows marked deleted and create only
 * rows whose id and encoded content are not already stored, then record the solutions timestamp.
 * Upload answers are matched back to the pending saves sent, giving stored solutions their server
 * ids, and delete answers prune the list of deleted ids.
 */
package com.veldadex.euclidea.managers.datasync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.ProgressMergePerformer;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManagerDataParser {

    private static final String TAG = SyncManagerDataParser.class.getSimpleName();

    /**
     * Returns true only when the merge ran and a positive timestamp was stored; a missing user, a
     * reset answer, a JSON error or a timestamp of 0 or less all give false. The one-element array
     * lets the anonymous Runnable report back, since a captured local must be effectively final.
     */
    public static boolean parseProgressResponse(final JSONObject jsonResponse, final String requestUserId) {
        final boolean[] applied = {false};
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                UserData userData = UserManager.getUserDataWithId(requestUserId);
                if (userData == null) {
                    return;
                }
                Progress progress = userData.realmGet$progress();
                try {
                    // Read before the reset check, so an answer without "level_results" fails with
                    // a JSONException even when it is a reset.
                    JSONArray levelResultsJSONArray = (JSONArray) jsonResponse.get("level_results");
                    // A reset skips the merge and leaves the progress timestamp untouched; the
                    // dialog gets the server timestamp and the user id.
                    if (jsonResponse.getBoolean("is_reset")) {
                        SyncUtils.logIfEnabled("Received data request reset of progress!");
                        SyncUtils.logIfEnabled("Received deleted response timestamp: " + jsonResponse.getLong("timestamp"));
                        ResetProgressUtils.showResetProgressDialog(jsonResponse.getLong("timestamp"), requestUserId);
                        return;
                    }
                    // Entries for unknown levels or with broken fields are dropped there, so one
                    // bad entry does not fail the whole answer.
                    HashMap<String, LevelResult> levelResults = levelResultsWithJsonArray(levelResultsJSONArray);

                    ArrayList<String> toUnLock = new ArrayList<>();
                    ArrayList<String> toUnSkip = new ArrayList<>();
                    ArrayList<String> toCompletedLevels = new ArrayList<>();

                    // fill all unlocked levels
                    JSONArray unlockedLevelsArray = jsonResponse.getJSONArray("unlocked_levels");
                    if (unlockedLevelsArray.length() > 0) {
                        for (int i = 0; i < unlockedLevelsArray.length(); i++) {
                            toUnLock.add(unlockedLevelsArray.getString(i));
                        }
                    }

                    // fill all skipped levels
                    JSONArray skippedLevelsArray = jsonResponse.getJSONArray("skipped_levels");
                    if (skippedLevelsArray.length() > 0) {
                        for (int i = 0; i < skippedLevelsArray.length(); i++) {
                            toUnSkip.add(skippedLevelsArray.getString(i));
                        }
                    }

                    // fill all played levels
                    JSONArray completedLevelsArray = jsonResponse.getJSONArray("played_levels");
                    if (completedLevelsArray.length() > 0) {
                        for (int i = 0; i < completedLevelsArray.length(); i++) {
                            toCompletedLevels.add(completedLevelsArray.getString(i));
                        }
                    }

                    // merging current progress with the data from backend
                    ProgressMergePerformer.mergeCurrentProgress(progress, levelResults, toUnLock, toUnSkip);
                    ProgressMergePerformer.mergePlayedLevels(progress, toCompletedLevels);

                    // Read only after both merges, so a timestamp of 0 or below leaves the stored
                    // one unchanged and makes the method return false although the merge has
                    // already run.
                    long serverTimestamp = jsonResponse.getLong("timestamp");
                    if (serverTimestamp > 0) {
                        userData.setTimestamp("sync_progress_timestamp_key", serverTimestamp);
                        applied[0] = true;
                    }
                } catch (JSONException e) {
                    // Any JSONException ends the body early with applied still false; merges done
                    // before it are not undone here.
                    Log.e(TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
                }
            }
        });

        SyncUtils.logIfEnabled("Progress data united successfully.");
        return applied[0];
    }

    /**
     * When the user is missing nothing is deleted, created or timestamped.
     */
    public static void parseSavedSolutionsGetResponse(final byte[] response, final String userId) {
        DatabaseManager.updateWithinTransaction(() -> {
            UserData userData = UserManager.getUserDataWithId(userId);
            if (userData != null) {
                parseSavedSolutionsGetResponseForUser(response, userData);
            }
        });
    }

    /**
     * All rows are sorted first, then deletions, then filtered creations, and the timestamp is
     * written last, so a JSON or date error skips the timestamp while deletions made before the
     * error remain.
     */
    private static void parseSavedSolutionsGetResponseForUser(final byte[] response, final UserData userData) {
        try {
            // Decoded with the platform default charset, whereas parseSavedSolutions decodes
            // explicitly as UTF-8.
            JSONObject rootJson = new JSONObject(new String(response));

            JSONArray solutions = (JSONArray) rootJson.get("solutions");

            final List<String> solutionsToDelete = new ArrayList<>();
            HashMap<String, ArrayList<String>> solutionsIdsLevelMap = new HashMap<>();
            HashMap<String, String> solutionsStringsMap = new HashMap<>();
            final List<JSONObject> solutionsToCreate = new ArrayList<>();

            // Each row takes one of two paths by is_deleted; level_id and encoded_solution are
            // read only for rows kept. Example: rows a (deleted), b and c (both level L1) give
            // delete list [a], level map {L1: [b, c]} and strings {b, c}.
            for (int i = 0; i < solutions.length(); i++) {
                JSONObject solutionJson = solutions.getJSONObject(i);
                String id = solutionJson.getString("id");
                if (solutionJson.getBoolean("is_deleted")) { // to mark for later deletion
                    solutionsToDelete.add(id);
                } else {
                    solutionsToCreate.add(solutionJson);
                    String encodedSolution = solutionJson.getString("encoded_solution");
                    addSolutionForLevel(solutionsIdsLevelMap, id, solutionJson.getString("level_id"));
                    solutionsStringsMap.put(id, encodedSolution);
                }
            }

            if (!solutionsToDelete.isEmpty()) {
                deleteSavedSolutions(solutionsToDelete, userData);
            }

            if (!solutionsStringsMap.isEmpty()) {
                filterAlreadyCreatedSolutions(solutionsStringsMap, solutionsIdsLevelMap, userData);
                // The keys left after filtering are exactly the ids to create.
                ArrayList<String> newValidSolutionIds = solutionsStringsMap.isEmpty() ? new ArrayList<String>() : new ArrayList<>(solutionsStringsMap.keySet());

                final ArrayList<SavedSolution> solutionsList = new ArrayList<>();
                // The original JSON rows are walked so each solution is built from its full row,
                // not just the encoded string kept in the map.
                for (JSONObject json : solutionsToCreate) {
                    if (newValidSolutionIds.contains(json.getString("id"))) { // create only ones with a new valid id
                        SavedSolution solution = getSavedSolution(json);
                        solutionsList.add(solution);
                        SyncUtils.logIfEnabled("New SavedSolution created: " + solution.getId() + ", for levelId: " + solution.getLevelId());
                    }
                }
                if (!solutionsList.isEmpty()) {
                    createSavedSolutions(solutionsList, userData);
                }
            }

            // update the timestamp
            userData.setTimestamp("sync_solutions_timestamp_key", rootJson.getLong("timestamp"));
            SyncUtils.logIfEnabled("Get SavedSolutions successful. Timestamp updated: " + userData.getTimestamp("sync_solutions_timestamp_key"));

        } catch (JSONException | ParseException e) {
            Log.e(TAG, "Get SavedSolutions parse error. " + e.getMessage());
        }
    }

    /**
     * Confirms a server-side reset: stores the server timestamp, sets the pending reset timestamp
     * to 0 and, only if the user existed, schedules a full sync. A missing or non-numeric
     * timestamp is logged and nothing is changed.
     */
    public static void parseDeletedProgressResponse(JSONObject jsonResponse, final String requestUserId) {
        try {
            final long serverTimestamp = jsonResponse.getLong("timestamp");
            final boolean[] applied = {false};
            DatabaseManager.updateWithinTransaction(() -> {
                UserData userData = UserManager.getUserDataWithId(requestUserId);
                if (userData == null) {
                    return;
                }
                userData.setTimestamp("sync_progress_timestamp_key", serverTimestamp);
                // the reset is no longer pending
                userData.setTimestamp("reset_progress_timestamp", 0L);
                applied[0] = true;
            });

            if (applied[0]) {
                // Posted to the main looper, so it runs after this method returns, and the
                // current-user check happens then, not at parse time.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (SyncUtils.isCurrentUser(requestUserId)) {
                        SyncManager.getManager().performSyncAllTask();
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
        }
    }

    @NonNull
    private static SavedSolution getSavedSolution(JSONObject jsonObject) throws JSONException, ParseException {
        SavedSolution solution = new SavedSolution();
        solution.setId(jsonObject.getString("id"));
        solution.setLevelId(jsonObject.getString("level_id"));
        solution.setDate(Utils.DATE_FORMAT.parse(jsonObject.getString("date")));
        solution.setEMovesCount(jsonObject.getInt("e_moves"));
        solution.setLMovesCount(jsonObject.getInt("l_moves"));
        solution.setVariantsCount(jsonObject.getInt("v_count"));
        solution.setEncodedSolution(jsonObject.getString("encoded_solution"));
        solution.setCreationDate(Utils.DATE_FORMAT.parse(jsonObject.getString("creation_date")));
        return solution;
    }

    /**
     * Groups received ids by level for the later content comparison. Example: adding (s1, L1) to
     * an empty map gives {L1: [s1]}, then (s2, L1) gives {L1: [s1, s2]}.
     */
    private static void addSolutionForLevel(HashMap<String, ArrayList<String>> levelSolutionsMap, String solutionId, String levelId) {
        ArrayList<String> solutionIds = levelSolutionsMap.get(levelId);
        if (solutionIds == null) {
            solutionIds = new ArrayList<>();
        }
        solutionIds.add(solutionId);
        levelSolutionsMap.put(levelId, solutionIds);
    }

    /**
     * Only reached with a non-empty list, so the inner isEmpty check never fails there; the log
     * line lists all requested ids, and it is written only when the query result is not empty.
     */
    private static void deleteSavedSolutions(final List<String> solutionsToDelete, final UserData userData) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            public void run() {
                RealmList<SavedSolution> savedSolutions = userData.realmGet$savedSolutions();
                if (!solutionsToDelete.isEmpty()) {
                    RealmResults<SavedSolution> solutionsToRemove = savedSolutions.where().in("id", Utils.toArray(solutionsToDelete)).findAll();
                    if (!solutionsToRemove.isEmpty()) {
                        solutionsToRemove.deleteAllFromRealm();
                        SyncUtils.logIfEnabled("SavedSolutions deleted: " + solutionsToDelete);
                    }
                }
            }
        });
    }

    /**
     * The logged count is the size of the whole list after adding: 3 stored plus 2 new logs 5.
     */
    private static void createSavedSolutions(final ArrayList<SavedSolution> solutions, final UserData userData) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            public void run() {
                RealmList<SavedSolution> savedSolutions = userData.realmGet$savedSolutions();
                savedSolutions.addAll(solutions);
                SyncUtils.logIfEnabled("New SavedSolutions created. Count: " + savedSolutions.size());
            }
        });
    }

    /**
     * Order matters: ids removed by the first pass return null from the map in the second, and
     * TextUtils.isEmpty then skips them without an equality check.
     */
    private static void filterAlreadyCreatedSolutions(HashMap<String, String> solutionsStringsMap, HashMap<String, ArrayList<String>> solutionsIdsLevelMap, UserData userData) {
        // remove all that already exist based on id
        removeAlreadyPresentedIds(solutionsStringsMap, userData);
        // remove all that already exist same as encoded solutions
        removeSimilarEncodedSolutions(solutionsStringsMap, solutionsIdsLevelMap, userData);
    }

    /**
     * Every stored solution found for the received ids is dropped from the map, leaving only ids
     * not known locally as candidates for creation.
     */
    private static void removeAlreadyPresentedIds(HashMap<String, String> solutionsStringsMap, UserData userData) {
        Set<String> solutionIds = solutionsStringsMap.keySet();
        RealmList<SavedSolution> savedSolutions = userData.realmGet$savedSolutions();
        RealmResults<SavedSolution> existingSolutions = savedSolutions.where()
                .in("id", Utils.toArray(solutionIds))
                .findAll();
        for (SavedSolution solution : existingSolutions) {
            // mark to not create, already present
            SyncUtils.logIfEnabled("Received SavedSolution with id already exists: "+solution.getId());
            solutionsStringsMap.remove(solution.getId());
        }
    }

    /**
     * For each received level, every stored solution on that level is checked against every
     * received id on it, so the work is stored count times received count per level. Example: L1
     * stores X and receives b and c; if b equals X, similarIds is [b] and only c stays. An id
     * equal to two stored solutions is added twice, and the second removal does nothing.
     */
    private static void removeSimilarEncodedSolutions(HashMap<String, String> solutionsStringsMap, HashMap<String, ArrayList<String>> solutionsIdsLevelMap, UserData userData) {
        RealmList<SavedSolution> savedSolutions = userData.realmGet$savedSolutions();
        ArrayList<String> similarIds = new ArrayList<>();
        for (String levelId : solutionsIdsLevelMap.keySet()) {
            RealmResults<SavedSolution> existingSolutions = savedSolutions.where()
                    .equalTo("levelId", levelId)
                    .findAll();
            ArrayList<String> idsForLevelId = solutionsIdsLevelMap.get(levelId);
            for (SavedSolution solution : existingSolutions) { // for each already existing
                for (String solutionId : idsForLevelId) { // check each received with the same levelId
                    String encodedSolutionString = solutionsStringsMap.get(solutionId);
                    // An empty encoded string is never compared, so such a row is never dropped by
                    // this check.
                    if (!TextUtils.isEmpty(encodedSolutionString) && GMGameControl.isSolutionEqualToSolution(encodedSolutionString, solution.getEncodedSolution())) {
                        // remember this one in the list to remove from being created
                        SyncUtils.logIfEnabled("Same SavedSolution is already present and will not be created: " + solution.getId());
                        similarIds.add(solutionId);
                    }
                }
            }
        }
        // remove all similar ids from already existing levels
        for (String similarId: similarIds) {
            solutionsStringsMap.remove(similarId);
        }
    }

    /**
     * Builds at most one result per level id, later entries overwriting earlier ones; stars are
     * computed locally from the level, the date is the current time and the encoded solution is
     * empty. Ids of levels not known locally are skipped, and a bad entry is logged without
     * stopping the loop.
     */
    private static HashMap<String, LevelResult> levelResultsWithJsonArray(JSONArray jsonArray) {
        HashMap<String, LevelResult> levelResultsMap = new HashMap<>();
        if (jsonArray.length() == 0) return levelResultsMap;

        String levelId;
        int lMoves, eMoves, vCount;
        JSONObject jsonObject;
        Level level;
        LevelResult result;
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                levelId = jsonObject.getString("level_id");
                lMoves = jsonObject.getInt("l_moves");
                eMoves = jsonObject.getInt("e_moves");
                vCount = jsonObject.getInt("v_count");

                level = LevelManager.getManager().levelWithId(levelId);
                if (level == null) {
                    // this situation when we do not have some level id
                    continue;
                }

                result = new LevelResult();
                result.setLevelId(levelId);
                result.setDate(new Date());
                result.setElementaryMoves(eMoves);
                result.setLineMoves(lMoves);
                result.setFoundVariantsCount(vCount);
                result.setStars(level.starsForSolutionWithElementaryMovesLineMoves(eMoves, lMoves, vCount));
                result.setEncodedSolution("");

                levelResultsMap.put(levelId, result);
            } catch (JSONException e) {
                Log.e(TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
            }
        }

        return levelResultsMap;
    }

    /**
     * A sent saved solution matched with the id and creation date the server returned for it.
     */
    public static final class SavedRow {

        /**
         * All three fields are final and set once by the constructor; sent is the pending save
         * this row acknowledges.
         */
        final SyncManagerDataPreparer.PendingSave sent;
        final String id;
        final Date  creationDate;

        public SavedRow(SyncManagerDataPreparer.PendingSave sent, String id, Date creationDate) {
            this.sent         = sent;
            this.id           = id;
            this.creationDate = creationDate;
        }
    }

    /**
     * A null solutionId means the request covered every deleted solution, so the body is not read
     * and the whole list is cleared. With an id, the answer's "id" must equal it or nothing
     * changes.
     */
    public static void parseDeleteSavedSolutions(final String solutionId, byte[] response, String userId) {
        String id = null;
        try {
            if (solutionId != null) {
                id = new JSONObject(new String(response)).getString("id");
            }
            if (solutionId == null || solutionId.equals(id)) {
                final String deletedId = id;
                DatabaseManager.updateWithinTransaction(() -> {
                    UserData userData = UserManager.getUserDataWithId(userId);
                    if (userData == null) {
                        return;
                    }
                    if (deletedId == null) {
                        // blanking all
                        userData.realmGet$deletedSavedSolutions().clear();
                    } else {
                        RealmString deletedSolutionString;
                        // Walks backwards so removing index i never shifts an entry still to be
                        // visited; every entry equal to the id is removed, duplicates included.
                        for (int i = userData.realmGet$deletedSavedSolutions().size()-1; i >= 0; i--) {
                            deletedSolutionString = userData.realmGet$deletedSavedSolutions().get(i);
                            if (deletedId.equals(deletedSolutionString.toString())) {
                                userData.realmGet$deletedSavedSolutions().remove(i);
                            }
                        }
                    }
                });

            }
        } catch (JSONException e) {
            Log.e(TAG, "Delete SavedSolutions response error. " + e.getMessage(), e);
        }
    }

    /**
     * Returns true only when the body is a JSON array, the user exists, storing did not throw and
     * every sent save was matched. When some saves stay pending it returns false even though the
     * matched ones were still written.
     */
    public static boolean parseSavedSolutions(final byte[] response, final List<SyncManagerDataPreparer.PendingSave> requestBatch, final String userId) {
        // the answer must be a single list of saved solutions
        JSONArray rowsArray;
        try {
            rowsArray = new JSONArray(new String(response, StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "Post saved solutions: the answer is not a list of saved solutions. " + e.getMessage());
            return false;
        }

        // A copy, so requestBatch stays untouched; a matched save is removed from it so it is
        // acknowledged at most once. Example: two identical saves and two identical rows back give
        // the first row the first save and the second row the second.
        final List<SyncManagerDataPreparer.PendingSave> stillPending = new ArrayList<>(requestBatch);
        final List<SavedRow> matchedRows = new ArrayList<>();
        // one broken row must not cost the ids of the others - each row is either matched or logged
        for (int index = 0; index < rowsArray.length(); index++) {
            JSONObject solutionsRowJson = rowsArray.optJSONObject(index);
            // Non-object rows and rows with a missing or null id or creation date are skipped
            // without a log, leaving their save pending.
            if (solutionsRowJson == null || solutionsRowJson.isNull("id") || solutionsRowJson.isNull("creation_date")) {
                continue;
            }
            try {
                String levelId = solutionsRowJson.getString("level_id");
                String encodedSolution = solutionsRowJson.getString("encoded_solution");
                // Example: "42" or 42 gives "42", " abc " gives "abc", -1 or "  " gives null.
                String id = savedSolutionId(solutionsRowJson.get("id"));
                Date creationDate = Utils.DATE_FORMAT.parse(solutionsRowJson.getString("creation_date"));

                if (id == null) {
                    Log.e(TAG, "Post saved solutions: row " + index + " has no usable id and acknowledges nothing.");
                    continue;
                }

                // each answered row acknowledges at most one sent save
                for (int pendingIndex = 0; pendingIndex < stillPending.size(); pendingIndex++) {
                    SyncManagerDataPreparer.PendingSave pending = stillPending.get(pendingIndex);
                    // Matching is by level and encoded content, not by position, so the order of
                    // rows in the answer does not matter.
                    if (pending.levelId.equals(levelId) && pending.encodedSolution.equals(encodedSolution)) {
                        matchedRows.add(new SavedRow(pending, id, creationDate));
                        stillPending.remove(pendingIndex);
                        break;
                    }
                }
            } catch (JSONException | ParseException e) {
                Log.e(TAG, "Post saved solutions: incomplete row " + index + ". " + e.getMessage());
            }
        }

        if (!stillPending.isEmpty()) {
            // these solutions got no id back and stay unsent
            Log.w(TAG, "Post saved solutions: " + stillPending.size() + " of " + requestBatch.size() + " saves got no id and stay unsent.");
        }
        if (matchedRows.isEmpty()) {
            return false;
        }

        final boolean[] acknowledged = {false};
        try {
            // acknowledged is set as soon as the user is found, so a row whose stored solution is
            // not found below is skipped without changing the result.
            DatabaseManager.updateWithinTransaction(() -> {
                UserData userData = UserManager.getUserDataWithId(userId);
                if (userData == null) {
                    return;
                }
                acknowledged[0] = true;
                for (SavedRow matched : matchedRows) {
                    // first stored solution matching the sent one
                    SavedSolution solution = (SavedSolution) userData.realmGet$savedSolutions().where()
                            .isNull("id")
                            .equalTo("levelId", matched.sent.levelId)
                            .equalTo("encodedSolution", matched.sent.encodedSolution)
                            .findFirst();
                    // No stored solution matched the sent level and encoded text, so this id is
                    // not stored anywhere.
                    if (solution == null) {
                        continue;
                    }
                    solution.setId(matched.id);
                    solution.setCreationDate(matched.creationDate);
                    SyncUtils.logIfEnabled("SavedSolution received id: " + matched.id);
                }
            });
        } catch (RuntimeException e) {
            // cancel the transaction the failure left open
            Realm realm = DatabaseManager.getManager().openRealm();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            Log.e(TAG, "Post saved solutions: the ids could not be stored.", e);
            return false;
        }
        // successful only when every sent row came back with its id
        return acknowledged[0] && stillPending.isEmpty();
    }

    /**
     * Reads a saved solution id from a row of the answer.
     * <p>
     * A non-blank string is taken trimmed, a non-negative Integer or Long as its decimal text;
     * anything else gives null.
     */
    public static String savedSolutionId(Object rawId) {
        if (rawId instanceof String) {
            String id = ((String) rawId).trim();
            return id.isEmpty() ? null : id;
        }
        // Only Integer and Long count: a JSON id like 42.0, which org.json reads as a Double,
        // gives null.
        if (rawId instanceof Integer || rawId instanceof Long) {
            long id = ((Number) rawId).longValue();
            // Zero is accepted, so 0 gives "0", while -5 gives null.
            return id >= 0 ? String.valueOf(id) : null;
        }
        return null;
    }
}
