/*
 * Handles the server's reply to a saved-solution DELETE from deleteSavedSolution, for one solution
 * or, when solutionId is null, for all of them. A reply is applied only if the id captured for the
 * request still equals the current user's token. For a single solution the body must echo the same
 * id before the local deleted-id list is changed inside a transaction. For delete-all the body is
 * not read. Mismatches, failures and bad JSON are logged and change nothing.
 */
package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.models.UserData;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

class SyncManager$15 extends AsyncHttpResponseHandler {
    final SyncManager syncManager;
    final String userId;
    final String solutionId;

    SyncManager$15(SyncManager syncManager, String userId, String solutionId) {
        this.syncManager = syncManager;
        this.userId = userId;
        this.solutionId = solutionId;
    }

    @Override
    public void a() {}

    @Override
    public void onRetry(int retryNo) {
        SyncManager.log("onRetry " + retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        User user = UserManager.getInstance().getCurrentUser();
        final UserData userData = UserManager.getInstance().getUserData();
        SyncManager.log("Delete SavedSolutions response successful.");
        try {
            String currentUserId = user.getToken();
            if (!currentUserId.equals(userId)) {
                SyncManager.log("Delete SavedSolutions Error. Request userId: " + userId + ", current userId: " + currentUserId);
            } else if (solutionId == null) {
                DatabaseManager.executeTransaction(new SyncManager$15$1(this, userData));
                SyncManager.log("All SavedSolutions deleted.");
            } else {
                JSONObject response = new JSONObject(new String(responseBody));
                // A body without an id throws JSONException. That is caught below, and the local
                // list is left unchanged.
                final String vId = response.getString("id");
                if (vId.equals(solutionId)) {
                    DatabaseManager.executeTransaction(new SyncManager$15$2(this, userData, vId));
                } else {
                    SyncManager.log("Delete SavedSolution response failed. Sent id: " + solutionId + ", received id: " + vId);
                }
            }
        } catch (JSONException e) {
            Log.e(SyncManager.TAG, "Delete SavedSolutions response error. " + e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        SyncManager.logErrorResponse("Delete SavedSolutions failure. ", responseBody, error);
    }
}
