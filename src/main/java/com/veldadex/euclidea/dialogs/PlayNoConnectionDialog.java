/*
 * Shows the no_market_connection message in a titleless dialog with its negative button hidden, so
 * OK is the only choice offered.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class PlayNoConnectionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new YesNoDialogBuilder(getActivity()).hideTitle()
                        .setMessage(R.string.no_market_connection).hideNegativeButton()
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK only dismisses the dialog, so the hosting activity stays
                                // where it was.
                                dismiss();
                            }
                        }).build();
    }
}
