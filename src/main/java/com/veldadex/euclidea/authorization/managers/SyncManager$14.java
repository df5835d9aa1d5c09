package com.veldadex.euclidea.authorization.managers;

class SyncManager$14 implements Runnable {
    final SyncManager syncManager;

    SyncManager$14(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void run() {
        // Runs on the main looper after a successful progress delete.
        syncManager.syncAll();
    }
}
