package com.veldadex.euclidea.authorization.managers;

/**
 * Runnable that asks the SyncManager singleton to post saved solutions.
 */
class SyncManager$PostSolutionsTask$1 implements Runnable {
    final SyncManager$PostSolutionsTask task;

    SyncManager$PostSolutionsTask$1(SyncManager$PostSolutionsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SyncManager.getInstance().postUnsentSolutions();
    }
}
