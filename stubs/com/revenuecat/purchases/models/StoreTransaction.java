/*
 * Stand-in for RevenueCat's StoreTransaction (billing is not rebuilt): the product ids and order
 * id of a completed purchase.
 */
package com.revenuecat.purchases.models;

import java.util.List;

public class StoreTransaction {
    private final List<String> productIds;
    private final String orderId;

    public StoreTransaction(List<String> productIds, String orderId) {
        this.productIds = productIds;
        this.orderId = orderId;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public String getOrderId() {
        return orderId;
    }
}
