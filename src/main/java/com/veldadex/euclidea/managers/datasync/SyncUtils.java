/*
 * Helpers shared by the sync code: a wrapper that runs one sync step inside the active-sync count
 * and an open database session, URL builders for the server API, checks on whether a user is still
 * the current one, and error logging.
 */
package com.veldadex.euclidea.managers.datasync;

import android.os.Looper;
import android.util.Log;

import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.UserData;

import java.util.Arrays;

import androidx.annotation.NonNull;

public class SyncUtils {

    private static final String TAG = SyncUtils.class.getSimpleName();

    public static void performSyncTask(@NonNull Runnable syncBlock) {
        // Incremented before the try, so the finally below always has a matching decrement, even
        // when opening the database fails.
        SyncManager.getManager().getConnector().incrementActiveSyncCount();

        try {
            prepareAsyncTask();
            syncBlock.run();
        } finally {
            // The nested finally closes the database even if the decrement or its broadcast
            // throws.
            try {
                SyncManager.getManager().getConnector().decrementActiveSyncCount();
            } finally {
                DatabaseManager.getManager().closeRealm();
            }
        }
    }

    private static void prepareAsyncTask() {
        // Looper.prepare throws on a thread that already has a looper, so the check lets a pooled
        // thread that prepared one earlier be reused.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        DatabaseManager.getManager().openRealm();
    }

    public static String appendAttemptIdToUrl(String url, String attemptId) {
        return url + "/" + attemptId;
    }

    public static String appendToHostAddress(String url) {
        return ServerConstants.HOST_ADDRESS + url;
    }

    public static String appendTokenToUrl(String url) {
        return appendTokenToUrl(url, UserManager.getManager().getCurrentUserToken());
    }

    /**
     * The token is appended as is and starts the query string: "/p" with "T" gives "/p?token=T".
     */
    public static String appendTokenToUrl(String url, String token) {
        return url + "?token=" + token;
    }

    public static String appendSavedSolutionsTimestampToUrl(String url, @NonNull UserData userData) {
        // Adds a second query parameter with "&", so url must already carry a query, such as one
        // built by appendTokenToUrl.
        return url + "&timestamp=" + userData.getTimestamp("sync_solutions_timestamp_key");
    }

    public static boolean isRequestUserCurrent(String userId) {
        if (isCurrentUser(userId)) {
            return true;
        } else {
            logIfEnabled("Request userId: " + userId + ", current userId: " + UserManager.getManager().getCurrentUserId());
            return false;
        }
    }

    public static boolean isCurrentUser(String userId) {
        // A null id never matches, even when no user is current.
        return userId != null && userId.equals(UserManager.getManager().getCurrentUserId());
    }

    public static void logError(String message, byte[] response, Throwable throwable) {
        // Message and response are joined with no separator, and the response bytes are printed as
        // a list of signed numbers, not as text.
        Log.e(TAG, message + (response != null ? "Error response: " + Arrays.toString(response) : "Error response is empty."));

        if (throwable != null) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    // Sync logging is switched off.
    public static void logIfEnabled(String message) {
    }

}
