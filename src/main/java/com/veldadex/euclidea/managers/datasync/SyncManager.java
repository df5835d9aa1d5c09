/*
 * Keeps a user's progress and saved solutions in step with a server, as a singleton created on
 * first use. Listeners registered in the constructor turn app events into sync tasks: the app
 * returning to the foreground, a change of current user, progress changes and newly added saved
 * solutions. A task runs only while the connector reports the app as syncable. Each request builds
 * a token-bearing URL for the user it was started for and sends it through the injected
 * SyncHttpClient. Responses go to SyncManagerDataParser, and an answer that arrives after the
 * current user has changed is dropped. Saved solutions are uploaded in parts: a save that is too
 * large is set aside in a QuarantineStore, and any other failure is deferred by a per-user
 * UploadBackoff, with the retry rescheduled on the main thread.
 */
package com.veldadex.euclidea.managers.datasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.builds.AuthBuildAdapter;
import com.veldadex.euclidea.builds.SyncBuildAdapter;
import com.veldadex.euclidea.dagger.DaggerSyncComponent;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.realm.RealmList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    static final boolean IS_SYNC_LOGGER_ENABLED = false;

    /**
     * Both injected fields are filled by the Dagger component as the first step of the
     * constructor, before any observer can start a task that uses them.
     */
    @Inject
    public SyncHttpClient syncClient;
    @Inject
    public SyncNetworkConnector connector;
    /**
     * The saved-solution upload backoff, persisted per user.
     */
    UploadBackoff saveUploadBackoff;

    /**
     * Keeps saves the server would not take set aside until they are rechecked.
     */
    QuarantineStore quarantine;

    /**
     * The save keys of the request being sent right now.
     */
    private final Set<String> inFlightSaveKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Runs deferred saved-solution upload rounds on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so scheduleSaveUpload can cancel a pending post before posting
     * again, leaving at most one round queued. The round goes back through
     * performSyncSolutionsTask, so it is dropped if sync has stopped being available by the time
     * it runs.
     */
    private final Runnable scheduledSaveUpload = new Runnable() {
        @Override
        public void run() {
            performSyncSolutionsTask();
        }
    };

    /**
     * Holds the most recent progress sync started by syncProgress(String) or
     * syncProgressForRemoval. It is volatile because it is replaced on the caller's thread and
     * read by getLastProgressSyncSucceeded from any thread.
     */
    private volatile ProgressSyncResult lastProgressSyncResult;

    private static final String TAG = SyncManager.class.getSimpleName();
    /**
     * Created lazily by getManager or initManager; both only construct the manager while this
     * field is still null.
     */
    private static SyncManager manager;

    public static final int UNAUTHORIZED_CODE = 401;

    static final int PAYLOAD_TOO_LARGE_CODE = 413;

    /**
     * Upper bound on the number of saves in one upload request. syncSavedSolutions also returns to
     * this size after it sets a single save aside.
     */
    private static final int REQUEST_SOLUTION_LIMIT = 100;

    /**
     * Both checks must pass. When a progress reset is pending, the delete-progress task runs
     * instead, and the given task is dropped for this round.
     */
    private void checkResetProgressAndPerformSyncTask(SyncTasks.SyncTask task) {
        if (isSyncable()) {
            if (checkAndResetProgressTimestampIfNeeded()) task.execute();
        }
    }

    /**
     * Returns true when the current user's reset_progress_timestamp is zero or less. Otherwise it
     * starts the delete-progress task and returns false. Example: a timestamp of 0 returns true,
     * and any positive value returns false, so the caller skips its own task.
     */
    private boolean checkAndResetProgressTimestampIfNeeded() {
        final UserManager manager = UserManager.getManager();
        long progressResetTimestamp = manager.getCurrentUserData().getTimestamp("reset_progress_timestamp");

        if (progressResetTimestamp > 0) {
            performDeleteProgressTask();
            return false;
        }

        return true;
    }

    public void performDeleteProgressTask() {
        performSyncTask(new SyncTasks.DeleteProgressTask());
    }

    private void performSyncTask(SyncTasks.SyncTask task) {
        if (isSyncable()) {
            task.execute();
        }
    }

    private void performSyncProgressTask() {
        checkResetProgressAndPerformSyncTask(new SyncTasks.SyncProgressTask());
    }

    private void performSyncSolutionsTask() {
        performSyncTask(new SyncTasks.PostSolutionsTask());
    }

    private void registerObservers() {
        // A broadcast with the action ApplicationDidComeForeground starts a full sync through
        // performSyncAllTask.
        LocalBroadcastManager.getInstance(EuclideaApplication.getAppComponent().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                performSyncAllTask();
            }
        }, new IntentFilter("ApplicationDidComeForeground"));


        // Only a change of currentUserKey triggers a sync. Other property changes on UserManager
        // are ignored.
        UserManager.getManager().addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                if ("currentUserKey".equals(propertyChangeEvent.getPropertyName())) {
                    performSyncAllTask();
                }
            }
        });

        // Skipping a level, registering a result, unlocking through a level and a purchase change
        // each start a progress sync. The other callbacks do nothing.
        ProgressManager.getManager().registerObserver(new ProgressManagerObserver() {

            @Override
            public void onProgressManagerDidSkipLevel(String levelId) {
                performSyncProgressTask();
            }

            @Override
            public void onProgressManagerDidCheckResult(LevelResult levelResult) {}

            @Override
            public void onProgressManagerCompletePack(String packId) {}

            @Override
            public void onProgressManagerDidRegisterResult(LevelResult result) {
                performSyncProgressTask();
            }

            @Override
            public void onProgressManagerUnlockNewPack(String packId) {}

            @Override
            public void onProgressManagerUnlockToolWithType(String toolType) {}

            @Override
            public void onProgressManagerDidUnlockThroughLevel(String levelId) {
                performSyncProgressTask();
            }

            @Override
            public void onProgressManagerDidUpdateUnlockPacksPurchase(boolean newValue) {
                // SyncBuildAdapter hears of the unlock only when the current user should sync and
                // sync was not manually disabled. The progress sync below runs regardless and
                // applies its own syncable and reset checks.
                if (UserManager.getManager().shouldSyncCurrentUser()
                        && !SyncManager.this.getConnector().isManuallyDisabled()) {
                    SyncBuildAdapter.onUnlockPacks();
                }
                performSyncProgressTask();
            }
        });

        // Every newly added saved solution starts an upload round, which still honours any running
        // backoff.
        SavedSolutionManager.getManager().registerObserver(new SavedSolutionManager.Observer() {
            @Override
            public void onSolutionManagerDidAddSavedSolution(SavedSolution solution) {
                performSyncSolutionsTask();
            }
        });
    }

    /**
     * Injection comes first because registerObservers, called last, can start tasks that use the
     * client and connector. The backoff is created with UploadBackoff.persistent under the name
     * SavedSolutionUploadBackoff.
     */
    private SyncManager() {
        DaggerSyncComponent.create().inject(this);
        Context context = EuclideaApplication.getAppComponent().getContext();
        saveUploadBackoff = UploadBackoff.persistent(context, "SavedSolutionUploadBackoff");
        quarantine = QuarantineStore.inFilesDir(context);
        registerObservers();
    }

    public static SyncManager getManager() {
        if (manager == null) {
            initManager();
        }

        return manager;
    }

    public static void initManager() {
        if (manager == null) {
            manager = new SyncManager();
        }
    }

    /**
     * Returns without sending when the user no longer exists locally or the preparer returns no
     * entity. In that case progressSyncResult stays unsucceeded.
     */
    private void syncProgress(final String userId, final ProgressSyncResult progressSyncResult) {
        SyncUtils.logIfEnabled("Start synchronizing progress");

        final UserData userData = UserManager.getUserDataWithId(userId);
        if (userData == null) {
            return;
        }

        StringEntity preparedProgress = SyncManagerDataPreparer.prepareProgress(userData);
        if (preparedProgress != null) {
            sendProgress(preparedProgress, userId, progressSyncResult);
        }
    }

    private void sendProgress(StringEntity preparedProgress, final String requestUserId,
                              final ProgressSyncResult progressSyncResult) {
        // The token is taken for requestUserId rather than the current user, so the request stays
        // bound to the user it was started for.
        String url = SyncUtils.appendToHostAddress(SyncUtils.appendTokenToUrl("/api/v1/sync/progress", requestUserId));

        // SyncHttpClient runs the request on the calling thread and invokes these callbacks before
        // post returns.
        getClient().post(null, url, preparedProgress, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    SyncUtils.logIfEnabled("Sync progress. Successful response");

                    // If the user changed while the request was out, the answer is discarded and
                    // succeeded stays false.
                    if (!SyncUtils.isRequestUserCurrent(requestUserId)) {
                        return;
                    }

                    JSONObject responseJson = new JSONObject(new String(response));
                    // succeeded takes whatever the parser reports for this user. A JSONException
                    // thrown before this line leaves it false.
                    progressSyncResult.succeeded = SyncManagerDataParser.parseProgressResponse(responseJson, requestUserId);
                    // Combining progress is done on the main thread. The user is checked again
                    // there because it may change between posting and running.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (SyncUtils.isCurrentUser(requestUserId)) {
                                ProgressManager.getManager().performCombinedProgressIfNeeded();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "Sync progress failure. Exception: " + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only a 401 for the still-current user is reported as an authorization error.
                // Every other failure is only logged.
                if (statusCode == UNAUTHORIZED_CODE) {
                    if (!SyncUtils.isRequestUserCurrent(requestUserId)) {
                        return;
                    }
                    AuthBuildAdapter.onUnauthorizedServerError(requestUserId);
                } else {
                    SyncUtils.logError("", errorResponse, e);
                }
            }
        });
    }

    /**
     * Sends one part and returns after the synchronous client has run its callbacks, so the
     * outcome is complete on return. A RuntimeException leaves the defaults: allSaved false,
     * status 0 and no Retry-After, which the caller treats as an ordinary failure.
     */
    private SaveRequestOutcome sendSolutionsPart(final List<SyncManagerDataPreparer.PendingSave> part,
                                                 final String requestUserId) {
        final SaveRequestOutcome outcome = new SaveRequestOutcome();
        List<String> keys = new ArrayList<>();
        for (SyncManagerDataPreparer.PendingSave save : part) {
            keys.add(save.key);
        }
        // The part's keys are put in the set that prepareSolutionsToSend receives, for as long as
        // the request lasts. The finally block removes them even when sending throws.
        inFlightSaveKeys.addAll(keys);
        try {
            String urlString = SyncUtils.appendToHostAddress(SyncUtils.appendTokenToUrl("/api/v1/sync/savedsolutions", requestUserId));
            getClient().post(null, urlString, SyncManagerDataPreparer.prepareSavedSolutions(part), "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    SyncUtils.logIfEnabled("Post saved solutions response successful.");
                    outcome.allSaved = SyncManagerDataParser.parseSavedSolutions(response, part, requestUserId);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // The status code and Retry-After delay are the only failure details
                    // syncSavedSolutions needs, to choose between halving the part and backing
                    // off.
                    outcome.statusCode = statusCode;
                    outcome.retryAfterMillis = UploadBackoff.parseRetryAfter(
                            headerValue(headers, "Retry-After"), System.currentTimeMillis());
                    SyncUtils.logError("Post saved solutions failure. Status " + statusCode + ". ", errorResponse, error);
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "Post saved solutions failure.", e);
        } finally {
            inFlightSaveKeys.removeAll(keys);
        }
        return outcome;
    }

    /**
     * Returns the value of the first header with the given name, ignoring case, or null.
     */
    private static String headerValue(Header[] headers, String name) {
        // With no headers there is no Retry-After, so parseRetryAfter receives null as the header
        // value.
        if (headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    private void sendDeleteSavedSolutions(final String url, final String sentId, final String requestUserId) {
        // On failure the id stays in the user's deleted list. A success is parsed only if the
        // request's user is still current.
        getClient().delete(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    SyncUtils.logError("Delete SavedSolutions failure. ", errorResponse, error);
                    //deletedSolutionIds not changed, solution will be resent on next sync
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    SyncUtils.logIfEnabled("Delete SavedSolutions response successful.");

                    if (!SyncUtils.isRequestUserCurrent(requestUserId)) {
                        return;
                    }

                    SyncManagerDataParser.parseDeleteSavedSolutions(sentId, response, requestUserId);
                }
            }
        );
    }

    public void sendDeleteProgress() {
        // The user id is captured before sending, so a response that arrives after a user switch
        // is ignored.
        final String requestUserId = UserManager.getManager().getCurrentUserId();
        String urlString = SyncUtils.appendToHostAddress(SyncUtils.appendTokenToUrl("/api/v1/sync/progress"));
        getClient().delete(urlString, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    SyncUtils.logIfEnabled("Reset progress successful response.");

                    if (!SyncUtils.isRequestUserCurrent(requestUserId)) {
                        return;
                    }

                    JSONObject responseJson = new JSONObject(new String(response));
                    SyncManagerDataParser.parseDeletedProgressResponse(responseJson, requestUserId);

                } catch (JSONException e) {
                    Log.e(TAG, "Reset progress failure. " + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                SyncUtils.logError("Reset progress failure. ", errorResponse, error);
                //deletedprogress not changed, deletion will be resent on next sync
            }
        });
    }

    public void syncDeletedSavedSolutions(String userId) {
        final UserData user = UserManager.getUserDataWithId(userId);

        if (user == null) {
            return;
        }

        RealmList<RealmString> deletedSavedSolutions = user.realmGet$deletedSavedSolutions();
        // An empty deleted list means there is nothing to send.
        if (deletedSavedSolutions.size() == 0) {
            return;
        }

        SyncUtils.logIfEnabled("Deleting savedSolutions.");

        // Sends one DELETE per recorded id. The loop stops as soon as the current user changes,
        // leaving the remaining ids for a later sync.
        for (final String sentId : RealmString.getValues(deletedSavedSolutions)) {
            if (!SyncUtils.isCurrentUser(userId)) {
                return;
            }
            String endPoint = SyncUtils.appendAttemptIdToUrl("/api/v1/sync/savedsolutions", sentId);
            final String requestUserId = userId;
            final String urlString = SyncUtils.appendToHostAddress(SyncUtils.appendTokenToUrl(endPoint, userId));
            sendDeleteSavedSolutions(urlString, sentId, requestUserId);
        }
    }

    public void syncProgress() {
        syncProgress(UserManager.getManager().getCurrentUserId());
    }

    public void syncSavedSolutions() {
        syncSavedSolutions(UserManager.getManager().getCurrentUserId());
    }

    public ProgressSyncResult syncProgress(String userId) {
        ProgressSyncResult progressSyncResult = new ProgressSyncResult(userId);
        // The new result becomes the last one before the request starts, so
        // getLastProgressSyncSucceeded reports false while this attempt runs.
        lastProgressSyncResult = progressSyncResult;
        syncProgress(userId, progressSyncResult);
        return progressSyncResult;
    }

    /**
     * Starts a progress sync for the current user on AsyncTask's serial executor and returns at
     * once. The returned result only becomes succeeded once the server's answer has been parsed,
     * and only while that user is still current.
     */
    public ProgressSyncResult syncProgressForRemoval() {
        final String removalUserId = UserManager.getManager().getCurrentUserId();
        final ProgressSyncResult progressSyncResult = new ProgressSyncResult(removalUserId);
        lastProgressSyncResult = progressSyncResult;

        // The active-sync count is raised before scheduling and lowered exactly once. That happens
        // in the task's finally, or in the catch below when execute itself throws, so increments
        // and decrements stay paired.
        connector.incrementActiveSyncCount();
        try {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SyncUtils.performSyncTask(() -> {
                            // The user is checked again on the executor thread because the current
                            // user may have switched while the task was queued.
                            if (SyncUtils.isCurrentUser(removalUserId)) {
                                syncProgress(removalUserId, progressSyncResult);
                            }
                        });
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Progress sync before local removal failed", e);
                    } finally {
                        connector.decrementActiveSyncCount();
                    }
                }
            });
            return progressSyncResult;
        } catch (RuntimeException e) {
            connector.decrementActiveSyncCount();
            throw e;
        }
    }

    /**
     * What one saved-solutions request came back with.
     */
    public static final class SaveRequestOutcome {

        /**
         * Set only from the parser's verdict on a successful response. It stays false after a
         * failure or an exception.
         */
        boolean allSaved;

        /** How long the server asked us to wait; zero when it said nothing. */
        long retryAfterMillis;

        /** Kept only to tell a {@code 413} apart from everything else. */
        int statusCode;

        private SaveRequestOutcome() {}
    }

    /**
     * Outcome of one progress sync for the fixed user it was created for.
     */
    public static final class ProgressSyncResult {

        private final String userId;
        /**
         * Volatile because it is written in the network callback and read on other threads.
         */
        private volatile boolean succeeded;

        private ProgressSyncResult(String userId) {
            this.userId = userId;
        }

        /**
         * True only after a successful parse and while the covered user is still current. A user
         * switch after success makes it false again.
         */
        public boolean canRemoveCurrentUser() {
            return succeeded && SyncUtils.isCurrentUser(userId);
        }

        /**
         * The id of the user this sync result covers.
         *
         * @return the user id
         */
        public String getUserId() {
            return userId;
        }
    }

    public SyncHttpClient getClient() {
        return syncClient;
    }

    public SyncNetworkConnector getConnector() {
        return connector;
    }

    /**
     * Goes through getManager, so calling it creates the singleton if it does not exist yet.
     */
    public static boolean isSyncable() {
        return getManager().getConnector().isSyncable();
    }

    public boolean getLastProgressSyncSucceeded() {
        // Reads the volatile field once, so the null check and the call see the same result.
        ProgressSyncResult progressSyncResult = lastProgressSyncResult;
        return progressSyncResult != null && progressSyncResult.canRemoveCurrentUser();
    }

    public void getSavedSolutions(final String requestUserId) {
        SyncUtils.logIfEnabled("Getting saved solutions");

        UserData userData = UserManager.getUserDataWithId(requestUserId);
        if (userData == null) {
            return;
        }

        // The URL is built for requestUserId, and a saved-solutions timestamp taken from that
        // user's data is appended to it.
        String endPoint = SyncUtils.appendSavedSolutionsTimestampToUrl(SyncUtils.appendTokenToUrl("/api/v1/sync/savedsolutions", requestUserId), userData);
        String urlString = SyncUtils.appendToHostAddress(endPoint);
        getClient().get(null, urlString, null, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                SyncUtils.logIfEnabled("Get savedSolutions response successful.");

                if (!SyncUtils.isRequestUserCurrent(requestUserId)) {
                    return;
                }

                SyncManagerDataParser.parseSavedSolutionsGetResponse(response, requestUserId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                SyncUtils.logError("Get SavedSolutions failure. ", errorResponse, error);
                //savedsolutions not changed, load will be resent on next sync
            }
        });
    }

    public void onUnlockHints() {
        // Uses the same gate as the unlock-packs purchase callback.
        if (UserManager.getManager().shouldSyncCurrentUser() && !this.getConnector().isManuallyDisabled()) {
            SyncBuildAdapter.onUnlockHints();
        }
    }

    public void performDeleteSavedSolutions() {
        performSyncTask(new SyncTasks.DeleteAllSolutionsTask());
    }

    public void performSyncAllTask() {
        checkResetProgressAndPerformSyncTask(new SyncTasks.SyncAllTask());
    }

    /**
     * Runs {@code mutation} with the sync connector disabled.
     *
     * @param mutation the local edit to run
     */
    public void performWithoutSync(Runnable mutation) {
        connector.disableConnector();
        mutation.run();
        connector.enableConnector();
    }

    /**
     * Like {@link #performWithoutSync}, but immediately after {@code mutation} it
     * starts a full sync.
     *
     * @param mutation the local edit to run
     */
    public void performThenSync(Runnable mutation) {
        performWithoutSync(mutation);
        // The full sync starts only after performWithoutSync has re-enabled the connector.
        performSyncAllTask();
    }

    public void sendDeleteSavedSolutions(String url, String sentId) {
        sendDeleteSavedSolutions(url, sentId, UserManager.getManager().getCurrentUserId());
    }

    /**
     * Pushes pending saved solutions in parts of at most {@link #REQUEST_SOLUTION_LIMIT}.
     *
     * A part the server rejects as too large is halved; a single save too large on
     * its own is set aside, see {@link QuarantineStore}. Any other failure defers
     * the whole round, see {@link UploadBackoff}.
     */
    public void syncSavedSolutions(final String userId) {
        final UserData user = UserManager.getUserDataWithId(userId);
        // A missing user ends the round with the backoff left unchanged.
        if (user == null) {
            return;
        }

        long wait = saveUploadBackoff.remainingWait(userId);
        // While a backoff is running, the round is rescheduled for the remaining wait and nothing
        // is sent.
        if (wait > 0) {
            scheduleSaveUpload(wait);
            return;
        }

        // The preparer receives the in-flight keys and the quarantine along with the user, so it
        // can take both into account when picking what to send.
        List<SyncManagerDataPreparer.PendingSave> pending = SyncManagerDataPreparer.prepareSolutionsToSend(
                user, userId, inFlightSaveKeys, quarantine);
        int sent = 0;
        int maxPerRequest = REQUEST_SOLUTION_LIMIT;

        // Worked example: 250 pending saves with the limit of 100 are sent as [0,100), [100,200)
        // and [200,250). sent only moves past a part once that part is settled.
        while (sent < pending.size()) {
            // A user switch ends the round without recording either a success or a failure in the
            // backoff.
            if (!SyncUtils.isCurrentUser(userId)) {
                return;
            }

            List<SyncManagerDataPreparer.PendingSave> part = pending.subList(sent,
                    Math.min(pending.size(), sent + maxPerRequest));

            SaveRequestOutcome outcome = sendSolutionsPart(part, userId);
            if (outcome.allSaved) {
                // Every save in a fully saved part is dropped from the quarantine's "save" records
                // before moving on.
                for (SyncManagerDataPreparer.PendingSave save : part) {
                    quarantine.forgetDelivered("save", save.quarantineKey);
                }
                sent += part.size();
                continue;
            }

            // A 413 that carries a Retry-After does not enter this branch and goes to the backoff
            // path below.
            if (outcome.statusCode == PAYLOAD_TOO_LARGE_CODE && outcome.retryAfterMillis == 0) {
                // Too large without a Retry-After: halve the part until a single
                // save is left, then set that one aside.
                if (part.size() > 1) {
                    // The same start is retried with a smaller part. Example: a rejected part of
                    // 100 shrinks to 50, 25, 12, 6, 3 and then 1, since 3 / 2 is 1.
                    maxPerRequest = part.size() / 2;
                    continue;
                }

                SyncManagerDataPreparer.PendingSave save = part.get(0);
                boolean quarantined = quarantine.setAsideUntilRecheck("save", save.quarantineKey,
                        "the server answered 413 to a request holding only this save", save.json, "4.64");

                // It is not marked delivered.
                Log.w(TAG, "Saved solution of level " + save.levelId
                        + " is too large for the server; kept"
                        + (quarantined ? " and set aside for a recheck as " + save.quarantineKey
                                : ", not set aside, examined again next round"));

                // The oversized save is skipped for the rest of this round whether or not it was
                // set aside, and later parts go back to the full size.
                sent++;
                maxPerRequest = REQUEST_SOLUTION_LIMIT;
                continue;
            }

            // Any other failure defers the whole round; only a success resets the backoff.
            scheduleSaveUpload(saveUploadBackoff.recordFailure(userId, outcome.retryAfterMillis));
            return;
        }

        // Reached only when every part was settled, including when nothing was pending at all.
        saveUploadBackoff.recordSuccess(userId);
    }

    /**
     * Schedules a saved-solution upload round on the main thread after
     * {@code delayMillis}, replacing any round already scheduled.
     */
    private void scheduleSaveUpload(long delayMillis) {
        // Removing the pending round first leaves only one queued round, so a new delay replaces
        // the old one instead of adding to it.
        mainHandler.removeCallbacks(scheduledSaveUpload);
        mainHandler.postDelayed(scheduledSaveUpload, delayMillis);
    }
}
