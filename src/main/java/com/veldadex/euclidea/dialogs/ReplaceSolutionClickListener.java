/*
 * Handles the replace button of ArchiveSolutionDialog. It deletes the matching saved attempt, then
 * saves the current construction as a new favorite attempt, rebuilds the history list and closes
 * the dialog.
 */
package com.veldadex.euclidea.dialogs;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.veldadex.euclidea.models.Attempt;

class ReplaceSolutionClickListener implements View.OnClickListener {
        final ArchiveSolutionDialog dialog;
        final AlertDialog alertDialog;

        ReplaceSolutionClickListener(ArchiveSolutionDialog dialog, AlertDialog alertDialog) {
            this.dialog = dialog;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            // getAttempt returns the attempt passed to the dialog, or else looks up the matching
            // one from the game view and level id.
            Attempt attempt = dialog.getAttempt();

            // The old attempt is deleted before the new one is saved, so the history ends up with
            // only the replacement.
            dialog.getSolutionManager().deleteAttempt(attempt);

            Attempt attemptToSave =
                    new Attempt(dialog.historyFragment.getGameView(), dialog.historyFragment.getLevel());

            attemptToSave.setFavorite(true);
            dialog.getSolutionManager().saveAttempt(attemptToSave);
            // The list is rebuilt only after both the delete and the save, so it shows the final
            // state.
            dialog.historyFragment.initListView();

            alertDialog.dismiss();
        }
    }
