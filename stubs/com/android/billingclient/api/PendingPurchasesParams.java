/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 8; the served 4.0.0 lacks the
 * product-details API the app calls): only the members the app calls. The store has no products
 * and the user owns nothing until a test's own call says otherwise (StandInBilling).
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
