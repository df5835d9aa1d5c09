package com.veldadex.euclidea.authorization.managers;

import android.os.AsyncTask;

/**
 * Background task that runs the solution upload through runWithSync.
 */
class SyncManager$PostSolutionsTask extends AsyncTask<Void, Void, Void> {
    SyncManager$PostSolutionsTask() {
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        SyncManager.runWithSync(SyncManager.getInstance(), new SyncManager$PostSolutionsTask$1(this));
        return null;
    }
}
