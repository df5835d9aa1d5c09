/*
 * Shows a hint about a forgotten V star with two buttons: one asks the hosting LevelActivity to
 * open its rules window with the arguments false and true, and the other only closes the dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class VHintDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a LevelActivity for the cast in the positive handler.
        YesNoDialogBuilder dialog = new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.hint_title)
                .setMessage(R.string.hint_forgot_vstar_message)
                .setPositiveButton(R.string.read_more_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelActivity) getActivity()).openRulesWindow(false, true);
                        // The rules window is requested first, while getActivity still reaches the
                        // host, and only then is the dialog dismissed.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        return dialog.build();
    }

}
