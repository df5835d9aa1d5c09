/*
 * Runnable that SyncManager$15 passes to DatabaseManager.executeTransaction once the server echoes
 * the id of a deleted solution. It calls the chain on the user's deleted-solution id list with
 * field name stringValue and that id, then logs it.
 */
package com.veldadex.euclidea.authorization.managers;

import com.veldadex.euclidea.models.UserData;

class SyncManager$15$2 implements Runnable {
    final SyncManager$15 handler;
    final UserData userData;
    final String solutionId;

    SyncManager$15$2(SyncManager$15 handler, UserData userData, String solutionId) {
        this.handler = handler;
        this.userData = userData;
        this.solutionId = solutionId;
    }

    @Override
    public void run() {
        this.userData.getDeletedSolutionIds().k().a("stringValue", solutionId).h().j();
        SyncManager.log("SavedSolution with id: " + solutionId + " deleted.");
    }
}
