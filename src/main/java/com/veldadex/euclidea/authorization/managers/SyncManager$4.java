package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.models.SavedSolution;

class SyncManager$4 implements SavedSolutionManager.Observer {
    final SyncManager syncManager;

    SyncManager$4(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onSolutionManagerDidAddSavedSolution(SavedSolution savedSolution) {
        // Each saved solution starts a background upload, but only while sync is enabled;
        // otherwise nothing is posted.
        if (this.syncManager.canSync()) {
            new SyncManager$PostSolutionsTask().execute(new Void[0]);
        }
    }
}
