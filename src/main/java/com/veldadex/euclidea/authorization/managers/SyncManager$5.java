/*
 * Handles the reply to a progress sync request made for one user. On success the body is parsed as
 * JSON and handed to SyncManager.mergeProgress, but only while the current user's id still equals
 * the id captured at construction; otherwise the mismatch is logged. A failure whose status equals
 * SyncManager.HTTP_UNAUTHORIZED calls requestChangePassword on the owning manager, and any other
 * failure is logged through logErrorResponse.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$5 extends AsyncHttpResponseHandler {
    final SyncManager syncManager;
    /**
     * Id of the user the request was sent for, compared with the current user's id when the reply
     * arrives.
     */
    final String userId;

    SyncManager$5(SyncManager syncManager, String userId) {
        this.syncManager = syncManager;
        this.userId = userId;
    }

    @Override
    public void a() {
    }

    @Override
    public void onRetry(int retryNo) {
        SyncManager.log("onRetry " + retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            User user = UserManager.getInstance().getCurrentUser();
            String responseUserId = user.getId();
            // The response is only applied if the signed-in user is still the one who sent the request
            if (this.userId.equals(responseUserId)) {
                SyncManager.log("Sync progress. Successful response");
                // The body is decoded with the platform default charset; a malformed body throws
                // JSONException, caught below, so nothing is merged.
                JSONObject response = new JSONObject(new String(responseBody));
                SyncManager.mergeProgress(this.syncManager, response);
                return;
            }
            SyncManager.log("Sync failure. User did change. User in request: " + this.userId + ", user in response: " + responseUserId);
        } catch (JSONException e) {
            Log.e(SyncManager.TAG, "Sync progress failure. Exception: " + e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (statusCode == SyncManager.HTTP_UNAUTHORIZED) {
            this.syncManager.requestChangePassword();
        } else {
            SyncManager.logErrorResponse("", responseBody, error);
        }
    }
}
