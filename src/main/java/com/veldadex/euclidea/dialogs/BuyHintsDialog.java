/*
 * Offers to buy hints now, later, or as part of a bundle, in a dialog built in immersive mode.
 * onCreateDialog passes the inflated AlertDialog to prepare, which looks up the views and wires
 * the buttons. Purchases are handed to the hosting LevelActivity. The BundleChoice field is bound
 * in prepare and follows the fragment's onStart and onStop.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.utils.BundleChoice;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;

public class BuyHintsDialog extends DialogFragment {

    private final BundleChoice bundleChoice = new BundleChoice();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_buy_hints, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }

    private void prepare(AlertDialog dialog) {

        final TextView text = (TextView) dialog.getWindow().findViewById(R.id.buyHintsText);
        TextView buyNowButton = (TextView) dialog.getWindow().findViewById(R.id.buyHintsNow);
        TextView buyLaterButton = (TextView) dialog.getWindow().findViewById(R.id.buyHintsLater);

        // The later button is passed to the shared helper as this dialog's cancel control.
        DialogUtils.setDefaultCancelOptions(dialog, buyLaterButton);
        DialogUtils.setDefaultTypeface(getActivity(), buyNowButton, buyLaterButton);

        text.setText(getResources().getString(R.string.buy_unlocked_hints_alert_message));


        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a LevelActivity. Any other activity throws
                // ClassCastException here.
                LevelActivity activity = (LevelActivity) getActivity();
                activity.buyHints();
                dialog.dismiss();
            }
        });

        buyLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView buyBundle = (TextView) dialog.getWindow().findViewById(R.id.buyBundle);
        DialogUtils.setDefaultTypeface(getActivity(), buyBundle);
        // The Runnable runs when the bundle option is chosen. It asks the activity to buy the
        // bundle, then closes the dialog.
        bundleChoice.bind(getActivity(), (TextView) dialog.getWindow().findViewById(R.id.bundleText),
                buyBundle, R.string.purchase_bundle_button, new Runnable() {
                    @Override
                    public void run() {
                        LevelActivity activity = (LevelActivity) getActivity();
                        activity.buyBundle();
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        bundleChoice.start(getActivity());
    }

    @Override
    public void onStop() {
        bundleChoice.stop(getActivity());
        super.onStop();
    }


}
