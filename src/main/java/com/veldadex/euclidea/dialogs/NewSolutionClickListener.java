/*
 * Handles the new-solution button of ArchiveSolutionDialog. It builds an Attempt from the current
 * game view and level, marks it favorite, saves it through the SolutionManager, rebuilds the
 * history list and closes the dialog. The matching attempt that was already saved stays as it was.
 */
package com.veldadex.euclidea.dialogs;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.veldadex.euclidea.models.Attempt;

class NewSolutionClickListener implements View.OnClickListener {
        final ArchiveSolutionDialog dialog;
        final AlertDialog alertDialog;

        NewSolutionClickListener(ArchiveSolutionDialog dialog, AlertDialog alertDialog) {
            this.dialog = dialog;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            Attempt attemptToSave =
                    new Attempt(dialog.historyFragment.getGameView(), dialog.historyFragment.getLevel());

            attemptToSave.setFavorite(true);
            dialog.getSolutionManager().saveAttempt(attemptToSave);
            // The list is rebuilt after the save, so it includes the new attempt.
            dialog.historyFragment.initListView();

            alertDialog.dismiss();
        }
    }
