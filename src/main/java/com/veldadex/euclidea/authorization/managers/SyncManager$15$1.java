/*
 * Runnable that SyncManager$15 passes to DatabaseManager.executeTransaction after a delete-all
 * request succeeds; it acts on the user's deleted-solution id list.
 */
package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.models.UserData;

class SyncManager$15$1 implements Runnable {
    final SyncManager$15 handler;
    final UserData userData;

    SyncManager$15$1(SyncManager$15 handler, UserData userData) {
        this.handler = handler;
        this.userData = userData;
    }

    @Override
    public void run() {
        this.userData.getDeletedSolutionIds().j();
    }
}
