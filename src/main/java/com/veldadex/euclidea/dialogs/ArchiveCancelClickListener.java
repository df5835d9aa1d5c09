/*
 * Handles the cancel button of ArchiveSolutionDialog: it dismisses the dialog and saves nothing.
 */
package com.veldadex.euclidea.dialogs;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

class ArchiveCancelClickListener implements View.OnClickListener {
        final ArchiveSolutionDialog dialog;
        final AlertDialog alertDialog;

        ArchiveCancelClickListener(ArchiveSolutionDialog dialog, AlertDialog alertDialog) {
            this.dialog = dialog;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
        }
    }
