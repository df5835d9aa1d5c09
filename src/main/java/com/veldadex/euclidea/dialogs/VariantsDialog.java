/*
 * Shows an informational hint with a single OK button that only closes the dialog; the negative
 * button is hidden.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class VariantsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        YesNoDialogBuilder dialog = new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.hint_title)
                .setMessage(R.string.hint_message)
                .hideNegativeButton()
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing goes through the fragment's dismiss, which removes the
                        // DialogFragment as well as its window.
                        dismiss();
                    }
                });
        return dialog.build();
    }

}
