// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing Library).
package com.android.billingclient.api;

/**
 * Holds only the product id, unlike the library's class.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
