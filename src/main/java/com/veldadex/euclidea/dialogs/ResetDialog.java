/*
 * Confirms a reset with an untitled yes/no dialog built by YesNoDialogBuilder. Yes calls
 * onAcceptReset on the host, which must be a MainActivity, and then dismisses. No only dismisses.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class ResetDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both listeners call the fragment's dismiss, which removes the fragment along with its
        // dialog.
        return new YesNoDialogBuilder(getActivity())
                .hideTitle()
                .setMessage(R.string.reset_answer)
                .setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton(R.string.reset_yes_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).onAcceptReset();
                        // Dismisses only after the host has handled the reset.
                        dismiss();
                    }
                })
                .build();
    }

}
