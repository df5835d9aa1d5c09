package com.veldadex.euclidea.authorization.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncManager$1 extends BroadcastReceiver {
    final SyncManager syncManager;

    SyncManager$1(SyncManager syncManager) {
        super();
        this.syncManager = syncManager;
    }

    /**
     * Every ApplicationDidComeForeground intent requests a full sync. syncAll still applies its
     * own checks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        syncManager.syncAll();
    }
}
