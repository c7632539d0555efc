/*
 * Stand-in for RevenueCat's EntitlementInfo (billing is not rebuilt): one entitlement, whether it
 * is active and when it expires.
 */
package com.revenuecat.purchases;

import java.util.Date;

public class EntitlementInfo {
    private final boolean active;
    private final Date expirationDate;

    public EntitlementInfo(boolean active, Date expirationDate) {
        this.active = active;
        this.expirationDate = expirationDate;
    }

    public boolean isActive() {
        return active;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
