/*
 * Stand-in for RevenueCat's PurchaseParams (billing is not rebuilt): the activity and the package
 * to buy.
 */
package com.revenuecat.purchases;

import android.app.Activity;

public class PurchaseParams {
    private final Activity activity;
    private final Package packageToPurchase;

    private PurchaseParams(Builder builder) {
        this.activity = builder.activity;
        this.packageToPurchase = builder.packageToPurchase;
    }

    public Package getPackage() {
        return packageToPurchase;
    }

    /**
     * This builder takes only the activity and package, whereas the RevenueCat builder also has
     * optional setters, such as for an upgrade.
     */
    public static class Builder {
        private final Activity activity;
        private final Package packageToPurchase;

        public Builder(Activity activity, Package packageToPurchase) {
            this.activity = activity;
            this.packageToPurchase = packageToPurchase;
        }

        public PurchaseParams build() {
            return new PurchaseParams(this);
        }
    }
}
