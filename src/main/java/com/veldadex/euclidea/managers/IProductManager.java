/*
 * Declares what a product backend must supply: a price lookup by name, a purchase started from an
 * Activity, a product refresh, and teardown.
 */
package com.veldadex.euclidea.managers;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface IProductManager {
    String getProductPrice(String productName);

    @Nullable String buyProduct(Activity activity, String productId);

    void destroy();

    void updateProducts();
}
