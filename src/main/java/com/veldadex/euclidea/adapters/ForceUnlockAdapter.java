/*
 * Reads and writes a per-user force-unlock flag in the current user's defaults, false when unset,
 * and marks every level as skipped through ProgressManager, run as the action passed to
 * SyncManager.performThenSync.
 */
package com.veldadex.euclidea.adapters;

import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManager;

public class ForceUnlockAdapter {
    public static final String FORCE_UNLOCK_KEY = "forceUnlockKey";

    public static boolean getForceUnlockForCurrentUser(){
        return UserManager.getManager().getCurrentUserData().getUserDefaultsBoolean(FORCE_UNLOCK_KEY,
                false);
    }

    /**
     * Only stores the flag; no levels are unlocked until forceUnlock is called.
     */
    public static void setForceUnlockForCurrentUser(boolean forceUnlockMode){
        UserManager.getManager().getCurrentUserData().setDefaults(FORCE_UNLOCK_KEY, forceUnlockMode);
    }

    public static void forceUnlock(){
        SyncManager.getManager().performThenSync(new Runnable() {
            @Override
            public void run() {
                ProgressManager.getManager().skipAllLevels();
            }
        });

    }
}
