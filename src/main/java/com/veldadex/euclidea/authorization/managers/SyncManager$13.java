/*
 * Handles the server's reply to the progress DELETE request sent by sendProgressDelete, whose
 * token is captured in userId. On success the body is parsed and handed to
 * applyDeleteProgressResponse, but only if that token still belongs to the current user. Failures
 * and unparsable bodies are only logged.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.managers.UserManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$13 extends AsyncHttpResponseHandler {
    final SyncManager syncManager;
    final String userId;

    SyncManager$13(SyncManager syncManager, String userId) {
        this.syncManager = syncManager;
        this.userId = userId;
    }

    @Override
    public void a() {}

    @Override
    public void onRetry(int retryNo) {
        SyncManager.log("onRetry " + retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String currentUserId = UserManager.getInstance().getCurrentUser().getToken();
            // A login change while the request was in flight drops the reply.
            // reset_progress_timestamp is then not cleared, so the reset stays pending.
            if (userId.equals(currentUserId)) {
                SyncManager.log("Reset progress successful response.");
                SyncManager.applyDeleteProgressResponse(syncManager, new JSONObject(new String(responseBody)));
            } else {
                SyncManager.log("Reset progress failure. User did change. User in request: " + userId + ", user in response: " + currentUserId);
            }
        } catch (JSONException e) {
            Log.e(SyncManager.TAG, "Reset progress failure. " + e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        SyncManager.logErrorResponse("Reset progress failure. ", responseBody, error);
    }
}
