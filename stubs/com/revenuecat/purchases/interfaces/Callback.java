/*
 * Stand-in for RevenueCat's Callback (billing is not rebuilt): receives one result.
 */
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}
