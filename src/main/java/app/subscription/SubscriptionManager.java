/*
 * Connects to the platform billing service, finds whether the configured subscription product is
 * owned and, for the Pro screen, loads the product's offers so prices can be shown and a purchase
 * started. connect must run first; onBillingSetupFinished then queries owned purchases and, when
 * proOnly is set, the product details. Purchase results arrive in onPurchasesUpdated, are
 * acknowledged, and update the stored status through FeatureFlags.setProStatus. Every listener
 * callback is posted to the main looper and is dropped after disconnect. The offer list loaded by
 * queryProducts feeds the plan getters, which return PlanInfo objects.
 */
package app.subscription;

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

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dranotia.skitracker.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the billing client: connects, queries the active "subs" purchase,
 * loads the subscription plans for pricing and launches the purchase flow.
 */
public class SubscriptionManager implements PurchasesUpdatedListener, BillingClientStateListener {

    // Delay before reconnecting after the billing service disconnects
    private static final long RECONNECT_DELAY_MS = 10_000L;

    private final Context appContext;
    private final String productId;
    private final boolean proOnly;
    /**
     * Main-looper handler used both for listener delivery and for the delayed reconnect;
     * disconnect clears all of its pending work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Token of the active subscription, used when replacing it in a purchase flow
    private String pendingPurchaseToken = null;
    /**
     * Set by disconnect and checked by the reconnect path and by each posted delivery, so nothing
     * reaches the listener after teardown.
     */
    private boolean disposed = false;

    private BillingClient billingClient;
    private ProductDetails productDetails;
    /**
     * Offers of the loaded product; empty until queryProducts succeeds, so the plan getters return
     * placeholder plans before then.
     */
    private List plans = Collections.emptyList();
    private SubscriptionListener listener;

    public SubscriptionManager(Context context, boolean proOnly,
                               SubscriptionListener listener) {
        this.appContext = context.getApplicationContext();
        this.productId = appContext.getString(R.string.g_sub_product_id);
        this.proOnly = proOnly;
        this.listener = listener;
    }

    // region Lifecycle

    public void connect() {
        // Resets disposed so a manager can be connected again after disconnect; each call builds a
        // new client.
        disposed = false;
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        billingClient.startConnection(this);
    }

    public void disconnect() {
        disposed = true;
        listener = null;
        // Drops queued reconnects and deliveries; listener is also nulled, so a delivery already
        // running finds nothing to call.
        handler.removeCallbacksAndMessages(null);
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    // endregion

    // region Connection callbacks

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Code 0 is the billing library's OK response; any other result stops here and, for the
        // Pro screen, reports the product as unavailable.
        if (billingResult.getResponseCode() != 0) {
            Log.w("SubscriptionManager", "Billing setup failed: " + billingResult.getDebugMessage());
            if (proOnly) {
                postToListeners(SubscriptionManager::notifyUnavailable);
            }
            return;
        }
        // Owned purchases are queried for every caller, product details only when proOnly is set.
        queryActivePurchases();
        if (proOnly) {
            queryProducts();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnect after a delay unless disposed
        if (!disposed) {
            // Schedules a single retry after 10 seconds on the same client.
            handler.postDelayed(this::retryConnection, RECONNECT_DELAY_MS);
        }
    }

    private void retryConnection() {
        // Covers a retry that fires after disconnect, or before any client was built.
        if (disposed || billingClient == null) {
            return;
        }
        billingClient.startConnection(this);
    }

    private static void notifyUnavailable(SubscriptionListener l) {
        l.onUnavailable();
    }

    // endregion

    // region Active purchases

    public void queryActivePurchases() {
        // Does nothing until setup finishes; onBillingSetupFinished calls this once the client is
        // ready.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != 0) {
                return;
            }
            Purchase active = null;
            // Takes the first purchase of this product in state 1, the library's purchased state;
            // a pending purchase counts as not subscribed.
            for (Object object : purchases) {
                Purchase purchase = (Purchase) object;
                if (purchase.getProducts().contains(productId)
                        && purchase.getPurchaseState() == 1) {
                    active = purchase;
                    break;
                }
            }
            // An owned purchase is acknowledged without a callback, so this path never sends
            // onSubscribed; only onStatusChanged reports it.
            if (active != null) {
                // Keep the token for replacing the subscription later
                pendingPurchaseToken = active.getPurchaseToken();
                // Acknowledge the purchase if it is not yet acknowledged
                acknowledge(active, null);
            } else {
                pendingPurchaseToken = null;
            }
            // Active status is driven by purchases, not by acknowledgement.
            FeatureFlags.setProStatus(appContext, active != null);
            // The status is stored before the notification is posted, so the listener reads the
            // updated flags.
            final boolean subscribed = active != null;
            postToListeners(l -> notifyStatus(subscribed, l));
        });
    }

    private static void notifyStatus(boolean subscribed, SubscriptionListener l) {
        l.onStatusChanged(subscribed);
    }

    // endregion

    // region Products

    private void queryProducts() {
        // Queries exactly one product, the configured subscription id.
        QueryProductDetailsParams params = QueryProductDetailsParams
                .newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(productId)
                        .setProductType("subs")
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
            List results = productDetailsResult.getProductDetailsList();
            if (billingResult.getResponseCode() != 0
                    || results == null || results.isEmpty()) {
                Log.w("SubscriptionManager",
                        "Products not loaded: " + billingResult.getDebugMessage());
                postToListeners(SubscriptionListener::onUnavailable);
                return;
            }
            // Only the first returned product is kept; all its offers, base plans and promotional
            // offers alike, become plans.
            productDetails = (ProductDetails) results.get(0);
            List pricingPlans = productDetails.getSubscriptionOfferDetails();
            // A null offer list is replaced by an empty one so the plan lookups can iterate
            // without a check.
            plans = pricingPlans == null ? Collections.emptyList() : pricingPlans;
            postToListeners(SubscriptionListener::onProductsLoaded);
        });
    }

    // endregion

    // region Plan info

    public PlanInfo getYearlyPlan() {
        // Matches by base plan id or offer tag, e.g. a base plan with id yearly.
        return findPlan("yearly");
    }

    public PlanInfo getMonthlyPlan() {
        return findPlan("monthly");
    }

    public PlanInfo getYearlyIntroPlan() {
        // Falls back to the plain yearly plan when that intro offer is absent.
        return findIntroPlan("yearly", "free-yearly-introduction");
    }

    public PlanInfo getMonthlyIntroPlan() {
        return findIntroPlan("monthly", "free-monthly-introduction");
    }

    public String getProductId() {
        return productId;
    }

    // endregion

    // region Purchase flow and acknowledgement

    public void launchPurchase(Activity activity, String offerToken) {
        // Silently ignores calls made before products load or with an empty token, such as a
        // placeholder plan's offer id.
        if (productDetails == null || offerToken == null || offerToken.isEmpty()) {
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build();
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams));
        // When a token from an owned subscription is known, the flow replaces that subscription
        // instead of starting a second one.
        if (pendingPurchaseToken != null) {
            flowBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(pendingPurchaseToken)
                    .setSubscriptionReplacementMode(1)
                    .build());
        }
        billingClient.launchBillingFlow(activity, flowBuilder.build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  List purchases) {
        // Failed or cancelled flows and a null list change nothing; the stored status stays as
        // last written.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Object object : purchases) {
                Purchase purchase = (Purchase) object;
                if (purchase.getProducts().contains(productId)
                        && purchase.getPurchaseState() == 1) {
                    // Keep the token for replacing the subscription later
                    pendingPurchaseToken = purchase.getPurchaseToken();
                    // A fresh purchase reports onSubscribed, but only after acknowledgement
                    // succeeds or if it was already acknowledged.
                    acknowledge(purchase, this::markSubscribed);
                }
            }
        }
    }

    private void acknowledge(Purchase purchase, Runnable onAcknowledged) {
        // Already acknowledged purchases run the callback at once with no billing call.
        if (purchase.isAcknowledged()) {
            if (onAcknowledged != null) {
                onAcknowledged.run();
            }
            return;
        }
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                (result) -> {
                    // A failed acknowledgement runs nothing, so markSubscribed is skipped and the
                    // listener hears nothing for that purchase.
                    if (result.getResponseCode() == 0 && onAcknowledged != null) {
                        onAcknowledged.run();
                    }
                });
    }

    private void markSubscribed() {
        FeatureFlags.setProStatus(appContext, true);
        postToListeners(SubscriptionListener::onSubscribed);
    }

    // endregion

    // region Helpers

    private void postToListeners(Notifier notifier) {
        // listener and disposed are read when the post runs, not when it is queued, so a
        // disconnect in between suppresses delivery.
        handler.post(() -> {
            if (listener != null && !disposed) {
                notifier.deliver(listener);
            }
        });
    }

    private interface Notifier {
        void deliver(SubscriptionListener listener);
    }

    /**
     * Returns the first base plan matching id by base plan id or tag; entries with an offer id are
     * offers and are skipped.
     */
    private PlanInfo findPlan(String id) {
        for (Object planObj : plans) {
            ProductDetails.SubscriptionOfferDetails plan =
                    (ProductDetails.SubscriptionOfferDetails) planObj;
            if (plan.getOfferId() != null) {
                continue;
            }
            if (!id.equals(plan.getBasePlanId()) && !plan.getOfferTags().contains(id)) {
                continue;
            }
            List phases = plan.getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                // The last pricing phase is taken as the recurring price.
                ProductDetails.PricingPhase pricing =
                        (ProductDetails.PricingPhase) phases.get(phases.size() - 1);
                PlanInfo info = new PlanInfo();
                fillPrice(info, pricing);
                info.setOfferId(plan.getOfferToken());
                return info;
            }
        }
        // With no match, the price is "-" and the offer id stays empty, which launchPurchase
        // ignores.
        PlanInfo none = new PlanInfo();
        none.setPrice("-");
        return none;
    }

    // Looks for the intro offer of the base plan; falls back to the plain plan
    // when no matching offer with at least two phases exists.
    private PlanInfo findIntroPlan(String planId, String offerId) {
        for (Object planObj : plans) {
            ProductDetails.SubscriptionOfferDetails offer =
                    (ProductDetails.SubscriptionOfferDetails) planObj;
            // The offer must match by id or tag and belong to base plan planId, e.g.
            // free-yearly-introduction on base plan yearly.
            if (!offerId.equals(offer.getOfferId())
                    && !offer.getOfferTags().contains(offerId)) {
                continue;
            }
            if (!planId.equals(offer.getBasePlanId())) {
                continue;
            }

            List phases = offer.getPricingPhases().getPricingPhaseList();
            // Fewer than two phases leaves no intro phase before the recurring one, so the offer
            // is skipped.
            if (phases.size() < 2) {
                continue;
            }

            PlanInfo intro = new PlanInfo();
            ProductDetails.PricingPhase lastPhase =
                    (ProductDetails.PricingPhase) phases.get(phases.size() - 1);
            fillPrice(intro, lastPhase);

            ProductDetails.PricingPhase firstPhase =
                    (ProductDetails.PricingPhase) phases.get(0);
            // A zero-priced first phase is read as a free trial; e.g. P1W gives 7 trial days.
            if (firstPhase.getPriceAmountMicros() == 0L) {
                intro.setTrialDays(DurationUtils.parseDays(firstPhase.getBillingPeriod()));
                intro.setIntroPeriod(firstPhase.getBillingPeriod());
            }
            // With three or more phases the second phase is stored as the intro price, whether or
            // not the first was free; with exactly two it stays empty.
            if (phases.size() >= 3) {
                ProductDetails.PricingPhase actualPhase =
                        (ProductDetails.PricingPhase) phases.get(1);
                intro.setIntroPrice(actualPhase.getFormattedPrice());
                intro.setIntroPriceMicros(actualPhase.getPriceAmountMicros());
            }

            intro.setOfferId(offer.getOfferToken());
            return intro;
        }
        // No qualifying intro offer falls back to the plain plan, whose trial days stay 0.
        return findPlan(planId);
    }

    /**
     * The billing period is stored both as the raw string and converted to approximate days
     * through DurationUtils.
     */
    private static void fillPrice(PlanInfo info, ProductDetails.PricingPhase phase) {
        info.setPrice(phase.getFormattedPrice());
        info.setPriceMicros(phase.getPriceAmountMicros());
        info.setBillingPeriod(phase.getBillingPeriod());
        info.setCurrencyCode(phase.getPriceCurrencyCode());
        info.setPeriodDays(DurationUtils.parseDays(phase.getBillingPeriod()));
    }

    // endregion
}
