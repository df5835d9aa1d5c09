/*
 * Declares what a product backend must supply: a price lookup by name, a purchase started from an
 * Activity, a product refresh, and teardown.
 */
package com.veldadex.euclidea.managers;

import android.app.Activity;

import k.p0_2;

public interface IProductManager {
    String getProductPrice(String productName);

    @p0_2 String buyProduct(Activity activity, String productId);

    void destroy();

    void updateProducts();
}
