/*
 * Stand-in for RevenueCat's PurchasesError (billing is not rebuilt): an error code and the
 * message of the cause.
 */
package com.revenuecat.purchases;

public class PurchasesError {
    private final PurchasesErrorCode code;
    private final String underlyingErrorMessage;

    public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage) {
        this.code = code;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }

    public String getUnderlyingErrorMessage() {
        return underlyingErrorMessage;
    }
}
