/*
 * Handles the delete button of DeleteSolutionDialog. It asks the activity's HistoryFragment to
 * delete the solution at the dialog's solutionId, then closes the dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.view.View;

import com.veldadex.euclidea.activities.LevelActivity;

class DeleteSolutionClickListener implements View.OnClickListener {
        final DeleteSolutionDialog dialog;
        final LevelActivity activity;

        DeleteSolutionClickListener(DeleteSolutionDialog dialog, LevelActivity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // solutionId is read at click time, so it holds the value onCreateDialog restored
            // after any recreation.
            activity.historyFragment.deleteSolution(dialog.solutionId);

            dialog.dismiss();
        }
    }
