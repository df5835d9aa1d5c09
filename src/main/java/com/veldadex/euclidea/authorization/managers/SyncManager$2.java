package com.veldadex.euclidea.authorization.managers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SyncManager$2 implements PropertyChangeListener {
    final SyncManager this$0;

    SyncManager$2(SyncManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a currentUserKey change triggers a full sync. Other property changes are ignored.
        if ("currentUserKey".equals(event.getPropertyName())) {
            this$0.syncAll();
        }
    }
}
