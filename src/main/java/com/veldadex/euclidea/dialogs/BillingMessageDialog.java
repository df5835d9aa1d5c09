/*
 * Shows a message dialog with a single OK button that only dismisses it. The message's string
 * resource id is stored in the fragment arguments, so the chosen text survives if the fragment is
 * recreated.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class BillingMessageDialog extends DialogFragment {

    private static final String MESSAGE_RES_ID = "messageResId";

    public static BillingMessageDialog create(int messageResId) {
        BillingMessageDialog dialog = new BillingMessageDialog();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // This is the default message. It stays in effect when there are no arguments (for
        // example, an instance built with the constructor instead of create) or when the key is
        // missing.
        int messageResId = R.string.no_market_connection;

        if (arguments != null)
            messageResId = arguments.getInt(MESSAGE_RES_ID, R.string.no_market_connection);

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
