/*
 * Asks the user to rate the app, reusing the three-button layout shared with
 * OverwriteSolutionDialog. prepare sets the title, message and labels, then wires each button to a
 * RateUsUtils call. Rate now opens the market, remind later drops the counters, and no thanks
 * records that the prompt must not be shown again. Every choice then dismisses the dialog.
 * onCreateDialog wraps prepare in an immersive-mode dialog.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;
import com.veldadex.euclidea.utils.RateUsUtils;

public class RateUsDialog extends DialogFragment {

    private void prepare(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        TextView tDialogTitle = window.findViewById(R.id.tDialogTitle);
        TextView tDialogText = window.findViewById(R.id.tDialogText);
        // The ids follow the layout, not the labels: button three is "remind me later" and button
        // two is "no thanks".
        TextView tDialogButtonOne = window.findViewById(R.id.tDialogButtonOne);
        TextView tDialogButtonThree = window.findViewById(R.id.tDialogButtonThree);
        TextView tDialogButtonTwo = window.findViewById(R.id.tDialogButtonTwo);

        tDialogTitle.setText(R.string.rate_my_app);
        tDialogText.setText(R.string.if_you_enjoy);
        tDialogButtonOne.setText(R.string.rate_it_now);
        tDialogButtonThree.setText(R.string.remind_me_later);
        tDialogButtonTwo.setText(R.string.no_thanks);

        // Button two ("no thanks") is the cancel option here, whereas OverwriteSolutionDialog uses
        // button three.
        DialogUtils.setDefaultCancelOptions(dialog, tDialogButtonTwo);
        DialogUtils.setDefaultTypeface(getActivity(), tDialogButtonOne, tDialogButtonThree, tDialogButtonTwo);

        tDialogButtonOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RateUsUtils.goToMarket(getActivity());
                        dialog.dismiss();
                    }
                }
        );

        tDialogButtonThree.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the counters instead of opting out, so the prompt can appear
                        // again later.
                        RateUsUtils.dropCounters(getActivity());
                        dialog.dismiss();
                    }
                }
        );

        tDialogButtonTwo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing true stores the opt-out, so the prompt is not shown again.
                        RateUsUtils.doNotShowAgain(getActivity(), true);
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_rate_and_overwrite_savedsolution, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }
}
