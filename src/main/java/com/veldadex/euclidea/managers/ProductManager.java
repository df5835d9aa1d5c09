/*
 * Connects screens to a replaceable IPurchaseService: it looks up prices and offers, checks
 * ownership, and starts purchase flows only after a PurchaseCondition built from the
 * PurchaseCatalog rules allows them. buyProduct returns an attempt id. If the flow is withdrawn,
 * that id is recorded, and takeWithdrawal reports the id once. Flow failures are shown as a
 * billing dialog, but only while the screen that started the purchase is still alive.
 */
package com.veldadex.euclidea.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.BillingMessageDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.models.Product;
import com.veldadex.euclidea.services.IPurchaseService;
import com.veldadex.euclidea.services.ProductOffers;
import com.veldadex.euclidea.services.PurchaseCondition;
import com.veldadex.euclidea.services.PurchaseFlowListener;
import com.veldadex.euclidea.services.PurchaseService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ProductManager implements IProductManager {
    private static ProductManager manager;
    /**
     * Holds ids of withdrawn attempts until takeWithdrawal removes them.
     */
    private final Set<String> withdrawnAttempts = new HashSet<>();
    IPurchaseService purchaseService;

    private static final String TAG = ProductManager.class.getSimpleName();

    private ProductManager(Context context) {
        purchaseService = new PurchaseService(context);
    }

    public static ProductManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return manager;
    }

    public static void initManager(Context context) {
        if (manager == null) {
            manager = new ProductManager(context);
        }
    }

    @Override
    public String getProductPrice(String productId) {
        // Returns null when the product is missing from the available map.
        Map<String, Product> products = purchaseService.getAvailableProducts();
        if (products.containsKey(productId)) {
            return products.get(productId).price;
        }
        return null;
    }

    public ProductOffers.Offer getProductOffer(String productId) {
        return purchaseService.getProductOffer(productId);
    }

    public boolean mayBuy(Context context, String productId) {
        return purchaseCondition(context, purchaseService, productId).holds();
    }

    @VisibleForTesting
    public static PurchaseCondition purchaseCondition(Context context, IPurchaseService purchaseService, String productId) {
        Context applicationContext = context.getApplicationContext();
        return () -> PurchaseCatalog.mayStartPurchase(
                applicationContext, productId, purchaseService.getOwnedProducts().keySet());
    }

    @VisibleForTesting
    public IPurchaseService replacePurchaseService(IPurchaseService next) {
        IPurchaseService previous = purchaseService;
        purchaseService = next;
        return previous;
    }

    @Override
    @Nullable
    public String buyProduct(Activity activity, String productId) {
        // The same condition is passed into the purchase flow so the service can evaluate it again
        // later.
        PurchaseCondition condition = purchaseCondition(activity, purchaseService, productId);
        if (!condition.holds()) {
            Log.i(TAG, "Not buying " + productId + ": it may not be bought now");
            return null;
        }
        String attemptId = UUID.randomUUID().toString();
        Context appContext = activity.getApplicationContext();
        // A weak reference keeps the listener from holding the screen alive; a screen that is
        // already gone yields null, and showBillingMessage then shows nothing.
        WeakReference<Activity> screenRef = new WeakReference<>(activity);
        purchaseService.initiatePurchaseFlow(activity, productId, condition, new PurchaseFlowListener() {
            @Override
            public void onPurchaseFlowFailed(PurchaseFlowListener.Error error) {
                showBillingMessage(screenRef.get(), messageFor(error));
            }

            @Override
            public void onPurchaseFlowWithdrawn() {
                // The attempt id is recorded before the PurchaseDidWithdraw intent with the
                // product id is built and passed on.
                withdrawnAttempts.add(attemptId);
                Intent intent = new Intent("PurchaseDidWithdraw");
                intent.putExtra("productId", productId);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        });
        return attemptId;
    }

    public boolean takeWithdrawal(@Nullable String attemptId) {
        // Returns true once per withdrawn attempt, because remove clears the id; null or unknown
        // ids give false.
        return attemptId != null && withdrawnAttempts.remove(attemptId);
    }

    private static int messageFor(PurchaseFlowListener.Error error) {
        switch (error) {
            case PRODUCT_UNAVAILABLE:
                return R.string.product_is_not_available;
            case LAUNCH_FAILED:
                return R.string.purchase_cannot_be_started;
            default:
                // Every error other than the two named ones is shown as a missing market
                // connection.
                return R.string.no_market_connection;
        }
    }

    /** Shows the info dialog only while its host screen can still receive it. */
    public static void showBillingMessage(@Nullable Activity screen, int messageId) {
        if (screen == null || screen.isFinishing() || screen.isDestroyed()) {
            return;
        }
        DialogUtils.showDialog(BillingMessageDialog.create(messageId), screen);
    }

    public static void showNoConnectionDialog(Activity screen) {
        showBillingMessage(screen, R.string.no_market_connection);
    }

    public boolean checkOwned(String productId) {
        return purchaseService.getOwnedProducts().containsKey(productId);
    }

    @Override
    public void updateProducts() {
        purchaseService.updateBillingDataFromMarket();
    }

    @Override
    public void destroy() {
        purchaseService.destroy();
        purchaseService = null;
    }

    public boolean consumeOwned(String productId) {
        return purchaseService.consumeOwned(productId);
    }
}
