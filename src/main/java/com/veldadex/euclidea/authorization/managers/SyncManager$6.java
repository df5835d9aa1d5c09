/*
 * Applies a progress sync reply to the current user's stored progress. When is_reset is true, it
 * only schedules deletion of local progress using the reply's timestamp and returns. Otherwise it
 * parses level_results through SyncManager.parseProgress and copies the unlocked, skipped and
 * played level id arrays into lists. It then merges results, unlocked and skipped levels into
 * Progress through ProgressMergePerformer and applies the played list. A missing key or wrong type
 * raises JSONException, which is logged and ends the run.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.authorization.utils.ProgressMergePerformer;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.UserData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$6 implements Runnable {
    final SyncManager syncManager;
    final JSONObject response;

    SyncManager$6(SyncManager syncManager, JSONObject response) {
        this.syncManager = syncManager;
        this.response = response;
    }

    @Override
    public void run() {
        UserData userData = UserManager.getInstance().getUserData();
        Progress progress = userData.getProgress();
        try {
            // level_results is read before the reset check, so a reply without it fails even when
            // is_reset is true.
            JSONArray levelResultsJson = (JSONArray) this.response.get("level_results");
            if (Boolean.valueOf(this.response.getBoolean("is_reset")).booleanValue()) {
                SyncManager.log("Received data request reset of progress!");
                SyncManager.log("Received deleted response timestamp: " + this.response.getLong("timestamp"));
                // In the reset case no other part of the reply is read, and progress is not
                // merged.
                SyncManager.scheduleProgressDelete(this.syncManager, this.response.getLong("timestamp"));
                return;
            }
            int i;
            HashMap levelResults = SyncManager.parseProgress(this.syncManager, levelResultsJson);
            ArrayList unlockedLevels = new ArrayList();
            ArrayList skippedLevels = new ArrayList();
            ArrayList playedLevels = new ArrayList();
            JSONArray levelsJson = this.response.getJSONArray("unlocked_levels");
            int playedIndex = 0;
            // An empty array leaves the list empty; the length check only skips the loop.
            if (levelsJson.length() > 0) {
                i = 0;
                while (i < levelsJson.length()) {
                    unlockedLevels.add(levelsJson.getString(i));
                    i++;
                }
            }
            levelsJson = this.response.getJSONArray("skipped_levels");
            if (levelsJson.length() > 0) {
                i = 0;
                while (i < levelsJson.length()) {
                    skippedLevels.add(levelsJson.getString(i));
                    i++;
                }
            }
            levelsJson = this.response.getJSONArray("played_levels");
            if (levelsJson.length() > 0) {
                while (playedIndex < levelsJson.length()) {
                    playedLevels.add(levelsJson.getString(playedIndex));
                    playedIndex++;
                }
            }
            // Results, unlocked and skipped levels are merged first, then the played levels are
            // applied from their own list.
            ProgressMergePerformer.mergeProgress(progress, levelResults, unlockedLevels, skippedLevels);
            ProgressMergePerformer.applyFromList(progress, playedLevels);
            // The timestamp is read after the merge, so a reply missing it has already changed
            // progress but leaves the stored sync timestamp unchanged; a value of 0 or below is
            // likewise not stored and the previous timestamp stays.
            long timestamp = this.response.getLong("timestamp");
            if (timestamp > 0) {
                userData.putLong("sync_progress_timestamp_key", timestamp);
            }
        } catch (JSONException e) {
            Log.e(SyncManager.TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
        }
    }
}
