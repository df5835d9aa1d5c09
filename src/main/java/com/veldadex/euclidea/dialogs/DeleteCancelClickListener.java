/*
 * Handles the cancel button of DeleteSolutionDialog: it dismisses the dialog without deleting
 * anything.
 */
package com.veldadex.euclidea.dialogs;

import android.view.View;

class DeleteCancelClickListener implements View.OnClickListener {
        private final DeleteSolutionDialog dialog;

        DeleteCancelClickListener(DeleteSolutionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
