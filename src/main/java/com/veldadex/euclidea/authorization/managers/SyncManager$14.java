package com.veldadex.euclidea.authorization.managers;

class SyncManager$14 implements Runnable {
    final SyncManager this$0;

    SyncManager$14(SyncManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Runs on the main looper after a successful progress delete.
        this$0.syncAll();
    }
}
