package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs remote progress deletion through runOnRealmThread.
 */
class SyncManager$DeleteProgressTask extends AsyncTask<Void, Void, Void> {
    SyncManager$DeleteProgressTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runOnRealmThread(SyncManager.getInstance(), new SyncManager$DeleteProgressTask$1(this));
        return null;
    }
}
