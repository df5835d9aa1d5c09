/*
 * Keeps a user's level progress and saved solutions in step with a remote sync service. A single
 * shared instance is created by init, and it listens for foreground broadcasts, user changes,
 * progress events and newly saved solutions, each of which can start work. Work runs in AsyncTasks
 * whose steps pass through runWithSync. That method counts active syncs and opens and closes the
 * Realm around each step. Requests carry the current user's token, and the numbered callback
 * classes check it again when replies arrive. canSync gates the entry points, and a pending
 * progress reset is sent before any other sync.
 */
package com.veldadex.euclidea.authorization.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.veldadex.euclidea.authorization.utils.ConnectivityChecker;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
    static final String TAG = "SyncManager";
    /**
     * While this is false, log() writes nothing; only the direct Log.e and Log.d calls reach the
     * log.
     */
    private static final boolean DEBUG = false;
    static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    static final int HTTP_UNAUTHORIZED = 401;
    /**
     * Largest number of solutions per POST in sendSolutions.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Set once by init; getInstance throws until then.
     */
    private static SyncManager instance;
    private Context context;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Encoded solution strings already put into a request during this process. postUnsentSolutions
     * skips any solution found here, so it matches by content, not id. Strings are added when a
     * batch is built, before any reply.
     */
    List sentSolutionIds = new ArrayList();
    /**
     * Number of runWithSync steps in progress; isSyncing reports whether it is above zero.
     */
    private AtomicInteger activeSyncCount = new AtomicInteger(0);
    /**
     * While true, canSync returns false, so no new sync starts; resetProgress holds it during the
     * local clear.
     */
    private AtomicBoolean syncBlocked = new AtomicBoolean(false);
    /**
     * Server timestamp kept by scheduleProgressDelete until StoreTimestampAndClearReset or
     * StoreProgressTimestamp writes it into user data. A value of 0 makes saveProgressTimestamp do
     * nothing.
     */
    long progressTimestamp;

    private SyncManager(final Context context) {
        this.context = context;
        // Wiring happens here, so the instance starts listening as soon as init creates it.
        registerListeners();
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return instance;
    }

    // Entry points for the callback and task classes.
    static HashMap parseProgress(SyncManager manager, JSONArray array) {
        return manager.parseProgress(array);
    }

    static void scheduleProgressDelete(SyncManager manager, long timestamp) {
        manager.scheduleProgressDelete(timestamp);
    }

    static void runWithSync(SyncManager manager, Runnable runnable) {
        manager.runWithSync(runnable);
    }

    static void mergeProgress(SyncManager manager, JSONObject object) {
        manager.mergeProgress(object);
    }

    static void applyDeleteProgressResponse(SyncManager manager, JSONObject object) {
        manager.applyDeleteProgressResponse(object);
    }

    /**
     * Turns server level results into a map from level id to a new LevelResult. Entries for levels
     * LevelManager does not return are dropped. A malformed entry is logged and skipped without
     * stopping the loop. A later entry with the same level id replaces an earlier one.
     */
    private HashMap parseProgress(JSONArray results) {
        HashMap progress = new HashMap();
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject result = results.getJSONObject(i);
                String levelId = result.getString("level_id");
                int lMoves = result.getInt("l_moves");
                int eMoves = result.getInt("e_moves");
                int vCount = result.getInt("v_count");
                Level level = LevelManager.getInstance().getLevel(levelId);

                if (level != null) {
                    LevelResult levelResult = new LevelResult();
                    levelResult.setLevelId(levelId);
                    // The date is the local time of parsing, not a date from the reply.
                    levelResult.setDate(new Date());
                    levelResult.setEMoves(eMoves);
                    levelResult.setLMoves(lMoves);
                    levelResult.setVCount(vCount);
                    // The rating is worked out locally from the three counts.
                    levelResult.setRating(level.getRating(eMoves, lMoves, vCount));
                    // The reply carries no solution text, so an empty string is stored.
                    levelResult.setSolution("");
                    progress.put(levelId, levelResult);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
            }
        }
        return progress;
    }

    @NonNull
    private JSONObject buildProgressJson(final UserData userData) throws JSONException {
        JSONObject progressJson = new JSONObject();
        Progress progress = userData.getProgress();

        progressJson.accumulate("app", "Geom");
        progressJson.accumulate("timestamp", userData.getLong("sync_progress_timestamp_key"));

        JSONArray results = new JSONArray();
        for (LevelResult levelResult : progress.getLevelResults()) {
            JSONObject json = new JSONObject();
            json.accumulate("level_id", levelResult.getLevelId());
            json.accumulate("date", Utils.DATE_FORMAT.format(levelResult.getDate()));
            json.accumulate("e_moves", levelResult.getEMoves());
            json.accumulate("l_moves", levelResult.getLMoves());
            json.accumulate("v_count", levelResult.getVCount());
            results.put(json);
        }
        // With no results the value is null, and accumulate then leaves level_results out of the
        // body.
        progressJson.accumulate("level_results", (results.length() <= 0) ? null : results);
        // Unlocked, played and skipped levels go out as arrays of distinct ids taken from sets.
        progressJson.accumulate("unlocked_levels", new JSONArray(RealmString.toStringSet(progress.getUnlockedLevels())));
        progressJson.accumulate("played_levels", new JSONArray(RealmString.toStringSet(progress.getPlayedLevels())));
        progressJson.accumulate("skipped_levels", new JSONArray(RealmString.toStringSet(progress.getSkippedLevels())));

        return progressJson;
    }

    private void scheduleProgressDelete(long timestamp) {
        // Kept until resetProgress or saveProgressTimestamp writes it into user data.
        this.progressTimestamp = timestamp;
        LocalBroadcastManager.getInstance(context).a(new Intent("SyncManagerRequestDeleteProgress"));
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with another
     * Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SyncManager(context);
        }
    }

    private void sendProgress(StringEntity entity) {
        // The token read now travels with SyncManager$5, which handles this request's reply.
        final String userId = UserManager.getInstance().getToken();
        String url = buildUrl(authorizedUrl("/api/v1/sync/progress"));
        Context context = null;
        getClient().post(context, url, entity, "application/json", new SyncManager$5(this, userId));
    }

    final void requestChangePassword() {
        LocalBroadcastManager.getInstance(context).a(new Intent("SyncManagerRequestChangePassword"));
    }

    /**
     * Posts solutions in batches of BATCH_SIZE, one request per batch. Each request gets its own
     * SyncManager$7 holding that batch's sublist.
     */
    private void sendSolutions(final List savedSolutions) {
        List solutionsGuids = new ArrayList();

        // For example, 250 solutions give ceil(2.5) = 3 batches. An empty list gives 0, and
        // nothing is sent.
        int batchCount = (int) Math.ceil(savedSolutions.size() / (double) BATCH_SIZE);
        for (int i = 0; i < batchCount; i++) {
            // The end index is capped at the list size: the third batch of 250 covers indices 200
            // to 250.
            int size = Math.min(savedSolutions.size(), (i + 1) * BATCH_SIZE);
            JSONArray json = new JSONArray();
            List solutions = savedSolutions.subList(i * BATCH_SIZE, size);

            try {
                for (Object savedSolutionObj : solutions) {
                    SavedSolution savedSolution = (SavedSolution) savedSolutionObj;
                    JSONObject obj = new JSONObject();
                    String encodedSolution = savedSolution.getEncodedSolution();

                    obj.accumulate("level_id", savedSolution.getLevelId());
                    obj.accumulate("date", Utils.DATE_FORMAT.format(savedSolution.getDate()));
                    obj.accumulate("e_moves", savedSolution.getEMoves());
                    obj.accumulate("l_moves", savedSolution.getLMoves());
                    obj.accumulate("v_count", savedSolution.getVCount());
                    obj.accumulate("encoded_solution", encodedSolution);

                    json.put(obj);
                    solutionsGuids.add(encodedSolution);
                    // Recorded while the batch is built, before the request is sent.
                    this.sentSolutionIds.add(encodedSolution);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Post savedSolutions failure. JSON response: " + e, e);
            }

            String url = buildUrl(authorizedUrl("/api/v1/sync/savedsolutions"));
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            getClient().post(null, url, entity, "application/json", new SyncManager$7(this, solutions, solutionsGuids));
        }
    }

    /**
     * Applies a batch reply inside a transaction through SyncManager$8. A count mismatch is only
     * logged and does not stop the update.
     */
    final void processSentSolutions(JSONArray json, List savedSolutions) {
        if (json.length() != savedSolutions.size()) {
            log("Solutions sent and received counts are different");
        }
        DatabaseManager.executeTransaction(new SyncManager$8(this, json, savedSolutions));
    }

    /**
     * Collects every saved solution whose encoded string is not in sentSolutionIds and passes them
     * to sendSolutions. Nothing happens when canSync fails or there is no user data.
     */
    final void postUnsentSolutions() {
        if (canSync()) {
            if (UserManager.getInstance().getUserData() == null) {
                return;
            }

            RealmResults savedSolutions = SavedSolutionManager.getInstance().getSavedSolutions();
            if (savedSolutions.size() == 0) {
                log("No savedSolutions to post.");
                return;
            }

            log("Posting savedSolutions.");

            List unsentSolutions = new ArrayList();
            for (Object savedSolutionObj : savedSolutions) {
                SavedSolution savedSolution = (SavedSolution) savedSolutionObj;
                String guid = savedSolution.getEncodedSolution();

                // contains scans the whole list, so each check grows with the number of solutions
                // already sent.
                if (!this.sentSolutionIds.contains(guid)) {
                    unsentSolutions.add(savedSolution);
                }
            }
            sendSolutions(unsentSolutions);
        }
    }

    private void mergeProgress(final JSONObject response) {
        // The log line runs once executeTransaction returns, whatever SyncManager$6 did.
        DatabaseManager.executeTransaction(new SyncManager$6(this, response));
        log("Progress data united successfully.");
    }

    /**
     * Puts the service host in front of a path that already carries its query string.
     */
    static String buildUrl(String uri) {
        return "https://www.geometry-sync.example" + uri;
    }

    private static String joinPath(String url, String appendix) {
        // For example, "/api/v1/sync/savedsolutions" and id X give
        // "/api/v1/sync/savedsolutions/X".
        return url + "/" + appendix;
    }

    static String buildTokenUrl(String url, String token) {
        // The token is appended as given, with no encoding: "/api/v1/sync/progress" and T give
        // "/api/v1/sync/progress?token=T".
        return url + "?token=" + token;
    }

    private static String authorizedUrl(String url) {
        // Reads the current user's token each time it is called.
        return buildTokenUrl(url, UserManager.getInstance().getToken());
    }

    /**
     * Requires user data. Produces e.g. "...?token=T&timestamp=<stored value>".
     */
    private static String appendSolutionsTimestamp(String url) {
        long timestamp = UserManager.getInstance().getUserData().getLong("sync_solutions_timestamp_key");
        return url + "&timestamp=" + timestamp;
    }

    static void logErrorResponse(String message, byte[] responseBody, Throwable error) {
        // The body bytes are logged as a list of numbers through Arrays.toString, not decoded as
        // text.
        Log.e(TAG, message.concat(
                responseBody != null ? "Error response: ".concat(Arrays.toString(responseBody)) :
                        "Error response is empty."));
        // A null error adds no stack trace.
        if (error != null) {
            Log.e(TAG, error.getMessage(), error);
        }
    }

    /**
     * Starts only the progress upload. When a reset is pending, noResetPending sends the remote
     * delete instead, and the upload is not started.
     */
    final void syncProgressIfAllowed() {
        if (!canSync()) {
            return;
        }

        if (!noResetPending()) {
            return;
        }

        SyncProgressTask syncProgressTask = new SyncProgressTask();
        syncProgressTask.execute();
    }

    /**
     * This check has a side effect. A positive reset_progress_timestamp starts deleteProgress and
     * returns false. Callers hold off until applyDeleteProgressResponse clears the value and
     * queues syncAll.
     */
    private boolean noResetPending() {
        UserData userData = UserManager.getInstance().getUserData();
        long resetProgressTimestamp = (long) userData.getLong("reset_progress_timestamp");

        if (resetProgressTimestamp > 0) {
            deleteProgress();
            return false;
        }
        return true;
    }

    /**
     * Foreground broadcasts and a change of the currentUserKey property start syncAll. Progress
     * events go through SyncManager$3. Each added solution starts a post of all unsent solutions.
     */
    private void registerListeners() {
        LocalBroadcastManager.getInstance(context).registerReceiver(new ForegroundReceiver(this),
                new IntentFilter("ApplicationDidComeForeground")
        );

        UserManager.getInstance().addPropertyChangeListener(new CurrentUserListener(this));
        ProgressManager.getInstance().addObserver(new SyncManager$3(this));
        SavedSolutionManager.getInstance().addObserver(new SavedSolutionObserver(this));
    }

    private AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Checked again by each step, not only when a task is scheduled, so a change between
     * scheduling and running is seen.
     */
    final boolean canSync() {
        return ConnectivityChecker.isOnline(context)
                && UserManager.getInstance().isLoggedIn()
                && !this.syncBlocked.get();
    }

    /**
     * Reads user data on the calling thread. If building the JSON or the entity fails, the error
     * is logged and nothing is sent.
     */
    final void postProgress() {
        if (!canSync()) {
            return;
        }
        log("Start synchronizing progress");
        try {
            UserData userData = UserManager.getInstance().getUserData();
            JSONObject progressJson = buildProgressJson(userData);
            String json = progressJson.toString();
            StringEntity entity = new StringEntity(json);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            sendProgress(entity);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "Prepare progress error. " + e.getMessage(), e);
        }
    }

    /**
     * Sends one DELETE per id in the user's deleted-solution list. There is no canSync check here;
     * SyncAllSteps calls it after syncAll has passed canSync.
     */
    final void sendDeletions() {
        UserData userData = UserManager.getInstance().getUserData();
        if (userData == null) {
            return;
        }
        RealmList savedSolutionList = userData.getDeletedSolutionIds();
        if (savedSolutionList.size() == 0) {
            return;
        }

        log("Deleting savedSolutions.");

        // Turning the list into a set drops duplicate ids, so each id gets a single request.
        HashSet solutionsToDelete = RealmString.toStringSet(savedSolutionList);
        for (Object object : solutionsToDelete) {
            String id = (String) object;
            // Read for each request and handed to SyncManager$15, which ignores the reply if this
            // token no longer matches the current user.
            final String token = UserManager.getInstance().getToken();
            String url = authorizedUrl(joinPath("/api/v1/sync/savedsolutions", id));
            final String fullUrl = buildUrl(url);
            deleteSavedSolution(fullUrl, id, token);
        }
    }

    /**
     * Asks for saved-solution changes, sending the stored timestamp; the URL ends up as
     * "/api/v1/sync/savedsolutions?token=T&timestamp=N". SyncManager$9 receives the reply.
     */
    final void fetchSavedSolutions() {
        if (!canSync()) {
            return;
        }

        SyncManager.log("Getting savedSolutions");

        String url = authorizedUrl("/api/v1/sync/savedsolutions");
        url = appendSolutionsTimestamp(url);
        final String fullUrl = buildUrl(url);

        getClient().get(null, fullUrl, null, "application/json", new SyncManager$9(this));
    }

    /**
     * SyncManager$10 does the user check, the merge and the timestamp update, all inside this one
     * transaction.
     */
    final void mergeSavedSolutions(final JSONObject response) {
        DatabaseManager.executeTransaction(new SyncManager$10(this, response));
    }

    final void sendProgressDelete() {
        // The token also serves as the user id that SyncManager$13 compares with the current user
        // when the reply arrives.
        final String userId = UserManager.getInstance().getToken();
        String urnWithToken = buildTokenUrl("/api/v1/sync/progress", userId);
        String url = buildUrl(urnWithToken);

        getClient().delete(url, null, new SyncManager$13(this, userId));
    }

    /**
     * Stores the server's timestamp as the new progress base and clears the pending reset. It then
     * posts syncAll to the main looper so the sync that noResetPending held back can run.
     */
    private void applyDeleteProgressResponse(final JSONObject jsonObject) {
        try {
            final long timestamp = jsonObject.getLong("timestamp");
            log("Delete response timestamp: " + timestamp);

            UserData userData = UserManager.getInstance().getUserData();
            userData.setLong("sync_progress_timestamp_key", timestamp);
            // Setting 0 is what lets noResetPending return true again.
            userData.setLong("reset_progress_timestamp", 0L);

            // syncAll executes an AsyncTask, which Android expects on the main thread, so the call
            // is posted through a main-looper Handler.
            new Handler(Looper.getMainLooper()).post(new SyncAllRunnable(this));
        } catch (JSONException e) {
            Log.e(TAG, "Sync progress failure. JSON response: " + e.getMessage(), e);
        }
    }

    final void deleteSavedSolution(final String url, final String solutionId, final String userId) {
        // A null solutionId means all solutions, as SyncManager$15 treats it.
        getClient().delete(url, null, new SyncManager$15(this, userId, solutionId));
    }

    private void incrementSyncCount() {
        // getAndIncrement returns the old value, so only a change from 0 to 1 builds the
        // SyncManagerDidStartSync Intent.
        int activeCount = this.activeSyncCount.getAndIncrement();
        if (activeCount == 0) {
            LocalBroadcastManager.getInstance(context).a(new Intent("SyncManagerDidStartSync"));
        }
        log("activeSyncCount: " + activeSyncCount);
    }

    private void decrementSyncCount() {
        // decrementAndGet returns the new value, so only a change from 1 to 0 builds the
        // SyncManagerDidFinishSync Intent.
        int activeCount = this.activeSyncCount.decrementAndGet();
        if (activeCount == 0) {
            LocalBroadcastManager.getInstance(context).a(new Intent("SyncManagerDidFinishSync"));
        }
        log("activeSyncCount: " + activeSyncCount);
    }

    private void beginSync() {
        this.incrementSyncCount();
        // Looper.prepare throws on a thread that already has a looper, so it is called only on
        // threads that lack one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Opens the Realm through DatabaseManager for this task thread; endSync closes it.
        DatabaseManager.getInstance().getRealm();
    }

    private void endSync() {
        this.decrementSyncCount();
        DatabaseManager.getInstance().closeRealm();
    }

    /**
     * Brackets a step with the count and the Realm open and close. The HTTP calls inside return
     * before their replies arrive, so the count covers sending, not the replies. There is no
     * finally block, so endSync runs only when the task returns normally.
     */
    private void runWithSync(@NonNull Runnable task) {
        this.beginSync();
        task.run();
        this.endSync();
    }

    public void setSyncBlocked(boolean value) {
        // Affects only canSync checks made after the call; steps already running carry on.
        this.syncBlocked.set(value);
    }

    /**
     * After the same gate as syncProgressIfAllowed, SyncAllSteps runs in order: post progress,
     * fetch solutions, post unsent solutions, send deletions.
     */
    public void syncAll() {
        if (!canSync()) {
            return;
        }
        if (!noResetPending()) {
            return;
        }

        SyncAllTask syncAllTask = new SyncAllTask();
        syncAllTask.execute();
    }

    public void resetProgress() {
        final UserData userData = UserManager.getInstance().getUserData();
        // While this is set, any sync asked for during the clear fails canSync, including a
        // progress upload that SyncManager$3 starts on a progress event.
        this.syncBlocked.set(true);

        ProgressManager.getInstance().clearProgress(true, false, false);
        // Writes progressTimestamp as the progress base and sets reset_progress_timestamp to 0, so
        // syncAll below is not held back by a pending reset.
        DatabaseManager.executeTransaction(new StoreTimestampAndClearReset(this, userData));

        this.syncBlocked.set(false);

        this.syncAll();
        return;
    }

    /**
     * Does nothing while progressTimestamp is 0. Otherwise it writes that value as the progress
     * base and runs syncAll, leaving reset_progress_timestamp as it is.
     */
    public void saveProgressTimestamp() {
        if (progressTimestamp == 0L) {
            return;
        }
        final UserData currentUser = UserManager.getInstance().getUserData();
        DatabaseManager.executeTransaction(new StoreProgressTimestamp(this, currentUser));
        syncAll();
    }

    public void deleteProgress() {
        // When canSync fails, the request is dropped, not queued; noResetPending will call this
        // again on the next sync attempt while the reset is pending.
        if (!canSync()) {
            return;
        }

        DeleteProgressTask deleteProgressTask = new DeleteProgressTask();
        deleteProgressTask.execute();
    }

    public void deleteAllSolutions() {
        // Returns silently when canSync fails; nothing is queued for later.
        if (!canSync()) {
            return;
        }

        DeleteAllSolutionsTask deleteAllSolutionsTask = new DeleteAllSolutionsTask();
        deleteAllSolutionsTask.execute();
    }

    public boolean isSyncing() {
        return activeSyncCount.get() > 0;
    }

    static class ForegroundReceiver extends BroadcastReceiver {
        final SyncManager syncManager;

        ForegroundReceiver(SyncManager syncManager) {
            super();
            this.syncManager = syncManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            syncManager.syncAll();
        }
    }

    static class CurrentUserListener implements PropertyChangeListener {
        final SyncManager syncManager;

        CurrentUserListener(SyncManager syncManager) {
            this.syncManager = syncManager;
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Changes to other UserManager properties do not start a sync.
            if ("currentUserKey".equals(event.getPropertyName())) {
                syncManager.syncAll();
            }
        }
    }

    static class SavedSolutionObserver implements SavedSolutionManager.Observer {
        final SyncManager syncManager;

        SavedSolutionObserver(SyncManager syncManager) {
            this.syncManager = syncManager;
        }

        @Override
        public void onSolutionManagerDidAddSavedSolution(SavedSolution savedSolution) {
            // The task posts every unsent solution, not only the one just added.
            if (this.syncManager.canSync()) {
                new PostSolutionsTask().execute(new Void[0]);
            }
        }
    }

    /**
     * Transaction body used by resetProgress. It reads progressTimestamp when it runs, not when it
     * is created.
     */
    static class StoreTimestampAndClearReset implements Runnable {
        final SyncManager syncManager;
        final UserData userData;

        StoreTimestampAndClearReset(SyncManager syncManager, UserData userData) {
            this.syncManager = syncManager;
            this.userData = userData;
        }

        @Override
        public void run() {
            this.userData.setLong("sync_progress_timestamp_key", syncManager.progressTimestamp);
            this.userData.setLong("reset_progress_timestamp", 0L);
        }
    }

    /**
     * Transaction body used by saveProgressTimestamp. It changes only the progress timestamp.
     */
    static class StoreProgressTimestamp implements Runnable {
        final SyncManager syncManager;
        final UserData userData;

        StoreProgressTimestamp(SyncManager syncManager, UserData userData) {
            this.syncManager = syncManager;
            this.userData = userData;
        }

        @Override
        public void run() {
            this.userData.setLong("sync_progress_timestamp_key", syncManager.progressTimestamp);
        }
    }

    static class SyncAllRunnable implements Runnable {
        final SyncManager syncManager;

        SyncAllRunnable(SyncManager syncManager) {
            this.syncManager = syncManager;
        }

        @Override
        public void run() {
            syncManager.syncAll();
        }
    }

    /**
     * Background task that runs the full sync through runWithSync.
     */
    static class SyncAllTask extends AsyncTask<Void, Void, Void> {
        SyncAllTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncManager.runWithSync(SyncManager.getInstance(), new SyncAllSteps(this));
            return null;
        }
    }

    static class SyncAllSteps implements Runnable {
        final SyncAllTask task;

        SyncAllSteps(SyncAllTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // With no user data on this thread the whole run is skipped, including the later
            // steps.
            if (UserManager.getInstance().getUserData() == null) {
                Log.d(SyncManager.TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
                return;
            }
            // postProgress, fetchSavedSolutions and postUnsentSolutions each check canSync again.
            // sendDeletions checks only that user data exists.
            SyncManager.getInstance().postProgress();
            SyncManager.getInstance().fetchSavedSolutions();
            SyncManager.getInstance().postUnsentSolutions();
            SyncManager.getInstance().sendDeletions();
        }
    }

    /**
     * Background task that runs progress sync alone through runWithSync.
     */
    static class SyncProgressTask extends AsyncTask<Void, Void, Void> {
        SyncProgressTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncManager.runWithSync(SyncManager.getInstance(), new SyncProgressStep(this));
            return null;
        }
    }

    static class SyncProgressStep implements Runnable {
        final SyncProgressTask task;

        SyncProgressStep(SyncProgressTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            SyncManager.getInstance().postProgress();
        }
    }

    /**
     * Background task that runs remote progress deletion through runWithSync.
     */
    static class DeleteProgressTask extends AsyncTask<Void, Void, Void> {
        DeleteProgressTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncManager.runWithSync(SyncManager.getInstance(), new DeleteProgressStep(this));
            return null;
        }
    }

    static class DeleteProgressStep implements Runnable {
        final DeleteProgressTask task;

        DeleteProgressStep(DeleteProgressTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            SyncManager.getInstance().sendProgressDelete();
        }
    }

    /**
     * Background task that runs the solution upload through runWithSync.
     */
    static class PostSolutionsTask extends AsyncTask<Void, Void, Void> {
        PostSolutionsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncManager.runWithSync(SyncManager.getInstance(), new PostSolutionsStep(this));
            return null;
        }
    }

    static class PostSolutionsStep implements Runnable {
        final PostSolutionsTask task;

        PostSolutionsStep(PostSolutionsTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            SyncManager.getInstance().postUnsentSolutions();
        }
    }

    /**
     * Background task that runs the saved-solutions request through runWithSync.
     */
    static class DeleteAllSolutionsTask extends AsyncTask<Void, Void, Void> {
        DeleteAllSolutionsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncManager.runWithSync(SyncManager.getInstance(), new DeleteAllSolutionsStep(this));
            return null;
        }
    }

    static class DeleteAllSolutionsStep implements Runnable {
        final DeleteAllSolutionsTask task;

        DeleteAllSolutionsStep(DeleteAllSolutionsTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (UserManager.getInstance().getUserData() == null) {
                Log.d(SyncManager.TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
                return;
            }
            User user = UserManager.getInstance().getCurrentUser();
            // Passing a null solutionId makes SyncManager$15 treat the reply as delete-all. The
            // user id is both the last path segment and the id compared when the reply arrives.
            SyncManager.getInstance().deleteSavedSolution(SyncManager.authorizedUrl(SyncManager.joinPath("/api/v1/sync/savedsolutions", user.getId())), null, user.getId());
        }
    }
}
