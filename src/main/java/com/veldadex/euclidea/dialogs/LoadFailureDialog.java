/*
 * Shows a level-load failure message with a single OK button that only dismisses it. The string
 * resource id travels in the fragment arguments, so it is kept when the fragment is recreated.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class LoadFailureDialog extends DialogFragment {

    private static final String MESSAGE_RES_ID = "messageResId";

    public static LoadFailureDialog create(int messageResId) {
        LoadFailureDialog dialog = new LoadFailureDialog();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // This is the default message. It is used when there are no arguments or the key is
        // missing, for example when the fragment was built without create.
        int messageResId = R.string.level_load_failed;

        if (arguments != null)
            messageResId = arguments.getInt(MESSAGE_RES_ID, R.string.level_load_failed);

        return new YesNoDialogBuilder(getActivity())
                .hideTitle()
                .setMessage(messageResId)
                .hideNegativeButton()
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .build();
    }
}
