/*
 * Offers three donation tiers in an immersive-mode dialog. The layout depends on a mode stored in
 * the arguments. prepare labels each tier with its title and store price, applies the mode to hide
 * tiers and choose the message, and connects each tier to donate with its product id string
 * resource. donate either consumes a donation the user already owns and shows a processing
 * message, or starts a new purchase through ProductManager.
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
import com.veldadex.euclidea.managers.ProductManager;

public class DonateDialog extends DialogFragment {

    private static final String TAG = "DonateDialog";

    public static final String PACK_FOR_BIG_THANKS = "Eta";
    public static final String PACK_FOR_VERY_BIG_THANKS = "Lambda";

    private static final String MODE = "mode";
    /**
     * Modes for create. A value outside these three matches no case, so all tiers stay visible
     * with the default message, the same as FROM_SETTINGS.
     */
    public static final int FROM_SETTINGS = 0;
    public static final int FIRST_IN_GAME = 1;
    public static final int SECOND_IN_GAME = 2;

    public static DonateDialog create(int mode) {
        DonateDialog dialog = new DonateDialog();
        dialog.setMode(mode);
        return dialog;
    }

    /**
     * The mode is kept in the arguments rather than a field, so it survives the fragment being
     * recreated.
     */
    private void setMode(int mode) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_donate, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }

    private void prepare(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        final TextView thanksBtn = (TextView) window.findViewById(R.id.thanksBtn);
        final TextView bigThanksBtn = (TextView) window.findViewById(R.id.bigThanksBtn);
        final TextView veryBigThanksBtn = (TextView) window.findViewById(R.id.veryBigThanksBtn);
        TextView cancelButton = (TextView) window.findViewById(R.id.cancelBtn);

        // Each button gets its label from a title resource and the price of the product whose id
        // is in the paired donation resource.
        thanksBtn.setText(createButtonText(R.string.buy_thanks1, R.string.donate_thanks_1));
        bigThanksBtn.setText(createButtonText(R.string.buy_thanks2, R.string.donate_thanks_2));
        veryBigThanksBtn.setText(createButtonText(R.string.buy_thanks3, R.string.donate_thanks_3));

        DialogUtils.setDefaultCancelOptions(dialog, cancelButton);
        DialogUtils.setDefaultTypeface(getActivity(), thanksBtn, bigThanksBtn, veryBigThanksBtn, cancelButton);
        applyMode((TextView) window.findViewById(R.id.donateText), thanksBtn, bigThanksBtn, veryBigThanksBtn);

        thanksBtn.setOnClickListener(v -> {
            donate(R.string.donate_thanks_1);
            dialog.dismiss();
        });
        bigThanksBtn.setOnClickListener(v -> {
            donate(R.string.donate_thanks_2);
            dialog.dismiss();
        });
        veryBigThanksBtn.setOnClickListener(v -> {
            donate(R.string.donate_thanks_3);
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
    }

    private String createButtonText(int titleId, int donationId) {
        String result = getString(titleId);
        // The product id is itself a string resource. ProductManager looks up its displayed store
        // price.
        String donationPrice = ProductManager.getManager().getProductPrice(getString(donationId));
        // A null price leaves the bare title. For example, title "Thanks" with price "1.00"
        // becomes "Thanks (1.00)".
        return donationPrice == null ? result : result + " (" + donationPrice + ")";
    }

    private void applyMode(TextView donateText, TextView thanksBtn, TextView bigThanksBtn, TextView veryBigThanksBtn) {
        int textId = R.string.buy_thanks_message;
        // A missing MODE key reads as FROM_SETTINGS. This relies on the arguments bundle set by
        // create via setMode.
        switch (getArguments().getInt(MODE, FROM_SETTINGS)) {
            case FROM_SETTINGS:
                // keep defaults
                break;
            // The first in-game prompt shows only the middle tier. The second shows only the top
            // tier and switches to the advanced message.
            case FIRST_IN_GAME:
                thanksBtn.setVisibility(View.GONE);
                veryBigThanksBtn.setVisibility(View.GONE);
                break;
            case SECOND_IN_GAME:
                thanksBtn.setVisibility(View.GONE);
                bigThanksBtn.setVisibility(View.GONE);
                textId = R.string.buy_thanks_advanced_message;
                break;
        }

        donateText.setText(getString(textId));
    }

    private void donate(int id) {
        String donationId = getString(id);
        // If the donation is already owned, it is consumed instead of bought again, and the user
        // only sees the purchase-is-being-processed message. Only a product that is not owned
        // starts the purchase flow.
        if (ProductManager.getManager().checkOwned(donationId)) {
            ProductManager.getManager().consumeOwned(donationId);
            ProductManager.showBillingMessage(getActivity(), R.string.purchase_is_being_processed);
        } else {
            ProductManager.getManager().buyProduct(getActivity(), donationId);
        }
    }
}
