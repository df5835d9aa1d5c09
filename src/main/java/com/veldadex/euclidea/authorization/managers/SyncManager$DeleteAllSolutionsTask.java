package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs the saved-solutions request through runWithSync.
 */
class SyncManager$DeleteAllSolutionsTask extends AsyncTask<Void, Void, Void> {
    SyncManager$DeleteAllSolutionsTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runWithSync(SyncManager.getInstance(), new SyncManager$DeleteAllSolutionsTask$1(this));
        return null;
    }
}
