package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.models.UserData;

class SyncManager$11 implements Runnable {
    final SyncManager syncManager;
    final UserData userData;

    SyncManager$11(SyncManager syncManager, UserData userData) {
        this.syncManager = syncManager;
        this.userData = userData;
    }

    @Override
    public void run() {
        // Stores the pending server timestamp and clears the reset flag, so noResetPending passes
        // afterwards.
        this.userData.setLong("sync_progress_timestamp_key", syncManager.progressTimestamp);
        this.userData.setLong("reset_progress_timestamp", 0L);
    }
}
