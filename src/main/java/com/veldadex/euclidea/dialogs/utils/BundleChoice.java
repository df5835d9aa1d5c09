/*
 * Shows or hides a bundle purchase offer in a text view and a button, depending on whether the
 * billing adapter reports the bundle as offered. bind stores the activity, the views and the
 * purchase action and wires the button. refresh recomputes the offer; it runs on bind, on start,
 * on each click, and whenever the local broadcasts EntitlementDidApply or ProductsDidUpdate arrive
 * between start and stop.
 */
package com.veldadex.euclidea.dialogs.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.managers.PurchaseCatalog;

public final class BundleChoice {
    private final BillingBuildAdapter billingBuildAdapter = new BillingBuildAdapter();
    private Activity activity;
    private TextView text;
    private TextView button;
    private Runnable buy;
    private BroadcastReceiver receiver;

    /**
     * Looks up the product offer under the purchase_bundle string and lets PurchaseCatalog judge
     * its state.
     */
    public static boolean isOffered(Context context, BillingBuildAdapter billingBuildAdapter) {
        return PurchaseCatalog.isBundleOffered(context,
                billingBuildAdapter.getProductOffer(context.getString(R.string.purchase_bundle)).state);
    }

    public void bind(final Activity activity, TextView text, TextView button, Runnable buy) {
        bind(activity, text, button, R.string.purchase_bundle_title, buy);
    }

    public boolean refresh() {
        // Before any bind there are no views to update, so the bundle counts as not offered.
        if (activity == null) {
            return false;
        }

        final boolean offered = isOffered(activity, billingBuildAdapter);
        text.setVisibility(offered ? View.VISIBLE : View.GONE);
        button.setVisibility(offered ? View.VISIBLE : View.GONE);

        if (offered) {
            text.setText(activity.getString(
                    R.string.purchase_bundle_choice, activity.getString(R.string.purchase_bundle_title)));
        }

        return offered;
    }

    public void start(Context context) {
        // A second start while registered does nothing, so a single stop undoes it.
        if (receiver != null) {
            return;
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };

        IntentFilter iF = new IntentFilter();
        iF.addAction("EntitlementDidApply");
        iF.addAction("ProductsDidUpdate");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, iF);

        refresh();
    }

    public void stop(Context context) {
        if (receiver == null) {
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // Cleared so that a later start registers a fresh receiver.
        receiver = null;
    }

    public void bind(
            final Activity activity,
            TextView text, TextView button, @StringRes int res, Runnable buy
    ) {
        this.activity = activity;
        this.text = text;
        this.button = button;
        this.buy = buy;
        button.setText(res);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer is checked again at click time: if it has lapsed, the views are hidden
                // and the purchase is skipped.
                if (refresh()) {
                    BundleChoice.this.buy.run();
                }
            }
        });

        refresh();
    }
}
