/*
 * Stand-in for RevenueCat's Offering (billing is not rebuilt): a named list of packages, looked
 * up by package key.
 */
package com.revenuecat.purchases;

import java.util.List;
import java.util.NoSuchElementException;

public class Offering {
    /** Key of the monthly package. */
    static final String MONTHLY = "$rc_monthly";

    private final String identifier;
    private final List<Package> availablePackages;

    public Offering(String identifier, List<Package> availablePackages) {
        this.identifier = identifier;
        this.availablePackages = availablePackages;
    }

    public Package getPackage(String packageIdentifier) {
        Package found = find(packageIdentifier);
        if (found == null) {
            throw new NoSuchElementException("No package " + packageIdentifier + " in offering " + identifier);
        }
        return found;
    }

    /** Null when the offering has no monthly package. */
    public Package getMonthly() {
        return find(MONTHLY);
    }

    private Package find(String packageIdentifier) {
        for (Package p : availablePackages) {
            if (p.getIdentifier().equals(packageIdentifier)) return p;
        }
        return null;
    }
}
