/*
 * Stand-in for RevenueCat's PurchaseCallback (billing is not rebuilt): a completed purchase, or an
 * error telling whether the user cancelled.
 */
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

public interface PurchaseCallback {
    void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo);

    void onError(PurchasesError error, boolean userCancelled);
}
