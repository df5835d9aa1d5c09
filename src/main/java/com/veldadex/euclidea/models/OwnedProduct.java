/*
 * Holds a product id with its token. Both fields are public and can be changed after construction.
 */
package com.veldadex.euclidea.models;

public class OwnedProduct {
    public String productId;
    public String productToken;
    public OwnedProduct(String productId, String productToken)
    {
        this.productId = productId;
        this.productToken = productToken;
    }
}
