package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs remote progress deletion through runWithSync.
 */
class SyncManager$DeleteProgressTask extends AsyncTask<Void, Void, Void> {
    SyncManager$DeleteProgressTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runWithSync(SyncManager.getInstance(), new SyncManager$DeleteProgressTask$1(this));
        return null;
    }
}
