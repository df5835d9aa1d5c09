/*
 * Contract for store purchases: start a purchase flow with an optional validity check and
 * listener, read offered, owned and per-product offer data, consume an owned product, refresh from
 * the store, and tear down.
 */
package com.veldadex.euclidea.services;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.veldadex.euclidea.models.OwnedProduct;
import com.veldadex.euclidea.models.Product;

import java.util.Map;

public interface IPurchaseService {
	void initiatePurchaseFlow(Activity targetActivity, String productId, @Nullable PurchaseCondition stillValid, @Nullable PurchaseFlowListener listener);

	Map<String, Product> getAvailableProducts();

	Map<String, OwnedProduct> getOwnedProducts();

	ProductOffers.Offer getProductOffer(String productId);

	boolean consumeOwned(String productId);

	void updateBillingDataFromMarket();

	void destroy();
}
