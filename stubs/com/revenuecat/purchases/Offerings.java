/*
 * Stand-in for RevenueCat's Offerings (billing is not rebuilt): the offering currently shown.
 */
package com.revenuecat.purchases;

public class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
