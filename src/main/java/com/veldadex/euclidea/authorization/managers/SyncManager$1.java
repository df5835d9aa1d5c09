package com.veldadex.euclidea.authorization.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncManager$1 extends BroadcastReceiver {
    final SyncManager this$0;

    SyncManager$1(SyncManager this$0) {
        super();
        this.this$0 = this$0;
    }

    /**
     * Every ApplicationDidComeForeground intent requests a full sync. syncAll still applies its
     * own checks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this$0.syncAll();
    }
}
