/*
 * Handles the reply to fetching saved solutions. A successful body is parsed as a JSON object and
 * handed to SyncManager.mergeSavedSolutions, and failures are only logged through logErrorResponse
 * with a fixed prefix.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$9 extends AsyncHttpResponseHandler {
    final SyncManager syncManager;

    @Override
    public void a() {
    }

    SyncManager$9(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onRetry(int retryNo) {
        SyncManager.log("onRetry " + retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        SyncManager.log("Get savedSolutions response successful.");
        try {
            // A parse error is only logged, and the reply is dropped without reaching
            // mergeSavedSolutions.
            this.syncManager.mergeSavedSolutions(new JSONObject(new String(responseBody)));
        } catch (JSONException e) {
            // The exception itself is not passed to Log.e, so only its message is logged, without
            // a stack trace.
            Log.e(SyncManager.TAG, "Get SavedSolutions parse error. " + e.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The status code is not examined, so an unauthorized reply is logged like any other
        // failure.
        SyncManager.logErrorResponse("Get SavedSolutions failure. ", responseBody, error);
    }
}
