/*
 * Handles a pending request to reset a user's progress. showResetProgressDialog packs the user id
 * and timestamp into an intent on the main thread and sends it as a local broadcast; the request is read back
 * with ResetRequest.fromIntent. Confirming resets progress inside a database transaction started
 * through performWithoutSync, then requests a full sync; ignoring only stores the request
 * timestamp as the progress sync timestamp before syncing. Every step drops the request when its
 * user is no longer the current one.
 */
package com.veldadex.euclidea.managers.datasync;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.UserData;

public class ResetProgressUtils {
    public static void confirmResetProgress(final ResetRequest reset) {
        if (reset == null) return;
        // Checked here and again inside the transaction, because the current user can change
        // before the task runs.
        if (!SyncUtils.isCurrentUser(reset.userId)) return;

        Runnable resetTask = new Runnable() {
            @Override
            public void run() {
                DatabaseManager.updateWithinTransaction(new Runnable() {
                    @Override
                    public void run() {
                        UserData userData = UserManager.getUserDataWithId(reset.userId);
                        if (userData == null) return;

                        if (!SyncUtils.isCurrentUser(reset.userId)) return;

                        // Progress is reset first, then the sync progress timestamp takes the
                        // request's timestamp and the pending reset timestamp is cleared to 0, all
                        // in the same transaction.
                        ProgressManager.getManager().resetProgress(true, false, false);

                        userData.setTimestamp("sync_progress_timestamp_key", reset.timestamp);
                        userData.setTimestamp("reset_progress_timestamp", 0L);
                    }
                });
            }
        };

        SyncManager.getManager().performWithoutSync(resetTask);
        // The full sync is requested only after the reset task has been handed to
        // performWithoutSync.
        SyncManager.getManager().performSyncAllTask();
    }

    public static void ignoreResetProgress(final ResetRequest reset) {
        if (reset == null) return;
        // A request with timestamp 0, for example one built from an intent without a real value,
        // changes nothing.
        if (reset.timestamp == 0) return;
        if (!SyncUtils.isCurrentUser(reset.userId)) return;

        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                UserData userData = UserManager.getUserDataWithId(reset.userId);
                if (userData != null)
                    userData.setTimestamp("sync_progress_timestamp_key", reset.timestamp);
            }
        });

        SyncManager.getManager().performSyncAllTask();
    }

    public static void showResetProgressDialog(final long timestamp, final String userId) {
        // Posted to the main looper so the user check and the intent are handled on the UI thread,
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!SyncUtils.isCurrentUser(userId)) return;

            ResetRequest request = new ResetRequest(userId, timestamp);
            android.content.Intent intent = new android.content.Intent("SyncManagerRequestDeleteProgress");
            request.putInto(intent);
            LocalBroadcastManager.getInstance(EuclideaApplication
                            .getAppComponent().getContext())
                    .sendBroadcast(intent);
        });
    }

    public static final class ResetRequest {
        private static final String USER_ID = "resetUserId";
        private static final String TIMESTAMP = "resetTimestamp";

        public final String userId;
        public final long timestamp;

        public ResetRequest(String userId, long timestamp) {
            this.userId = userId;
            this.timestamp = timestamp;
        }

        /**
         * Returns null unless both extras are present; the timestamp falls back to 0 only if the
         * stored extra is not a long.
         */
        public static ResetRequest fromIntent(android.content.Intent intent) {
            if (intent == null ||
                    !intent.hasExtra(USER_ID) ||
                    !intent.hasExtra(TIMESTAMP)) return null;
            return new ResetRequest(intent.getStringExtra(USER_ID),
                intent.getLongExtra(TIMESTAMP, 0));
        }

        public boolean isCurrent() {
            return SyncUtils.isCurrentUser(userId);
        }

        public android.content.Intent putInto(android.content.Intent intent) {
            return intent.putExtra(USER_ID, userId)
                    .putExtra(TIMESTAMP, timestamp);
        }
    }
}
