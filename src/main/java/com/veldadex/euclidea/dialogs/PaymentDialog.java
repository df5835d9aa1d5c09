/*
 * Prompts the user to buy a pack, showing the stars that pack still needs and offering buy now,
 * buy later and a bundle purchase. The caller sets packId before the dialog is created. prepare
 * reads the required stars from ProgressManager and wires buttons that call buyElephant or
 * buyBundle on the host PacksActivity. A BundleChoice binds the bundle row during prepare and is
 * started and stopped with the fragment's onStart and onStop. The isAdded flag turns repeated show
 * calls into no-ops until the dialog is dismissed.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.dialogs.utils.BundleChoice;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.utils.RequiredStarsWithoutB;

public class PaymentDialog extends DialogFragment {

    private String packId;
    /**
     * Created once per fragment instance and reused across every start/stop cycle.
     */
    private final BundleChoice bundleChoice = new BundleChoice();
    /**
     * True from the first accepted show until onDismiss. It keeps the fragment from being added
     * twice.
     */
    private boolean isAdded = false;

    private void prepare(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        TextView buyText = window.findViewById(R.id.buyText);
        TextView buyNow = window.findViewById(R.id.buyNow);
        TextView buyLater = window.findViewById(R.id.buyLater);

        DialogUtils.setDefaultCancelOptions(dialog, buyLater);
        DialogUtils.setDefaultTypeface(getActivity(), buyNow, buyLater);

        // packId is read here, so setPackId must have been called before the dialog is built.
        RequiredStarsWithoutB requiredStars = ProgressManager.getManager().getRequiredStars(packId);
        // The values of getL, getE and getV fill the placeholders of buy_packs_message in that
        // order.
        buyText.setText(getResources().getString(R.string.buy_packs_message, String.valueOf(requiredStars.getL()), String.valueOf(requiredStars.getE()), String.valueOf(requiredStars.getV())));

        buyNow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((PacksActivity) getActivity()).buyElephant();
                        dialog.dismiss();
                    }
                }
        );
        buyLater.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        TextView buyBundle = window.findViewById(R.id.buyBundle);
        DialogUtils.setDefaultTypeface(getActivity(), buyBundle);

        // bind receives the bundle text view, the buy button and the action to run on purchase.
        // That action calls buyBundle on the host and then closes the dialog.
        bundleChoice.bind(getActivity(), (TextView) window.findViewById(R.id.bundleText), buyBundle, new Runnable() {
            @Override
            public void run() {
                ((PacksActivity) getActivity()).buyBundle();
                dialog.dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_payment, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is cleared before super so a later show call can add the dialog again.
        isAdded = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started after super.onStart and stopped before super.onStop, so the bundle choice is
        // active only while the fragment is started.
        bundleChoice.start(getActivity());
    }

    @Override
    public void onStop() {
        bundleChoice.stop(getActivity());
        super.onStop();
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // For example, with two show calls before a dismiss, the first sets isAdded and shows the
        // dialog, and the second is skipped.
        if (!isAdded) {
            isAdded = true;
            super.show(fm, tag);
        }
    }
}
