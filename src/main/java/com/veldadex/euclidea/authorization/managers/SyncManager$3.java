package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.LevelResult;

/**
 * Completion, added results and cleared progress trigger a progress upload. Unlocks, plays, skips
 * and changed results reach the server only with the next upload.
 */
class SyncManager$3 implements ProgressManagerObserver {
    final SyncManager this$0;

    SyncManager$3(SyncManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLevelUnlocked(String levelId) {}

    @Override
    public void onLevelPlayed(String levelId) {}

    @Override
    public void onLevelSkipped(String levelId) {}

    @Override
    public void onLevelCompleted(String levelId) {
        this$0.syncProgressIfAllowed();
    }

    @Override
    public void onProgressCleared(boolean cleared) {
        // During resetProgress this runs while sync is blocked, so it returns without uploading.
        this$0.syncProgressIfAllowed();
    }

    @Override
    public void onLevelResultChanged(LevelResult levelResult) {}

    @Override
    public void onLevelResultAdded(LevelResult levelResult) {
        this$0.syncProgressIfAllowed();
    }
}
