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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store that sells, for tests only (the app's own billing answers unpaid): each purchase flow
 * ends bought and each update restores what it owns, announced as the app's purchase service
 * announces them. It offers each product at its price in prices, 1.00 when none is set and
 * unavailable when it is set to null, and keeps what was bought and consumed.
 */
public class PaidPurchaseService implements IPurchaseService {
    public final Map<String, String> prices = new HashMap<>();
    public final Map<String, OwnedProduct> owned = new HashMap<>();
    public final List<String> bought = new ArrayList<>();
    public final List<String> consumed = new ArrayList<>();
    public int updates;

    /** Puts this store in place of the app's one. */
    public static PaidPurchaseService install() {
        PaidPurchaseService store = new PaidPurchaseService();
        ProductManager.getManager().replacePurchaseService(store);
        return store;
    }

    /** Buys the unlock of all packs from this store, as a screen's buy button does. */
    public static void buyAllPacks() {
        install();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProductManager.getManager().buyProduct(screen, screen.getString(R.string.purchase_unlock_all));
        TestApp.idle(0);
    }

    public void own(String productId) {
        owned.put(productId, new OwnedProduct(productId, "token-" + productId));
    }

    @Override
    public void initiatePurchaseFlow(Activity activity, String productId, PurchaseCondition stillValid,
                                     PurchaseFlowListener listener) {
        bought.add(productId);
        own(productId);
        send("ProductDidPurchase", productId);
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
        String price = prices.getOrDefault(productId, "1.00");
        return new ProductOffers.Offer(price == null ? ProductOffers.State.UNAVAILABLE : ProductOffers.State.AVAILABLE, price);
    }

    @Override
    public boolean consumeOwned(String productId) {
        consumed.add(productId);
        return owned.remove(productId) != null;
    }

    @Override
    public void updateBillingDataFromMarket() {
        updates++;
        for (String productId : new ArrayList<>(owned.keySet())) send("ProductDidRestore", productId);
        send("ProductsDidUpdate", null);
    }

    @Override
    public void destroy() {
    }

    private static void send(String action, String productId) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra("productId", productId));
    }
}
