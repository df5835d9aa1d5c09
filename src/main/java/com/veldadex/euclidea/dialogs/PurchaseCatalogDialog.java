/*
 * Lists purchasable catalog products and keeps each row's action in step with ownership and with
 * offer state from the billing adapter. prepare inflates one row per PurchaseCatalog item, tags
 * the row with its item and wires close and retry. updateItems then walks the rows, hides the
 * bundle row when it isn't offered, and renders each action through PurchaseCatalogRows. onStart
 * registers a local receiver for entitlement and product-update broadcasts, so each broadcast
 * re-renders the rows, and asks the adapter to refresh products. onStop unregisters the receiver.
 * Purchases and closing are reported to the host activity when it implements Host.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;
import com.veldadex.euclidea.managers.PurchaseCatalog;
import com.veldadex.euclidea.managers.PurchaseCatalogRows;
import com.veldadex.euclidea.services.ProductOffers;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per catalog product (title + description) with a live
 * Buy / price action.
 */
public class PurchaseCatalogDialog extends DialogFragment {

    /**
     * Optional contract for the hosting activity. Every call site checks instanceof first, so a
     * host that doesn't implement it gets no notifications.
     */
    public interface Host {
        /**
         * Called only when buyProduct returned a non-null offer id.
         */
        void onPurchaseCatalogBuy(String productId, String offerId);

        void onPurchaseCatalogClosed();
    }

    /**
     * Per-dialog adapter used for offer lookups, purchase checks and refresh requests.
     */
    private final BillingBuildAdapter billingBuildAdapter = new BillingBuildAdapter();

    /**
     * These views are assigned in prepare, and updateItems returns early while itemsContainer is
     * still null.
     */
    private LinearLayout itemsContainer;
    private View progress;
    private View status;
    private View retry;

    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    private BroadcastReceiver receiver;

    private void prepare(final AlertDialog dialog) {
        TextView tTitle = dialog.getWindow().findViewById(R.id.catalogTitle);
        TextView tClose = dialog.getWindow().findViewById(R.id.catalogClose);
        TextView tRetry = dialog.getWindow().findViewById(R.id.catalogRetry);
        itemsContainer = dialog.getWindow().findViewById(R.id.catalogItems);
        progress = dialog.getWindow().findViewById(R.id.catalogProgress);
        status = dialog.getWindow().findViewById(R.id.catalogStatus);
        // Kept in a field so updateItems can toggle the retry button's visibility.
        retry = tRetry;

        ViewCompat.setAccessibilityHeading(tTitle, true);
        DialogUtils.setDefaultCancelOptions(dialog, tClose);
        DialogUtils.setDefaultTypeface(getActivity(), tClose);
        DialogUtils.setDefaultTypeface(getActivity(), tRetry);

        tClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is captured before dismiss and notified once the dialog has closed.
                Activity activity = getActivity();
                dialog.dismiss();
                if (activity instanceof Host) {
                    ((Host) activity).onPurchaseCatalogClosed();
                }
            }
        });

        tRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that isDoubleClicked reports as a repeat is ignored, so a quick double
                // tap sends one refresh request.
                if (UIUtils.isDoubleClicked()) {
                    return;
                }
                // This only requests a refresh. The rows are redrawn when a broadcast reaches the
                // receiver registered in onStart.
                billingBuildAdapter.updateProducts();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        for (PurchaseCatalog.Item catalogItem : PurchaseCatalog.items(getActivity())) {
            View row = inflater.inflate(R.layout.purchase_catalog_item, itemsContainer, false);
            // The tag carries the catalog item, so updateItems can map each row back to its
            // product without a separate list.
            row.setTag(catalogItem);
            TextView rowTitle = row.findViewById(R.id.catalogItemTitle);
            rowTitle.setText(catalogItem.titleResId);
            ViewCompat.setAccessibilityHeading(rowTitle, true);
            ((TextView) row.findViewById(R.id.catalogItemDescription)).setText(catalogItem.descriptionResId);
            DialogUtils.setDefaultTypeface(getActivity(), (TextView) row.findViewById(R.id.catalogItemAction));
            itemsContainer.addView(row);
        }
        // The first render uses whatever offers the adapter holds now, and onStart then requests
        // fresh ones.
        updateItems();
    }

    /**
     * Renders one row's action: inactive when owned or unavailable, otherwise
     * a Buy / price button.
     */
    private void updateItem(final Activity activity, View row, final PurchaseCatalog.Item item,
            PurchaseCatalogRows.Action action, String localizedPrice) {
        TextView tAction = row.findViewById(R.id.catalogItemAction);
        // The title and Buy label also build the content description, for example "Buy, title,
        // price" for the PRICE case.
        String itemTitle = getString(item.titleResId);
        String buyLabel = getString(R.string.buy_button);
        // OWNED and UNAVAILABLE return early through setInactive. Only PRICE and the remaining
        // actions reach the active colour and click listener below.
        switch (action) {
            case OWNED:
                setInactive(activity, tAction, itemTitle, getString(R.string.purchase_catalog_owned));
                return;
            case UNAVAILABLE:
                setInactive(activity, tAction, itemTitle, getString(R.string.product_is_not_available));
                return;
            case PRICE:
                tAction.setText(localizedPrice);
                tAction.setContentDescription(buyLabel + ", " + itemTitle + ", " + localizedPrice);
                break;
            // Any other action shows the plain Buy label without a price.
            default:
                tAction.setText(buyLabel);
                tAction.setContentDescription(buyLabel + ", " + itemTitle);
                break;
        }
        // The active colour is set again because a row made inactive by an earlier update may
        // become buyable later.
        tAction.setTextColor(ContextCompat.getColor(activity, R.color.g_button_text_color));
        tAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIUtils.isDoubleClicked()) {
                    return;
                }
                // mayBuy can veto the purchase, and then the click does nothing.
                if (!billingBuildAdapter.mayBuy(activity, item.productId)) {
                    return;
                }
                String offerId = billingBuildAdapter.buyProduct(activity, item.productId);
                if (offerId != null && activity instanceof Host) {
                    ((Host) activity).onPurchaseCatalogBuy(item.productId, offerId);
                }
            }
        });
    }

    /**
     * Clears the listener and clickability so a row that was active before can no longer start a
     * purchase. The title colour marks it as inactive.
     */
    private static void setInactive(Activity activity, TextView view, String itemTitle, String stateText) {
        view.setText(stateText);
        view.setContentDescription(itemTitle + ", " + stateText);
        view.setTextColor(ContextCompat.getColor(activity, R.color.g_dialog_title_color));
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Shows or hides the bundle row depending on whether the bundle is offered.
     */
    private static boolean updateBundleRow(Activity activity, View row, ProductOffers.Offer offer) {
        // Returns the visibility so the caller can skip a hidden bundle row.
        boolean show = PurchaseCatalog.isBundleOffered(activity, offer.state);
        row.setVisibility(show ? View.VISIBLE : View.GONE);
        return show;
    }

    /**
     * Re-renders every row, then sets the shared progress, status and retry views from the
     * combined state of the rows.
     */
    private void updateItems() {
        Activity activity = getActivity();
        // Covers calls before prepare has run or while the fragment has no activity, such as a
        // broadcast arriving then.
        if (itemsContainer == null || activity == null) {
            return;
        }
        // Only rows still shown and not owned count toward the loading/failed status.
        List<ProductOffers.State> pendingStates = new ArrayList<ProductOffers.State>();
        // For example, with one owned row, one unoffered bundle and one pending row, the owned row
        // renders without adding a state, the bundle row is skipped, and only the pending row's
        // state feeds the status.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            View row = itemsContainer.getChildAt(i);
            PurchaseCatalog.Item item = (PurchaseCatalog.Item) row.getTag();
            boolean owned = PurchaseCatalog.isOwned(activity, item.productId);
            ProductOffers.Offer offer = billingBuildAdapter.getProductOffer(item.productId);
            // A bundle row that isn't offered is hidden and skipped, so it neither renders nor
            // affects the status.
            if (PurchaseCatalog.isBundle(activity, item.productId) && !updateBundleRow(activity, row, offer)) {
                continue;
            }
            if (!owned) {
                pendingStates.add(offer.state);
            }
            updateItem(
                    activity,
                    row,
                    item,
                    PurchaseCatalogRows.action(owned, offer.state),
                    offer.price);
        }
        // LOADING shows only the progress view and FAILED shows status and retry. Any other status
        // hides all three.
        PurchaseCatalogRows.Status rowsStatus = PurchaseCatalogRows.status(pendingStates);
        progress.setVisibility(rowsStatus == PurchaseCatalogRows.Status.LOADING ? View.VISIBLE : View.GONE);
        status.setVisibility(rowsStatus == PurchaseCatalogRows.Status.FAILED ? View.VISIBLE : View.GONE);
        retry.setVisibility(rowsStatus == PurchaseCatalogRows.Status.FAILED ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_purchase_catalog, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and paired with the unregister in onStop.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateItems();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("EntitlementDidApply");
        filter.addAction("ProductsDidUpdate");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // Renders at once from cached state, before any broadcast arrives.
        updateItems();
        // Products are refreshed only after prepare has built the rows, since the results are
        // shown only through those rows.
        if (itemsContainer != null) {
            billingBuildAdapter.updateProducts();
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
}
