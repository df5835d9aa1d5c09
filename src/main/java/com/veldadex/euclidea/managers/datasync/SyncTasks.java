/*
 * Background tasks that each run one sync step off the main thread. Every task goes through
 * SyncTask.doInBackground, which hands a wrapper to SyncUtils.performSyncTask for the active-sync
 * count and the database session. The wrapper runs backgroundBlock only if it is set and syncing
 * is allowed at that moment. Subclasses only choose the block in their constructors; SyncAllTask
 * chains the progress and saved-solution steps for the user who was current when it was created.
 */
package com.veldadex.euclidea.managers.datasync;

import android.os.AsyncTask;
import android.util.Log;

import com.veldadex.euclidea.builds.SyncBuildAdapter;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.UserData;

class SyncTasks {

    private static final String TAG = SyncTasks.class.getSimpleName();

    public SyncTasks() {
    }

    public static class SyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by each subclass constructor; a plain SyncTask leaves it null and then does nothing
         * inside the wrapper.
         */
        Runnable backgroundBlock;

        @Override
        public Void doInBackground(Void... voids) {

            SyncUtils.performSyncTask(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the wrapper, so even a skipped run still raises and lowers
                    // the active-sync count, with its broadcasts, and opens and closes the
                    // database session.
                    if (backgroundBlock == null || !SyncManager.isSyncable()) {
                        return;
                    }

                    backgroundBlock.run();
                }
            });

            return null;
        }

    }

    public static class SyncProgressTask extends SyncTask {

        public SyncProgressTask() {

            backgroundBlock = new Runnable() {
                @Override
                public void run() {

                    SyncManager.getManager().syncProgress();

                }
            };

        }
    }

    public static class PostSolutionsTask extends SyncTask {

        public PostSolutionsTask() {
            backgroundBlock = new Runnable() {
                @Override
                public void run() {
                    SyncManager.getManager().syncSavedSolutions();
                }
            };
        }
    }

    public static class DeleteProgressTask extends SyncTask {

        public DeleteProgressTask() {

            backgroundBlock = new Runnable() {
                @Override
                public void run() {

                    SyncManager.getManager().sendDeleteProgress();

                }
            };

        }
    }

    public static class DeleteAllSolutionsTask extends SyncTask {

        public DeleteAllSolutionsTask() {

            backgroundBlock = new Runnable() {
                @Override
                public void run() {

                    // The user data is only checked for presence here; the request itself is
                    // addressed with the current user's token.
                    UserData userData = UserManager.getManager().getCurrentUserData();
                    if (userData == null) {
                        Log.d(TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
                        return;
                    }

                    // Yields the host address, then the path, then "?token=" followed by the
                    // current user's token.
                    String url = SyncUtils.appendToHostAddress(SyncUtils.appendTokenToUrl("/api/v1/sync/savedsolutions"));

                    SyncManager.getManager().sendDeleteSavedSolutions(url, null);
                }
            };

        }
    }

    public static class SyncAllTask extends SyncTask {

        /**
         * Captured when the task object is created, on the creating thread, before the constructor
         * body runs; every step uses this id rather than whoever is current later.
         */
        private final String userId = UserManager.getManager().getCurrentUserId();

        public SyncAllTask() {

            backgroundBlock = new Runnable() {
                @Override
                public void run() {

                    // Checked before the data is loaded and again between steps, so a user switch
                    // stops the chain at the next boundary; a step already running still
                    // completes.
                    if (!isTaskUserCurrent()) {
                        return;
                    }

                    UserData userData = UserManager.getUserDataWithId(userId);

                    if (userData == null) {
                        Log.d(TAG, "Incorrect usage of threads or Realm instances. Current userData is null. Abort synchronization.");
                        return;
                    }

                    SyncBuildAdapter.onSyncAll();

                    SyncManager manager = SyncManager.getManager();

                    // Progress goes first, then the deleted-solution, saved-solution and fetch
                    // steps in that order, each behind its own user check.
                    manager.syncProgress(userId);

                    if (!isTaskUserCurrent()) {
                        return;
                    }

                    manager.syncDeletedSavedSolutions(userId);

                    if (!isTaskUserCurrent()) {
                        return;
                    }

                    manager.syncSavedSolutions(userId);

                    if (!isTaskUserCurrent()) {
                        return;
                    }

                    manager.getSavedSolutions(userId);

                }
            };
        }

        // The current user may have changed since this task was created; its steps only run for that task's user.
        private boolean isTaskUserCurrent() {
            if (SyncUtils.isCurrentUser(userId)) {
                return true;
            } else {
                Log.d(TAG, "Current user changed. Stop synchronization started for the previous user.");
                return false;
            }
        }
    }

}
