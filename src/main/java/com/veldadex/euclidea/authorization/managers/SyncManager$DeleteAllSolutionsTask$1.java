package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;

class SyncManager$DeleteAllSolutionsTask$1 implements Runnable {
    final SyncManager$DeleteAllSolutionsTask task;

    SyncManager$DeleteAllSolutionsTask$1(SyncManager$DeleteAllSolutionsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Without user data on this thread the request is not built, and nothing is sent.
        if (UserManager.getInstance().getUserData() == null) {
            Log.d(SyncManager.TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
            return;
        }
        User user = UserManager.getInstance().getCurrentUser();
        // The user id goes both into the URL and as the last argument. The second argument is
        // null.
        SyncManager.getInstance().deleteSavedSolution(SyncManager.authorizedUrl(SyncManager.joinPath("/api/v1/sync/savedsolutions", user.getId())), null, user.getId());
    }
}
