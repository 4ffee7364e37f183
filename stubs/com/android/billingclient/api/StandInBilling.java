/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 8; the served 4.0.0 lacks the
 * product-details API the app calls): only the members the app calls. The store has no products
 * and the user owns nothing until a test's own call says otherwise (StandInBilling).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The stand-in store: its catalog, what the user owns, and how a purchase ends. */
public final class StandInBilling {
    /** Products the store offers (filled by a test). */
    public static final List<ProductDetails> catalog = new ArrayList<>();
    /** Purchases the user holds. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** A purchase flow ends paid only when a test sets this; otherwise the user cancels. */
    public static boolean purchaseSucceeds = false;
    /** Whether the store can be reached at all. */
    public static boolean available = true;

    private StandInBilling() {
    }

    public static void reset() {
        catalog.clear();
        owned.clear();
        purchaseSucceeds = false;
        available = true;
    }

    /** Adds a subscription base plan (and, with an offer id, a free first phase) to the catalog. */
    public static void addSubscriptionPlan(String productId, String basePlanId, String offerId,
                                           String period, long priceMicros, String formattedPrice, String currency) {
        ProductDetails product = null;
        for (ProductDetails p : catalog) {
            if (p.getProductId().equals(productId)) {
                product = p;
            }
        }
        if (product == null) {
            product = new ProductDetails(productId, BillingClient.ProductType.SUBS, null, new ArrayList<>());
            catalog.add(product);
        }
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        if (offerId != null) {
            phases.add(new ProductDetails.PricingPhase(period, "Free", 0L, currency));
        }
        phases.add(new ProductDetails.PricingPhase(period, formattedPrice, priceMicros, currency));
        product.getSubscriptionOfferDetails().add(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId,
                new ArrayList<>(), productId + ":" + basePlanId + (offerId == null ? "" : ":" + offerId),
                new ProductDetails.PricingPhases(phases)));
    }

    /** Adds a one-time product to the catalog. */
    public static void addOneTimeProduct(String productId, long priceMicros, String formattedPrice, String currency) {
        catalog.add(new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currency), null));
    }
}
