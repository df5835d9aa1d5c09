package com.veldadex.euclidea.authorization.managers;

/**
 * Runnable that asks the SyncManager singleton to sync progress only.
 */
class SyncManager$SyncProgressTask$1 implements Runnable {
    final SyncManager$SyncProgressTask task;

    SyncManager$SyncProgressTask$1(SyncManager$SyncProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SyncManager.getInstance().postProgress();
    }
}
