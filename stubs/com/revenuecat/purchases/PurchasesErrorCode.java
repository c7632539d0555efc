/*
 * Stand-in for RevenueCat's PurchasesErrorCode (billing is not rebuilt): the one error this
 * stand-in reports, a purchase that was not completed.
 */
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    PurchaseCancelledError
}
