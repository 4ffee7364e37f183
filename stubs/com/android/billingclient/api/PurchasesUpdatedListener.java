/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 8; the served 4.0.0 lacks the
 * product-details API the app calls): only the members the app calls. The store has no products
 * and the user owns nothing until a test's own call says otherwise (StandInBilling).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
