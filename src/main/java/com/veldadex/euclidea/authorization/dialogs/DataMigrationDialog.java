/*
 * Shows a yes/no dialog asking whether to migrate progress data, forwarding the answer to the
 * listener held by UserManager. Both buttons call the listener first and then dismiss the dialog.
 */
package com.veldadex.euclidea.authorization.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;
import com.veldadex.euclidea.managers.UserManager;

public class DataMigrationDialog extends DialogFragment {

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is read each time the dialog is built, including rebuilds after recreation,
        // so the manager's current listener is always the one used.
        final UniversalDialog.ClickListener listener = UserManager.getManager().getDataMigrationDialogListener();
        return new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.authMigrateProgressMessageTitle)
                .setMessage(R.string.authMigrateProgressMessage)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so its work starts while the dialog is
                        // still attached.
                        listener.onConfirmButtonClick();
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancelButtonClick();
                        dismiss();
                    }
                })
                .build();
    }

}
