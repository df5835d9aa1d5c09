package com.veldadex.euclidea.authorization.managers;

import android.util.Log;

import com.veldadex.euclidea.managers.UserManager;

class SyncManager$SyncAllTask$1 implements Runnable {
    final SyncManager$SyncAllTask task;

    SyncManager$SyncAllTask$1(SyncManager$SyncAllTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Missing user data aborts all four steps below, not just the first.
        if (UserManager.getInstance().getUserData() == null) {
            Log.d(SyncManager.TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
            return;
        }
        // Steps start in this order: progress, fetching solutions, posting solutions, then deleted
        // solutions.
        SyncManager.getInstance().postProgress();
        SyncManager.getInstance().fetchSavedSolutions();
        SyncManager.getInstance().postUnsentSolutions();
        SyncManager.getInstance().sendDeletions();
    }
}
