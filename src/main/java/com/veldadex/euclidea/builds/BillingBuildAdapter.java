/*
 * Thin facade over the product, entitlement and progress manager singletons for purchase-related
 * calls from activities; each method forwards to the matching manager. Its only logic of its own
 * is in showDonateDialogIfNeeded, which uses a request code and the player's progress to decide
 * whether the packs screen shows a donate dialog.
 */
package com.veldadex.euclidea.builds;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.dialogs.DonateDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.EntitlementManager;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.AppliedEntitlement;
import com.veldadex.euclidea.services.ProductOffers;

import androidx.annotation.Nullable;

public class BillingBuildAdapter {

    @Nullable
    public String buyProduct(Activity activity, String requestCode) {
        return ProductManager.getManager().buyProduct(activity, requestCode);
    }

    public ProductOffers.Offer getProductOffer(String productId) {
        return ProductManager.getManager().getProductOffer(productId);
    }

    public boolean mayBuy(Context context, String productId) {
        return ProductManager.getManager().mayBuy(context, productId);
    }

    public void showDonateDialogIfNeeded(PacksActivity packsActivity, String requestCode) {
        // A null or empty request code means there is nothing to react to, so no dialog is shown.
        if (TextUtils.isEmpty(requestCode)) {
            return;
        }
        // Players who have skipped levels never get the dialog, whatever the request code.
        if (ProgressManager.getManager().hasSkippedLevels()) {
            return;
        }
        DonateDialog dialog;
        // Only Lambda and Eta produce a dialog, each with a different argument to create. Any
        // other code returns without showing anything, and because a string switch is
        // case-sensitive that includes a lowercase lambda.
        switch (requestCode) {
            case "Lambda":
                dialog = DonateDialog.create(2);
                break;
            case "Eta":
                dialog = DonateDialog.create(1);
                break;
            default:
                return;
        }
        DialogUtils.showDialog(dialog, packsActivity);
    }

    public AppliedEntitlement takeAppliedEntitlement(String entitlementId) {
        return EntitlementManager.getManager().takeApplied(entitlementId);
    }

    public boolean takeWithdrawal(@Nullable String productId) {
        return ProductManager.getManager().takeWithdrawal(productId);
    }

    public void updateProducts() {
        ProductManager.getManager().updateProducts();
    }

}
