/*
 * Stand-in for Google Mobile Ads' InitializationStatus (ads are not rebuilt): handed to the
 * listener when initialising is done.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
