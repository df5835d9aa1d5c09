/*
 * Pairs a product id with its price, which is kept as a string exactly as it was passed in.
 */
package com.veldadex.euclidea.models;

public class Product {
    public Product (String productId, String price) {
        this.productId = productId;
        this.price = price;
    }
    public String productId;
    public String price;
}
