package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs progress sync alone through runWithSync.
 */
class SyncManager$SyncProgressTask extends AsyncTask<Void, Void, Void> {
    SyncManager$SyncProgressTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runWithSync(SyncManager.getInstance(), new SyncManager$SyncProgressTask$1(this));
        return null;
    }
}
