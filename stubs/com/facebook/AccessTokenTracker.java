/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (sign-in is not rebuilt): the current token
 * never changes here, so a tracker only records whether it is tracking.
 */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
