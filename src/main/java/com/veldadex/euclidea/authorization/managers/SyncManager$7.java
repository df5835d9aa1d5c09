/*
 * Handles the reply to posting saved solutions. On success, the body is parsed as a JSON array and
 * passed with the posted solutions to processSentSolutions. This request's ids are then removed
 * from the manager's sentSolutionIds. On failure the ids are removed as well and the error is
 * logged.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handler for posting saved solutions. solutionIds are the entries this request holds in
 * sentSolutionIds.
 */
class SyncManager$7 extends AsyncHttpResponseHandler {
    final SyncManager syncManager;
    /**
     * The solutions sent in this request, passed to processSentSolutions so reply entries can be
     * matched to them.
     */
    final List savedSolutions;
    final List solutionIds;

    SyncManager$7(SyncManager syncManager, List savedSolutions, List solutionIds) {
        this.syncManager = syncManager;
        this.savedSolutions = savedSolutions;
        this.solutionIds = solutionIds;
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
        SyncManager.log("Post savedSolutions response successful.");
        try {
            // If the body is not a JSON array, the JSONException skips the removal loop below, so
            // this request's ids stay in sentSolutionIds.
            this.syncManager.processSentSolutions(new JSONArray(new String(responseBody)), this.savedSolutions);
            for (String solutionId : (List<String>) this.solutionIds) {
                if (this.syncManager.sentSolutionIds.contains(solutionId)) {
                    this.syncManager.sentSolutionIds.remove(solutionId);
                }
            }
        } catch (JSONException e) {
            Log.e(SyncManager.TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Failure removes the same ids before logging, so a failed post does not leave its
        // solutions recorded as sent.
        for (String solutionId : (List<String>) this.solutionIds) {
            if (this.syncManager.sentSolutionIds.contains(solutionId)) {
                this.syncManager.sentSolutionIds.remove(solutionId);
            }
        }
        SyncManager.logErrorResponse("Post savedSolutions failure. ", responseBody, error);
    }
}
