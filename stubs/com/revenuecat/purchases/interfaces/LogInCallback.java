/*
 * Stand-in for RevenueCat's LogInCallback (billing is not rebuilt): the customer after logIn, and
 * whether that user id was new.
 */
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;

public interface LogInCallback {
    void onReceived(CustomerInfo customerInfo, boolean created);

    void onError(PurchasesError error);
}
