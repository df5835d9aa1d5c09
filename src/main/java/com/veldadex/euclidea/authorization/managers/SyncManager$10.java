/*
 * Merges a server list of saved solutions into the local Realm store; mergeSavedSolutions runs it
 * through DatabaseManager.executeTransaction. It first checks that the token in the response
 * equals the current user's token, so a reply meant for another account changes nothing. Each
 * entry is one of two kinds. A deletion removes the local object with that id. An addition creates
 * an object only when no object has that id and GMGameControl.isSameSolution finds no stored
 * solution for the same level equal to it. At the end the response timestamp is stored under
 * sync_solutions_timestamp_key, which fetchSavedSolutions sends with the next request.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.ParseException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$10 implements Runnable {
    final SyncManager syncManager;
    final JSONObject response;

    SyncManager$10(SyncManager syncManager, JSONObject object) {
        this.syncManager = syncManager;
        this.response = object;
    }

    @Override
    public void run() {
        // The Realm here serves both the id lookups and createObject for new solutions.
        Realm defaultInstance = DatabaseManager.getInstance().getRealm();
        User user = UserManager.getInstance().getCurrentUser();
        try {
            String currentUserId = user.getToken();
            // A mismatch returns before any change and before the timestamp update, so the stored
            // timestamp stays where it was.
            if (!currentUserId.equals(response.getString("token"))) {
                SyncManager.log("Get SavedSolutions Error. Current userId: " + currentUserId + ", response userId: " + response.getString("token"));
                return;
            }
            JSONArray solutions = (JSONArray) response.get("solutions");
            UserData userData = UserManager.getInstance().getUserData();
            RealmList savedSolutionList = userData.getSavedSolutions();
            for (int i = 0; i < solutions.length(); i++) {
                JSONObject solution = solutions.getJSONObject(i);
                String id = solution.getString("id");
                // A missing is_deleted or id field throws JSONException, which the catch below
                // turns into a log line. Entries handled before it stay applied, and the timestamp
                // is not updated.
                if (solution.getBoolean("is_deleted")) {
                    SavedSolution deleteSolution = (SavedSolution) defaultInstance.where(SavedSolution.class).equalTo("id", id).findFirst();
                    // A deletion for an id that is not stored locally is ignored.
                    if (deleteSolution != null) {
                        deleteSolution.deleteFromRealm();
                        SyncManager.log("Delete SavedSolution with id: " + id);
                    }
                } else if (defaultInstance.where(SavedSolution.class).equalTo("id", id).findFirst() == null) {
                    SavedSolution savedSolution;
                    String encodedSolution = solution.getString("encoded_solution");
                    String levelId = solution.getString("level_id");
                    boolean found = false;
                    // Only the user's stored solutions for the same level are compared. For
                    // example, a new level "1.2" entry is checked only against the user's level
                    // "1.2" solutions.
                    Iterator it = savedSolutionList.where().equalTo("levelId", solution.getString("level_id")).findAll().iterator();
                    while (it.hasNext()) {
                        SavedSolution alreadySeenSolution = (SavedSolution) it.next();
                        // Matching goes by solution content, not by id. A solution already held
                        // under a different id is therefore not created a second time.
                        if (GMGameControl.isSameSolution(encodedSolution, alreadySeenSolution.getEncodedSolution())) {
                            SyncManager.log("Same SavedSolution is already present and will not be created: " + alreadySeenSolution.getId());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Added to the user's list below as well, so the level filter above also
                        // sees it for later entries in the same response.
                        savedSolution = (SavedSolution) defaultInstance.createObject(SavedSolution.class);
                        savedSolution.setId(id);
                        savedSolution.setLevelId(levelId);
                        // A date that Utils.DATE_FORMAT cannot parse throws ParseException. That
                        // ends the merge, and the timestamp is not updated.
                        savedSolution.setDate(Utils.DATE_FORMAT.parse(solution.getString("date")));
                        savedSolution.setEMoves(solution.getInt("e_moves"));
                        savedSolution.setLMoves(solution.getInt("l_moves"));
                        savedSolution.setVCount(solution.getInt("v_count"));
                        savedSolution.setEncodedSolution(encodedSolution);
                        savedSolution.setCreationDate(Utils.DATE_FORMAT.parse(solution.getString("creation_date")));
                        savedSolutionList.add(savedSolution);
                        SyncManager.log("New SavedSolution created: " + savedSolution.getId() + ", for levelId: " + savedSolution.getLevelId());
                    }
                } else {
                    SyncManager.log("Received SavedSolution with id already exists: " + id);
                }
            }
            // Reached only when every entry was handled without an exception.
            userData.setLong("sync_solutions_timestamp_key", response.getLong("timestamp"));
            SyncManager.log("Get SavedSolutions successful. Timestamp updated: " + UserManager.getInstance().getUserData().getLong("sync_solutions_timestamp_key"));
        } catch (JSONException | ParseException e) {
            Log.e(SyncManager.TAG, "Sync progress failure. " + e.getMessage(), e);
        }
    }
}
