package com.veldadex.euclidea.authorization.managers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SyncManager$2 implements PropertyChangeListener {
    final SyncManager syncManager;

    SyncManager$2(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a currentUserKey change triggers a full sync. Other property changes are ignored.
        if ("currentUserKey".equals(event.getPropertyName())) {
            syncManager.syncAll();
        }
    }
}
