/*
 * Shows the explore-mode notice with two buttons, and both of them dismiss. Only the positive
 * button first writes the exploreModeDialogAlreadyShown flag into the current user's data through
 * UserManager. The negative button just closes the dialog, so the notice can appear again.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;
import com.veldadex.euclidea.managers.UserManager;

/**
 * Dialog about explore mode; the positive button keeps it from being shown again.
 */

public class ExploreDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.explore_mode_alert_title)
                .setMessage(R.string.explore_mode_alert_message)
                .setNegativeButton(R.string.explore_mode_alert_hmm_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton(R.string.explore_mode_alert_cancel_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setExploreModeAlreadyShown();
                        dismiss();
                    }
                })
                .build();
    }

    private void setExploreModeAlreadyShown() {
        // The flag goes into whichever user's data is current at click time, through the user
        // data's setDefaults.
        UserManager.getManager().getCurrentUserData().setDefaults("exploreModeDialogAlreadyShown", true);
    }

}
