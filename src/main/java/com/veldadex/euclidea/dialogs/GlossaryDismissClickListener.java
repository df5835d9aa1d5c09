/*
 * Handles the single button of GlossaryNoConnectionDialog: it dismisses the dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.view.View;

class GlossaryDismissClickListener implements View.OnClickListener {
        final GlossaryNoConnectionDialog dialog;

        GlossaryDismissClickListener(GlossaryNoConnectionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
