package com.veldadex.euclidea.authorization.managers;

/**
 * Runnable that asks the SyncManager singleton to delete remote progress.
 */
class SyncManager$DeleteProgressTask$1 implements Runnable {
    final SyncManager$DeleteProgressTask task;

    SyncManager$DeleteProgressTask$1(SyncManager$DeleteProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SyncManager.getInstance().sendProgressDelete();
    }
}
