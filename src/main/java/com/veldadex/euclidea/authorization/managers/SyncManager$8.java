/*
 * Matches the server's reply to posted solutions against local SavedSolution objects and copies
 * the server id and creation date onto them. For each reply entry it scans pendingSolutions from
 * the start for the first solution with the same encoded solution and level id. It updates that
 * solution and removes it from the list, so it cannot match a later entry.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.utils.Utils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$8 implements Runnable {
    final SyncManager syncManager;
    final List pendingSolutions;
    final JSONArray solutionsJson;

    SyncManager$8(SyncManager syncManager, JSONArray solutionsJson, List pendingSolutions) {
        this.syncManager = syncManager;
        this.solutionsJson = solutionsJson;
        this.pendingSolutions = pendingSolutions;
    }

    @Override
    public void run() {
        try {
            int i = 0;
            for (int index = 0; index < this.solutionsJson.length(); index++) {
                JSONObject solutionJson = this.solutionsJson.getJSONObject(index);
                String levelId = solutionJson.getString("level_id");
                String encodedSolution = solutionJson.getString("encoded_solution");
                // Match the server entry to a local solution and take over its id and creation date
                while (i < this.pendingSolutions.size()) {
                    SavedSolution savedSolution = (SavedSolution) this.pendingSolutions.get(i);
                    if (savedSolution.getEncodedSolution().equals(encodedSolution) && savedSolution.getLevelId().equals(levelId)) {
                        savedSolution.setId(solutionJson.getString("id"));
                        // A creation_date that Utils.DATE_FORMAT cannot parse throws
                        // ParseException and ends the whole run: earlier matches keep their
                        // updates, and later entries are not applied.
                        savedSolution.setCreationDate(Utils.DATE_FORMAT.parse(solutionJson.getString("creation_date")));
                        SyncManager.log("SavedSolution received id: " + solutionJson.getString("id"));
                        this.pendingSolutions.remove(i);
                        break;
                    }
                    i++;
                }
                // The scan restarts from the first remaining solution for the next reply entry.
                i = 0;
            }
        } catch (JSONException | ParseException e) {
            Log.e(SyncManager.TAG, "Post savedSolutions failure. JSON response: " + e.getMessage(), e);
        }
    }
}
