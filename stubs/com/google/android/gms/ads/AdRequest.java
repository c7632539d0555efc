/*
 * Stand-in for Google Mobile Ads' AdRequest (ads are not rebuilt): a request to load an ad,
 * which never fills.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code of a request that found no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
