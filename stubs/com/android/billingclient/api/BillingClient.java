/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 8; the served 4.0.0 lacks the
 * product-details API the app calls): only the members the app calls. The store has no products
 * and the user owns nothing until a test's own call says otherwise (StandInBilling).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The billing client against the stand-in store (StandInBilling); answers arrive on the main thread. */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private int orders;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Stand-in store answered " + code);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = StandInBilling.available;
            stateListener.onBillingSetupFinished(result(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    private ProductDetails find(String productId) {
        for (ProductDetails p : StandInBilling.catalog) {
            if (p.getProductId().equals(productId)) {
                return p;
            }
        }
        return null;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : StandInBilling.owned) {
            for (String id : purchase.getProducts()) {
                ProductDetails p = find(id);
                if (p == null || p.getProductType().equals(params.productType)) {
                    purchases.add(purchase);
                    break;
                }
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(
                result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails p = find(product.productId);
            if (p != null && p.getProductType().equals(product.productType)) {
                found.add(p);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(
                result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE),
                new QueryProductDetailsResult(found)));
    }

    /** Opens the store's purchase screen; its user cancels unless StandInBilling.purchaseSucceeds. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || params.products == null || params.products.isEmpty()) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        final String productId = params.products.get(0).productDetails.getProductId();
        if (!StandInBilling.purchaseSucceeds) {
            handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        if (params.update != null) {
            for (Purchase old : new ArrayList<>(StandInBilling.owned)) {
                if (old.getPurchaseToken().equals(params.update.oldPurchaseToken)) {
                    StandInBilling.owned.remove(old);
                }
            }
        }
        orders++;
        final Purchase purchase = new Purchase(Collections.singletonList(productId), Purchase.PurchaseState.PURCHASED,
                "token-" + productId + "-" + orders, "GPA.STAND-IN-" + orders);
        StandInBilling.owned.add(purchase);
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_UNAVAILABLE;
        for (Purchase purchase : StandInBilling.owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final int answer = code;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(answer)));
    }
}
