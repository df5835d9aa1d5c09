package com.veldadex.euclidea;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.models.OwnedProduct;
import com.veldadex.euclidea.models.Product;
import com.veldadex.euclidea.services.IPurchaseService;
import com.veldadex.euclidea.services.ProductOffers;
import com.veldadex.euclidea.services.PurchaseCondition;
import com.veldadex.euclidea.services.PurchaseFlowListener;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * A store that sells, for tests only (the app's own billing answers unpaid): each purchase flow
 * ends bought, announced as the app's purchase service announces one.
 */
public class PaidPurchaseService implements IPurchaseService {
    private final Map<String, OwnedProduct> owned = new HashMap<>();

    /** Puts this store in place of the app's one. */
    public static void install() {
        ProductManager.getManager().replacePurchaseService(new PaidPurchaseService());
    }

    /** Buys the unlock of all packs from this store, as a screen's buy button does. */
    public static void buyAllPacks() {
        install();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProductManager.getManager().buyProduct(screen, screen.getString(R.string.purchase_unlock_all));
        TestApp.idle(0);
    }

    @Override
    public void initiatePurchaseFlow(Activity activity, String productId, PurchaseCondition stillValid,
                                     PurchaseFlowListener listener) {
        owned.put(productId, new OwnedProduct(productId, "token-" + productId));
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .sendBroadcast(new Intent("ProductDidPurchase").putExtra("productId", productId));
    }

    @Override
    public Map<String, Product> getAvailableProducts() {
        return new HashMap<>();
    }

    @Override
    public Map<String, OwnedProduct> getOwnedProducts() {
        return owned;
    }

    @Override
    public ProductOffers.Offer getProductOffer(String productId) {
        return new ProductOffers.Offer(ProductOffers.State.AVAILABLE, "1.00");
    }

    @Override
    public boolean consumeOwned(String productId) {
        return owned.remove(productId) != null;
    }

    @Override
    public void updateBillingDataFromMarket() {
    }

    @Override
    public void destroy() {
    }
}
