package app.subscription;

import A0.d_2;
import A0.j_2;
import A0.k_2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.dranotia.skitracker.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the billing client: connects, queries the active "subs" purchase,
 * loads the subscription plans for pricing and launches the purchase flow.
 */
public class SubscriptionManager implements j_2, d_2 {

    // Delay before reconnecting after the billing service disconnects
    private static final long RECONNECT_DELAY_MS = 10_000L;

    private final Context appContext;
    private final String productId;
    private final boolean proOnly;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Token of the active subscription, used when replacing it in a purchase flow
    private String pendingPurchaseToken = null;
    private boolean disposed = false;

    private com.android.billingclient.api.a_2 billingClient;
    private com.android.billingclient.api.f_2 productDetails;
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
        disposed = false;
        billingClient = com.android.billingclient.api.a_2.e(appContext)
                .c(this)
                .b(com.android.billingclient.api.e_2.c()
                        .b()
                        .a())
                .a();
        billingClient.h(this);
    }

    public void disconnect() {
        disposed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (billingClient != null) {
            billingClient.b();
        }
    }

    // endregion

    // region Connection callbacks

    @Override
    public void b(com.android.billingclient.api.d_2 billingResult) {
        if (billingResult.c() != 0) {
            Log.w("SubscriptionManager", "Billing setup failed: " + billingResult.a());
            if (proOnly) {
                postToListeners(SubscriptionManager::notifyUnavailable);
            }
            return;
        }
        queryActivePurchases();
        if (proOnly) {
            queryProducts();
        }
    }

    @Override
    public void c() {
        // Reconnect after a delay unless disposed
        if (!disposed) {
            handler.postDelayed(this::retryConnection, RECONNECT_DELAY_MS);
        }
    }

    private void retryConnection() {
        if (disposed || billingClient == null) {
            return;
        }
        billingClient.h(this);
    }

    private static void notifyUnavailable(SubscriptionListener l) {
        l.onUnavailable();
    }

    // endregion

    // region Active purchases

    public void queryActivePurchases() {
        if (billingClient == null || !billingClient.c()) {
            return;
        }
        k_2 params = k_2.b()
                .b("subs")
                .a();
        billingClient.g(params, (billingResult, purchases) -> {
            if (billingResult.c() != 0) {
                return;
            }
            Purchase active = null;
            for (Object object : purchases) {
                Purchase purchase = (Purchase) object;
                if (purchase.b().contains(productId)
                        && purchase.c() == 1) {
                    active = purchase;
                    break;
                }
            }
            if (active != null) {
                // Keep the token for replacing the subscription later
                pendingPurchaseToken = active.d();
                // Acknowledge the purchase if it is not yet acknowledged
                acknowledge(active, null);
            } else {
                pendingPurchaseToken = null;
            }
            // Active status is driven by purchases, not by acknowledgement.
            FeatureFlags.setProStatus(appContext, active != null);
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
        g_2 params = g_2
                .a()
                .b(Collections.singletonList(g_2.b_2
                        .a()
                        .b(productId)
                        .c("subs")
                        .a()))
                .a();
        billingClient.f(params, (billingResult, productDetailsResult) -> {
            List results = productDetailsResult.a();
            if (billingResult.c() != 0
                    || results == null || results.isEmpty()) {
                Log.w("SubscriptionManager",
                        "Products not loaded: " + billingResult.a());
                postToListeners(SubscriptionListener::onUnavailable);
                return;
            }
            productDetails = (com.android.billingclient.api.f_2) results.get(0);
            List pricingPlans = productDetails.f();
            plans = pricingPlans == null ? Collections.emptyList() : pricingPlans;
            postToListeners(SubscriptionListener::onProductsLoaded);
        });
    }

    // endregion

    // region Plan info

    public PlanInfo getYearlyPlan() {
        return findPlan("yearly");
    }

    public PlanInfo getMonthlyPlan() {
        return findPlan("monthly");
    }

    public PlanInfo getYearlyIntroPlan() {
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
        if (productDetails == null || offerToken == null || offerToken.isEmpty()) {
            return;
        }
        c_2.b_2 productParams = c_2.b_2
                .b()
                .c(productDetails)
                .b(offerToken)
                .a();
        c_2.a_2 flowBuilder = c_2.b()
                .b(Collections.singletonList(productParams));
        if (pendingPurchaseToken != null) {
            flowBuilder.c(c_2.c_3.a()
                    .b(pendingPurchaseToken)
                    .d(1)
                    .a());
        }
        billingClient.d(activity, flowBuilder.a());
    }

    @Override
    public void a(com.android.billingclient.api.d_2 billingResult,
                  List purchases) {
        if (billingResult.c() == 0 && purchases != null) {
            for (Object object : purchases) {
                Purchase purchase = (Purchase) object;
                if (purchase.b().contains(productId)
                        && purchase.c() == 1) {
                    // Keep the token for replacing the subscription later
                    pendingPurchaseToken = purchase.d();
                    acknowledge(purchase, this::markSubscribed);
                }
            }
        }
    }

    private void acknowledge(Purchase purchase, Runnable onAcknowledged) {
        if (purchase.f()) {
            if (onAcknowledged != null) {
                onAcknowledged.run();
            }
            return;
        }
        billingClient.a(
                A0.a_2.b()
                        .b(purchase.d())
                        .a(),
                (result) -> {
                    if (result.c() == 0 && onAcknowledged != null) {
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
        handler.post(() -> {
            if (listener != null && !disposed) {
                notifier.deliver(listener);
            }
        });
    }

    private interface Notifier {
        void deliver(SubscriptionListener listener);
    }

    private PlanInfo findPlan(String id) {
        for (Object planObj : plans) {
            com.android.billingclient.api.f_2.e_2 plan =
                    (com.android.billingclient.api.f_2.e_2) planObj;
            if (plan.b() != null) {
                continue;
            }
            if (!id.equals(plan.a()) && !plan.c().contains(id)) {
                continue;
            }
            List phases = plan.e().a();
            if (!phases.isEmpty()) {
                com.android.billingclient.api.f_2.c_2 pricing =
                        (com.android.billingclient.api.f_2.c_2) phases.get(phases.size() - 1);
                PlanInfo info = new PlanInfo();
                fillPrice(info, pricing);
                info.setOfferId(plan.d());
                return info;
            }
        }
        PlanInfo none = new PlanInfo();
        none.setPrice("-");
        return none;
    }

    // Looks for the intro offer of the base plan; falls back to the plain plan
    // when no matching offer with at least two phases exists.
    private PlanInfo findIntroPlan(String planId, String offerId) {
        for (Object planObj : plans) {
            com.android.billingclient.api.f_2.e_2 offer =
                    (com.android.billingclient.api.f_2.e_2) planObj;
            if (!offerId.equals(offer.b())
                    && !offer.c().contains(offerId)) {
                continue;
            }
            if (!planId.equals(offer.a())) {
                continue;
            }

            List phases = offer.e().a();
            if (phases.size() < 2) {
                continue;
            }

            PlanInfo intro = new PlanInfo();
            com.android.billingclient.api.f_2.c_2 lastPhase =
                    (com.android.billingclient.api.f_2.c_2) phases.get(phases.size() - 1);
            fillPrice(intro, lastPhase);

            com.android.billingclient.api.f_2.c_2 firstPhase =
                    (com.android.billingclient.api.f_2.c_2) phases.get(0);
            if (firstPhase.c() == 0L) {
                intro.setTrialDays(DurationUtils.parseDays(firstPhase.a()));
                intro.setIntroPeriod(firstPhase.b());
            }
            if (phases.size() >= 3) {
                com.android.billingclient.api.f_2.c_2 actualPhase =
                        (com.android.billingclient.api.f_2.c_2) phases.get(1);
                intro.setIntroPrice(actualPhase.b());
                intro.setIntroPriceMicros(actualPhase.c());
            }

            intro.setOfferId(offer.d());
            return intro;
        }
        return findPlan(planId);
    }

    private static void fillPrice(PlanInfo info, com.android.billingclient.api.f_2.c_2 phase) {
        info.setPrice(phase.b());
        info.setPriceMicros(phase.c());
        info.setBillingPeriod(phase.d());
        info.setPeriodDays(DurationUtils.parseDays(phase.a()));
    }

    // endregion
}
