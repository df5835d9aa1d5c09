/*
 * Shows a single-button alert about the V star, with the negative button hidden; the positive
 * button notifies the hosting LevelActivity through onVStarDialogDismiss and then closes the
 * dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class VHelpDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a LevelActivity, because the click handler casts getActivity to it
        // without a check.
        YesNoDialogBuilder dlg = new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.vstar_alert_title)
                .setMessage(R.string.vstar_alert_message)
                .hideNegativeButton()
                .setPositiveButton(R.string.show_me, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelActivity) getActivity()).onVStarDialogDismiss();
                        dismiss();
                    }
                });

        return dlg.build();
    }

}
