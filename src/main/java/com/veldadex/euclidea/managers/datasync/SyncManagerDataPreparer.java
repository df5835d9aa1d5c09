/*
 * Turns the stored user data into JSON request bodies for syncing: one body for the whole progress
 * record and one for a batch of saved solutions. Saved solutions pass through
 * prepareSolutionsToSend. It drops those already pending or already quarantined, checks the rest
 * for missing fields, builds each one's JSON and wraps each survivor in a PendingSave.
 * prepareSavedSolutions then joins those JSON objects into one array body. A solution that cannot
 * be sent is exported and handed to the QuarantineStore under the "save" category, keyed by
 * quarantineKey, so later passes skip it as long as its stored fields stay the same.
 */
package com.veldadex.euclidea.managers.datasync;

import android.text.TextUtils;
import android.util.Log;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.Utils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManagerDataPreparer {

    private static final String TAG = SyncManagerDataPreparer.class.getSimpleName();

    /**
     * Set as the Content-Type header by jsonEntity after the entity is built, replacing whatever
     * header the ContentType argument produced with this bare value.
     */
    static final String APPLICATION_JSON = "application/json";

    /**
     * The ContentType passed to the constructor also decides the character encoding of the body
     * bytes; the following step only overrides the header.
     */
    public static StringEntity jsonEntity(String json) {
        final StringEntity entity = new StringEntity(json, ContentType.APPLICATION_JSON);
        entity.setContentType(new BasicHeader("Content-Type", APPLICATION_JSON));
        return entity;
    }

    /**
     * Returns null instead of throwing when the JSON cannot be built, after logging the cause, so
     * callers must check for null before sending.
     */
    public static StringEntity prepareProgress(UserData userData) {
        try {
            return jsonEntity(getJsonProgress(userData).toString());
        } catch (JSONException e) {
            Log.e(TAG, "Prepare progress error. " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds one object: a fixed app name, the progress sync timestamp, the level results as an
     * array of objects, and three arrays of string values taken from the progress lists.
     */
    @NonNull
    private static JSONObject getJsonProgress(UserData userData) throws JSONException {
        final JSONObject progress = new JSONObject();
        final Progress userProgress = userData.realmGet$progress();

        progress.accumulate("app", "Geom");
        // The timestamp comes from the user data under the progress key, not from the Progress
        // object; saved solutions use a separate key (see SyncUtils).
        progress.accumulate("timestamp", userData.getTimestamp("sync_progress_timestamp_key"));

        JSONArray jsonLevelResults = new JSONArray();

        for (LevelResult result : userProgress.realmGet$levelResults()) {
            JSONObject jsonLevelResult = new JSONObject();
            jsonLevelResult.accumulate("level_id", result.getLevelId());
            // Dates go out as text in the shared Utils format, whereas exportSavedSolution records
            // them as epoch milliseconds.
            jsonLevelResult.accumulate("date", Utils.DATE_FORMAT.format(result.getDate()));
            jsonLevelResult.accumulate("e_moves", result.getElementaryMoves());
            jsonLevelResult.accumulate("l_moves", result.getLineMoves());
            jsonLevelResult.accumulate("v_count", result.getFoundVariantsCount());
            jsonLevelResults.put(jsonLevelResult);
        }
        // With no level results, null is passed instead of an empty array, unlike the three level
        // lists below, which are always passed as arrays even when empty.
        progress.accumulate("level_results", jsonLevelResults.length() > 0 ? jsonLevelResults : null);

        JSONArray unlockedLevels = new JSONArray(RealmString.getValues(userProgress.realmGet$unlockedLevels()));
        progress.accumulate("unlocked_levels", unlockedLevels);

        JSONArray playedLevels = new JSONArray(RealmString.getValues(userProgress.realmGet$playedLevels()));
        progress.accumulate("played_levels", playedLevels);

        JSONArray skippedLevels = new JSONArray(RealmString.getValues(userProgress.realmGet$skippedLevels()));
        progress.accumulate("skipped_levels", skippedLevels);

        return progress;
    }

    /**
     * Serialises a saved solution that is {@linkplain SyncManagerDataPreparer#prepareSolutionsToSend set aside into the
     * {@linkplain QuarantineStore quarantine}} instead of being sent. Missing fields are written as JSON null.
     */
    public static JSONObject exportSavedSolution(SavedSolution solution) {
        // Unlike prepareSavedSolutionJson, this never throws and also records the favorite flag;
        // nulls become JSONObject.NULL, so each key is present instead of being dropped by put. If
        // put fails part-way, the fields written so far are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("level_id", solution.getLevelId() == null ? JSONObject.NULL : solution.getLevelId());
            json.put("date_millis", solution.getDate() == null ? JSONObject.NULL : solution.getDate().getTime());
            json.put("e_moves", solution.getEMovesCount());
            json.put("l_moves", solution.getLMovesCount());
            json.put("v_count", solution.getVariantsCount());
            json.put("favorite", solution.isFavorite());
            json.put("encoded_solution", solution.getEncodedSolution() == null ? JSONObject.NULL
                    : solution.getEncodedSolution());
        } catch (JSONException e) {
            Log.e(TAG, "Export of a saved solution failed", e);
        }
        return json;
    }

    /**
     * Does no null checks of its own; prepareSolutionsToSend calls it only after unsendableReason
     * has found the level, construction and date present, and catches RuntimeException around it
     * as well as JSONException.
     */
    public static JSONObject prepareSavedSolutionJson(SavedSolution solution) throws JSONException {
        final JSONObject json = new JSONObject();

        json.accumulate("level_id", solution.getLevelId());
        json.accumulate("date", Utils.DATE_FORMAT.format(solution.getDate()));
        json.accumulate("e_moves", solution.getEMovesCount());
        json.accumulate("l_moves", solution.getLMovesCount());
        json.accumulate("v_count", solution.getVariantsCount());
        json.accumulate("encoded_solution", solution.getEncodedSolution());

        return json;
    }

    /** The request body holding the given pending solutions as a JSON array. */
    public static StringEntity prepareSavedSolutions(List<PendingSave> pendingSaves) {
        // Keeps the list order and reuses each entry's JSON as it was built in
        // prepareSolutionsToSend; an empty list yields the body "[]".
        JSONArray jsonSolutions = new JSONArray();
        for (PendingSave pendingSave : pendingSaves) {
            jsonSolutions.put(pendingSave.json);
        }
        return jsonEntity(jsonSolutions.toString());
    }

    /**
     * Pairs the upload body of one solution with both of its identities: key is matched against
     * pending keys, while quarantineKey also covers the date and the move counts.
     */
    public static final class PendingSave {
        final String levelId;
        final String encodedSolution;

        /** The JSON of the solution as it is sent. */
        final JSONObject json;

        /** Identifies the solution among the pending ones; see {@linkplain #key(String, String, String)}. */
        final String key;

        /** Identifies the solution under {@linkplain QuarantineStore#quarantine quarantine}. */
        final String quarantineKey;

        /** The fields that identify a solution on the wire. */
        public static String key(String appName, String levelId, String encodedSolution) {
            // Joins the fields with newlines, so A, L and S give "A\nL\nS"; a null field becomes
            // the text "null" through string concatenation. Date and counts are left out, so two
            // stored solutions that differ only there share one key.
            return appName + "\n" + levelId + "\n" + encodedSolution;
        }

        private PendingSave(String appName, String levelId, String encodedSolution, JSONObject json,
                            String quarantineKey) {
            this.levelId = levelId;
            this.encodedSolution = encodedSolution;
            this.json = json;
            // Built from the same three fields that prepareSolutionsToSend tested against
            // pendingKeys, so the two values always match.
            this.key = key(appName, levelId, encodedSolution);
            this.quarantineKey = quarantineKey;
        }
    }

    /**
     * The saved solutions worth sending, ordered by id, skipping the ones whose keys are already pending and the ones
     * {@linkplain QuarantineStore#quarantine set aside} earlier. Each solution is examined on its own, so that one bad
     * record cannot block the rest.
     *
     * @param pendingKeys the identities of the solutions already pending
     */
    @NonNull
    public static List<PendingSave> prepareSolutionsToSend(@NonNull UserData userData, String appName,
                                                           Set<String> pendingKeys, QuarantineStore quarantine) {
        // Filled in query order; nothing is written to the user data here, and only the quarantine
        // store may change.
        List<PendingSave> result = new ArrayList<>();

        // Queried once; an empty result returns the empty list before the quarantine store is
        // read.
        RealmResults<SavedSolution> solutions = userData.realmGet$savedSolutions().where()
                .isNull("id").findAll();
        if (solutions.size() == 0) {
            SyncUtils.logIfEnabled("No savedSolutions to post.");
            return result;
        }

        SyncUtils.logIfEnabled("Posting saved solutions.");
        // Read once per pass, not once per solution.
        Set<String> quarantinedKeys = quarantine.keys("save");
        for (SavedSolution solution : solutions) {
            String levelId = solution.getLevelId();
            String encodedSolution = solution.getEncodedSolution();
            // Checked before the quarantine digest is computed. The match ignores date and counts,
            // so a pending save hides any stored solution with the same level and construction.
            if (pendingKeys.contains(PendingSave.key(appName, levelId, encodedSolution))) {
                continue;
            }
            String quarantineKey = quarantineKey(appName, solution);
            if (quarantinedKeys.contains(quarantineKey)) {
                continue;
            }
            // A null reason means all required fields are present; otherwise the reason is logged
            // and stored with the quarantined copy.
            String whyUnsendable = unsendableReason(solution);
            JSONObject json = null;
            if (whyUnsendable == null) {
                try {
                    // Called inside the try, so a RuntimeException from it is sorted the same way
                    // as one thrown while building the JSON.
                    DatabaseManager.checkFault("read");
                    json = prepareSavedSolutionJson(solution);
                } catch (JSONException | RuntimeException e) {
                    // A storage failure ends the pass; any other failure sets only this solution aside.
                    if (e instanceof RuntimeException && QuarantineStore.isStorageFailure((RuntimeException) e)) {
                        // Rethrowing abandons the solutions gathered so far in this pass;
                        // solutions already set aside stay in the quarantine store.
                        throw (RuntimeException) e;
                    }
                    // The exception text becomes part of the reason, and the solution is
                    // quarantined instead of being rebuilt on every pass.
                    whyUnsendable = "its request cannot be built: " + e;
                }
            }
            if (whyUnsendable != null) {
                // If the quarantine store does not accept it, the solution is only skipped for
                // this pass and is examined again on the next.
                setAside(quarantine, quarantineKey, whyUnsendable, solution);
                continue;
            }
            // json is non-null here, because whyUnsendable stays null only when the build
            // succeeded.
            result.add(new PendingSave(appName, levelId, encodedSolution, json, quarantineKey));
        }
        return result;
    }

    /**
     * The identity by which {@link #prepareSolutionsToSend} recognises a saved solution it has already set aside.
     * It is computed from the stored fields only, so that it changes exactly when the solution does.
     */
    public static String quarantineKey(String appName, SavedSolution solution) {
        // Every field that goes into the upload body feeds the digest, together with the app name.
        // favorite does not, so toggling it keeps the key. Editing the construction, the date or
        // any count yields a new key, and the solution is examined afresh. A null date is passed
        // as null, not as a number.
        Date date = solution.getDate();
        return QuarantineStore.digest(appName,
                solution.getLevelId(),
                solution.getEncodedSolution(),
                date == null ? null : String.valueOf(date.getTime()),
                String.valueOf(solution.getEMovesCount()),
                String.valueOf(solution.getLMovesCount()),
                String.valueOf(solution.getVariantsCount()));
    }

    private static void setAside(QuarantineStore quarantine, String quarantineKey, String reason,
                                 SavedSolution solution) {
        // The export copy is built even if quarantining then fails; stored reports whether the
        // store accepted it, and only the log message depends on it.
        boolean stored = quarantine.quarantine("save", quarantineKey, reason,
                exportSavedSolution(solution), "4.64");

        Log.w(TAG, "Saved solution of level " + solution.getLevelId() + " is kept but not sent: " + reason
                + (stored ? " (set aside as " + quarantineKey + ")"
                : " (could not be set aside; examined again next round)"));
    }

    /**
     * Why a stored solution cannot be sent at all, or {@code null} if nothing is missing from it.
     */
    private static String unsendableReason(SavedSolution solution) {
        // Checks run in a fixed order and report only the first problem: a solution lacking both
        // level and date gives "no level". TextUtils.isEmpty treats null and the empty string
        // alike.
        if (TextUtils.isEmpty(solution.getLevelId())) {
            return "no level";
        }
        if (TextUtils.isEmpty(solution.getEncodedSolution())) {
            return "no construction";
        }
        // This check is what keeps prepareSavedSolutionJson from ever formatting a null date.
        if (solution.getDate() == null) {
            return "no date";
        }
        return null;
    }

}
