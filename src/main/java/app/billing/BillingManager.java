package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ads.banner.Purchase;
import app.config.BillingConfig;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One-time products (ad-free, premium, premium promo) through Google Play billing. Ownership
 * is reported only from purchases Play returns as PURCHASED; pending or failed ones own nothing.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onSetupFinished(boolean success);

        void onProductOwned(String sku, boolean isOwned);

        void onPurchase(Purchase purchase);

        void onPurchaseStarted();
    }

    /** The ad-free product of the last billing set up. */
    public static String adBlockSku = "";

    private final BillingConfig skus;
    private final BillingListener listener;
    private BillingClient client;
    private boolean busy;

    private BillingManager(Context context, BillingConfig skus, BillingListener listener) {
        this.skus = skus;
        this.listener = listener;
        adBlockSku = skus.getAdblockSku();
        this.client = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    private List<String> allSkus() {
        return Arrays.asList(skus.getAdblockSku(), skus.getPremiumSku(), skus.getPromoSku());
    }

    private void whenReady(final Runnable action) {
        if (client == null) {
            return;
        }
        if (client.isReady()) {
            action.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (listener != null) {
                    listener.onSetupFinished(ok);
                }
                if (ok) {
                    action.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                busy = false;
            }
        });
    }

    /** Asks Play which of the products the user owns and reports each. */
    public void refresh() {
        whenReady(() -> client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            List<String> owned = new ArrayList<>();
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    owned.addAll(purchase.getProducts());
                }
            }
            if (listener != null) {
                for (String sku : allSkus()) {
                    listener.onProductOwned(sku, owned.contains(sku));
                }
            }
        }));
    }

    /** Starts the purchase of the ad-free product. */
    public void launchPurchase(final Activity activity) {
        if (busy) {
            return;
        }
        busy = true;
        whenReady(() -> {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Arrays.asList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skus.getAdblockSku())
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()))
                    .build();
            client.queryProductDetailsAsync(params, (result, details) -> {
                List<ProductDetails> products = details.getProductDetailsList();
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || products == null || products.isEmpty()) {
                    busy = false;
                    return;
                }
                ProductDetails product = products.get(0);
                activity.runOnUiThread(() -> client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Arrays.asList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product).build()))
                        .build()));
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        busy = false;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (final com.android.billingclient.api.Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
            }
            for (String sku : purchase.getProducts()) {
                if (listener != null) {
                    listener.onProductOwned(sku, true);
                    listener.onPurchase(new Purchase(sku, null, purchase.getOrderId(), purchase.getPurchaseToken()));
                }
            }
        }
    }

    /** Play billing delivers results through onPurchasesUpdated; nothing comes through activity results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Ends a purchase that is still waiting, so a new one can start. */
    public void release() {
        busy = false;
    }

    public void flush() {
        busy = false;
    }

    public void disconnect(Context context) {
        if (client != null) {
            client.endConnection();
            client = null;
        }
    }

    public static class BillingManagerBuilder {
        private final Context context;
        private final BillingConfig skus;
        private BillingListener listener;

        public BillingManagerBuilder(Context context, BillingConfig skus) {
            this.context = context;
            this.skus = skus;
        }

        public BillingManagerBuilder setListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingManager build() {
            return new BillingManager(context, skus, listener);
        }
    }
}
