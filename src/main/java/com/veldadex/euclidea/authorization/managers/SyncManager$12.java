package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.models.UserData;

class SyncManager$12 implements Runnable {
    final SyncManager syncManager;
    final UserData userData;

    SyncManager$12(SyncManager syncManager, UserData userData) {
        this.syncManager = syncManager;
        this.userData = userData;
    }

    @Override
    public void run() {
        // Stores the timestamp kept by scheduleProgressDelete. The reset flag is left as it is.
        this.userData.setLong("sync_progress_timestamp_key", syncManager.progressTimestamp);
    }
}
