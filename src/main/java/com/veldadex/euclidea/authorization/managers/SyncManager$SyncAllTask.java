package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs the full sync through runWithSync.
 */
class SyncManager$SyncAllTask extends AsyncTask<Void, Void, Void> {
    SyncManager$SyncAllTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runWithSync(SyncManager.getInstance(), new SyncManager$SyncAllTask$1(this));
        return null;
    }
}
