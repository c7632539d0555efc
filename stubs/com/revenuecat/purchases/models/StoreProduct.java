/*
 * Stand-in for RevenueCat's StoreProduct (billing is not rebuilt): a product id with its
 * description and price.
 */
package com.revenuecat.purchases.models;

public class StoreProduct {
    private final String id;
    private final String description;
    private final Price price;

    public StoreProduct(String id, String description, Price price) {
        this.id = id;
        this.description = description;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
