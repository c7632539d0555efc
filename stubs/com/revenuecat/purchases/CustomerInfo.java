/*
 * Stand-in for RevenueCat's CustomerInfo (billing is not rebuilt): a customer's entitlements and
 * the product ids bought.
 */
package com.revenuecat.purchases;

import java.util.Date;
import java.util.Set;

public class CustomerInfo {
    private final EntitlementInfos entitlements;
    private final Set<String> purchasedProductIds;

    public CustomerInfo(EntitlementInfos entitlements, Set<String> purchasedProductIds) {
        this.entitlements = entitlements;
        this.purchasedProductIds = purchasedProductIds;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    /** Null when the customer has no such entitlement. */
    public Date getExpirationDateForEntitlement(String entitlement) {
        EntitlementInfo info = entitlements.get(entitlement);
        return info == null ? null : info.getExpirationDate();
    }

    public Set<String> getAllPurchasedSkus() {
        return purchasedProductIds;
    }
}
