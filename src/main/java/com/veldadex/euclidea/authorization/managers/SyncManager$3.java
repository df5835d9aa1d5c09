/*
 * Progress observer registered by SyncManager.registerListeners. It asks for a progress upload
 * when a level is completed, a level result is added or progress is cleared, and ignores the other
 * events.
 */
package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.LevelResult;

class SyncManager$3 implements ProgressManagerObserver {
    final SyncManager syncManager;

    SyncManager$3(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onLevelUnlocked(String levelId) {}

    @Override
    public void onLevelPlayed(String levelId) {}

    @Override
    public void onLevelSkipped(String levelId) {}

    @Override
    public void onLevelCompleted(String levelId) {
        // syncProgressIfAllowed does its own connectivity, login, block and pending-reset checks,
        // so these callbacks need none.
        syncManager.syncProgressIfAllowed();
    }

    @Override
    public void onProgressCleared(boolean cleared) {
        syncManager.syncProgressIfAllowed();
    }

    @Override
    public void onLevelResultChanged(LevelResult levelResult) {}

    @Override
    public void onLevelResultAdded(LevelResult levelResult) {
        syncManager.syncProgressIfAllowed();
    }
}
