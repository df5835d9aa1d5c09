/*
 * Asks for confirmation before leaving the app, in a titleless yes/cancel dialog built by
 * YesNoDialogBuilder; only the positive button ends anything, while cancel just closes the dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class ExitDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new YesNoDialogBuilder(getActivity()).hideTitle()
                .setMessage(R.string.exit).setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override

                    public void onClick(View view) {
                        // finishAffinity finishes the hosting activity and those beneath it in the
                        // task that share its affinity; dismiss then removes the dialog fragment
                        // itself.
                        getActivity().finishAffinity();
                        dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }).build();
    }
}
