/*
 * Abstract activity that wraps a subclass's screen in a shared base layout and adds banner and
 * interstitial ads, a consent flow run through BannerController, billing through BillingManager, a
 * splash, a side drawer menu and background sync tasks. Two bit masks gate almost every branch:
 * featureFlags, set by the subclass and tested with hasFeature, and features, read from the "Feat"
 * preference and reloaded in onStart and on a config broadcast. Unless onCreate is overridden, it
 * runs initActivityDefault with flags 1. The subclass's setContentView then fills rootLayout and
 * triggers initAds. Protected empty methods such as onAdsReady, the onConsent hooks and the
 * on*Purchased hooks are the points where a subclass reacts to consent, purchase and ad events.
 */
package app.base;

import ads.banner.BannerController;
import ads.banner.ConfigurationTracker;
import ads.banner.Purchase;

import app.billing.BillingManager;
import app.config.AnalyticsTracker;
import app.config.AppConfig;
import app.config.AppUtils;
import app.config.BillingConfig;
import app.dialog.AppsDialog;
import app.interstitial.InterstitialResult;
import app.interstitial.InterstitialTask;
import app.recommend.AdRecord;
import app.recommend.RecommendationSyncTask;
import app.resources.AdType;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.sidemenu.SideMenuAdapter;
import app.sidemenu.SideMenuHeader;
import app.sidemenu.SideMenuHeaderHolder;
import app.sidemenu.SideMenuItem;
import app.sync.FeatureSyncTask;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.FormError;

import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.applib.utils.InAppUpdateManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class BaseAdActivity extends AppCompatActivity {

    /**
     * Container inside activityBase that every setContentView override clears and refills;
     * initActivity looks it up, so setContentView must only run after initActivity.
     */
    protected View rootLayout;

    /**
     * Registered once by ensureBackCallback; dispatchBackPress switches it off for one dispatch so
     * the default back handling is reached.
     */
    private OnBackPressedCallback backCallback;
    /**
     * Full-screen loading dialog owned by showLoader and dismissLoader; dismissLoader resets it to
     * null, and showLoader skips creating a new one while one is showing.
     */
    private Dialog loaderDialog;
    private ImageView adPlaceholder;
    /**
     * Fallback value for the "Feat" preference, used each time features is reloaded.
     */
    private int defaultFeatures;
    private Handler handler;
    /**
     * Set on the first onStart when bit 4096 is on; setBannerEnabled checks it to decide whether
     * onAdsReady may run now or must wait for that onStart.
     */
    private boolean createFinished = false;
    /**
     * Set when the consent host reports an unfinished privacy step; onResume then re-runs
     * showConsentForm and clears it, and onRotationStop also clears it.
     */
    private boolean consentPending = false;
    private boolean adOpened = false;
    /**
     * Time of the last back press that showed the press-again toast; 0 means no window is open, so
     * the next press starts a new one.
     */
    private long lastBackPressTime;
    private DrawerLayout drawerLayout;
    private DrawerLayout.DrawerListener drawerListener;
    private AdListener adListener;
    /**
     * Remote bit mask, separate from featureFlags: isRecomEnabled tests bit 1,
     * isBannerFeatureEnabled bit 2, isPromoFeatureEnabled bit 4, hasSplash bit 8 and
     * isRatingEnabled bit 64.
     */
    private int features;
    /**
     * Time in ms an interstitial has to load. requestAd overwrites it on each call, and the
     * wrapped listener compares the time elapsed since adRequestTime against it.
     */
    private long adTimeout = 10000L;
    private long adRequestTime = 0L;
    /**
     * Wrapped listener of the latest interstitial request. The full-screen callbacks of a loaded
     * ad read this field when they fire, so a newer request also becomes the target of events from
     * an older ad.
     */
    private AdListener interstitialListener;
    private InterstitialAd interstitialAd;
    private BillingManager billingManager;
    private AppConfig remoteConfig;
    private AnalyticsTracker analytics;
    private SideMenuAdapter sideMenuAdapter;
    private SideMenuHeaderHolder sideMenuHeaderHolder;
    /**
     * Controller for the consent flow and the rotating banner, created once in initAdManager and
     * used whenever bit 4096, 8192 or 16384 is set.
     */
    private BannerController adManager;
    private BannerController.BannerHost adManagerListener;
    private ImageView menuIcon;
    private boolean adsOff;
    private ActionReceiver actionReceiver;
    private ProgressDialog progressDialog;
    /**
     * True after the AdView banner loads and false after it fails; the placeholder click listener
     * uses it to choose between opening the store and opening network settings.
     */
    private boolean adLoaded;
    /**
     * True while the controller's banner stands in for a failed AdView banner; setBannerEnabled
     * shows it again once consent completes.
     */
    private boolean adFallback = false;
    /**
     * Launch dialog produced by InterstitialTask; hideSplash shows it over the splash and then
     * clears it.
     */
    private InterstitialResult pendingDialog = null;
    /**
     * Whether onPause, onStop and onDestroy stop the sound. It is set false just before leaving
     * for settings, feedback or support, so the sound keeps playing. onRestart, onStart and
     * onResume set it back to true.
     */
    protected boolean soundEnabled = true;
    /**
     * False from initActivity until the content is shown; onBackPressed ignores every press while
     * it is false.
     */
    protected boolean menuReady = true;
    /**
     * Mirrors onWindowFocusChanged; onResume restarts the sound only when the window has focus.
     */
    protected boolean windowFocused = true;
    /**
     * Set when no splash runs; the next onPostResume clears it and calls scheduleAdUpdate once.
     */
    protected boolean pendingAdShow = false;
    /**
     * Cleared when requestAd starts a load. The wrapped listener sets it on a load and on any
     * failure inside the timeout window, and the timeout runnable reports a failure only while it
     * is still false.
     */
    protected boolean interstitialReady = false;
    protected boolean loggingEnabled;
    protected boolean bannerEnabled = false;
    /**
     * Set once onAdsReady has run after the consent flow; finishConsentDialog reads it so the 3 s
     * backstop does not fire onAdsReady a second time.
     */
    public boolean consentFinished = false;
    /**
     * Lazily filled cache for getPrefs.
     */
    private SharedPreferences prefs;
    /**
     * Set when the consent host reports that consent finished but ads must wait; the first onStart
     * then runs the deferred onAdsReady.
     */
    private boolean isConsentDialogFinishedDelayed = false;
    private View footerView;
    /**
     * Bit mask chosen by the subclass and tested by hasFeature; addFeatureFlags can only add bits
     * to it.
     */
    private int featureFlags = 1;
    protected int contentLayout = 1;

    /**
     * Registers with ConfigurationTracker before any lifecycle callback runs;
     * onConfigurationChanged later forwards new configurations to the same tracker.
     */
    public BaseAdActivity() {
        ConfigurationTracker.attach(this);
    }

    // Temporarily disables our callback so the dispatcher falls through to the default handling.
    private void dispatchBackPress() {
        // With no callback registered, the framework's own back handling runs directly.
        if (backCallback == null) {
            super.onBackPressed();
            return;
        }

        // If the callback stayed enabled, the dispatcher would call it again, it would call
        // onBackPressed, and that would lead back here without end.
        backCallback.setEnabled(false);
        try {
            getOnBackPressedDispatcher().onBackPressed();
        } finally {
            // Re-enabled only while the activity is still alive, because the default handling
            // usually finishes it.
            if (!isFinishing() && !isDestroyed()) {
                backCallback.setEnabled(true);
            }
        }
    }
    /**
     * Creates the callback at most once and binds it to this activity's lifecycle, so every back
     * gesture reaches the onBackPressed override until the activity is destroyed.
     */
    private void ensureBackCallback() {
        if (backCallback != null) return;
        backCallback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // Call our override ONLY when callback is enabled.
                BaseAdActivity.this.onBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
    private void stopBilling() {
        if(billingManager !=null){
            billingManager.release();
            billingManager.disconnect(this);
        }
    }
    /**
     * Builds the billing manager with the SKUs from remote config. Each listener callback posts
     * its work through runOnUiThread before it touches dialogs, views or hooks.
     */
    private void initBilling() {
        billingManager = new BillingManager.BillingManagerBuilder(this, getBillingSkus())
                .setListener(new BillingManager.BillingListener() {
                    @Override
                    public void onSetupFinished(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the purchase progress dialog that onPurchaseStarted
                                // opened, if it exists, before any setup failure is reported.
                                if(progressDialog!=null) {
                                    progressDialog.dismiss();
                                }
                                if (!success) {
                                    new AlertDialog.Builder(BaseAdActivity.this)
                                            .setMessage(AppResourceIds.billingSetupFailed)
                                            .setPositiveButton("OK", null)
                                            .create()
                                            .show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProductOwned(final String sku, final boolean isOwned) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Each ownership report stores the flag for its SKU and calls
                                // initAdBanner, so the banner appears or disappears to match. The
                                // activation hooks run only when the product is owned, so a lost
                                // purchase only clears the flag. SKUs that match none of the three
                                // are ignored.
                                if (sku.equals(getBillingSkus().getAdblockSku())) {
                                    AppUtils.setAdblockPurchased(getApplicationContext(), isOwned);
                                    initAdBanner();
                                    if(isOwned) {
                                        onAdFreeEnabled();
                                    }
                                } else if (sku.equals(getBillingSkus().getPremiumSku())) {
                                    AppUtils.setPremiumPurchased(getApplicationContext(), isOwned);
                                    initAdBanner();
                                    if(isOwned) {
                                        onPremiumActivated();
                                        // The premium purchase analytics event is sent only when
                                        // bit 2048 is set, just like the enter and click events.
                                        if (hasFeature(2048)) {
                                            AnalyticsTracker.getInstance(BaseAdActivity.this).trackEvent(
                                                    "Premium",
                                                    "PAID",
                                                    "purchased", 1L);
                                        }
                                    }
                                } else if (sku.equals(getBillingSkus().getPromoSku())) {
                                    AppUtils.setPremiumPromoPurchased(getApplicationContext(), isOwned);
                                    initAdBanner();
                                    if (isOwned) {
                                        onPromoActivated();
                                        if (hasFeature(2048)) {
                                            AnalyticsTracker.getInstance(BaseAdActivity.this).trackEvent(
                                                    "Premium",
                                                    "PAID_PROMO",
                                                    "purchased", 1L);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onPurchase(final Purchase purchase) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A completed purchase goes to the hook matching its SKU; unknown
                                // SKUs are dropped.
                                if (purchase.getSku().equals(getBillingSkus().getAdblockSku())) {
                                    onAdFreePurchased(purchase);
                                } else if (purchase.getSku().equals(getBillingSkus().getPremiumSku())) {
                                    onPremiumPurchased(purchase);
                                } else if (purchase.getSku().equals(getBillingSkus().getPromoSku())) {
                                    onPromoPurchased(purchase);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPurchaseStarted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows a non-cancelable progress dialog. When online it refreshes
                                // billing, and when offline it cancels the dialog and opens
                                // network settings instead of starting anything.
                                progressDialog = new ProgressDialog(BaseAdActivity.this);
                                progressDialog.setMessage(getString(AppResourceIds.purchaseInProgress));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                if (isOnline()) {
                                    billingManager.refresh();
                                } else {
                                    progressDialog.cancel();
                                    openPermissionSettings();
                                }
                            }
                        });
                    }
                })
                .build();
    }
    /**
     * Builds a new AdView sized by getBannerSize, forwards each event to the optional adListener,
     * takes any earlier AdView out of parent, then adds and loads the new one. If loadAd throws,
     * the exception is swallowed and the placeholder stays as the visible state.
     */
    private void loadBannerAd(RelativeLayout parent, String pubId) {

        AdView adView = new AdView(this);
        adView.setAdUnitId(pubId);
        adView.setAdSize(getBannerSize());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                if (adListener != null) { adListener.onAdClicked(); }
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) { adListener.onAdClosed(); }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load shows the placeholder unless isAdHidden says otherwise, tells
                // adListener, and hides the ad container.
                adLoaded = false;
                logWarning("FAILED TO LOAD ADS: " + error.getCode());
                if (adPlaceholder != null && !isAdHidden()) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                }
                super.onAdFailedToLoad(error);
                if (adListener != null) { adListener.onAdFailedToLoad(error); }
                RelativeLayout relativeLayout = findViewById(IdRes.adContainer);
                if(relativeLayout != null){
                    relativeLayout.setVisibility(View.GONE);
                }
                // In bit 4096 or 8192 mode, error code 3 together with refused consent switches to
                // the controller's banner in the emptied container and sets adFallback; any other
                // error removes that banner. In bit 16384 mode the controller's banner is shown
                // after every failure while the container stays hidden.
                if(hasFeature(4096)||hasFeature(8192)){
                    if(error.getCode()==3&&adManager.hasRefusedConsent()){
                        adManager.showBanner(BaseAdActivity.this, getAdFormat());
                        adFallback=true;
                        if( relativeLayout.getChildCount() > 0 ) {
                            relativeLayout.removeAllViewsInLayout();

                        }
                        relativeLayout.setVisibility(View.VISIBLE);
                        // If the controller is not ready yet, its banner stays hidden for now;
                        // setBannerEnabled makes it visible once consent completes.
                        if(!adManager.isReady()){
                            adManager.setBannerVisibility(View.GONE);
                        }

                        Log.d("Applib 268", "setupExaAds");
                    }
                    else{
                        adManager.removeBanner(getAdFormat());
                        adFallback=false;
                        Log.d("Applib 268", "disableExaAds");
                    }
                }
                else if(hasFeature(16384)){
                    if(relativeLayout != null){
                        relativeLayout.setVisibility(View.GONE);
                    }
                    adManager.showBanner(BaseAdActivity.this, getAdFormat());
                    adFallback=true;
                    Log.d("Applib 268", "setupExaAds");
                }
            }

            @Override
            public void onAdImpression() {
                if (adListener != null) { adListener.onAdImpression(); }
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // A successful load hides the placeholder and shows the container. In any
                // controller mode it also removes the controller's banner, so only one banner is
                // on screen.
                adLoaded = true;
                if (adPlaceholder != null) {
                    adPlaceholder.setVisibility(View.GONE);
                }
                super.onAdLoaded();
                if (adListener != null) { adListener.onAdLoaded(); }
                RelativeLayout relativeLayout = findViewById(IdRes.adContainer);
                if(relativeLayout != null){
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                if(hasFeature(4096)||hasFeature(8192)||hasFeature(16384)){
                    adManager.removeBanner(getAdFormat());
                }
            }

            @Override
            public void onAdOpened() {
                if (adListener != null) { adListener.onAdOpened(); }
                super.onAdOpened();
            }

        });
        // Removes any AdView left by an earlier call, so repeated initAdBanner runs do not stack
        // banners; children of other types stay.
        for (int i = 0 ; i < parent.getChildCount() ; i++){
            if (parent.getChildAt(i) instanceof AdView) {
                parent.removeView((AdView) parent.getChildAt(i));
            }
        }
        parent.addView(adView);
        try {
            adView.loadAd(createBannerRequest());
        } catch (Exception e) { }
    }
    /**
     * Turns sound back on, starts billing when bit 4 is set, registers the receiver for the six
     * actions ActionReceiver handles, then builds the side menu. Each path through initActivity
     * calls it once, and onDestroy unregisters the stored receiver.
     */
    private void registerActionReceiver() {
        soundEnabled = true;
        if (hasFeature(4)) { initBillingIfNeeded(); }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        intentFilter.addAction("SHARE_SELECTED");
        intentFilter.addAction("RATE_US_CLICKED");
        intentFilter.addAction("a4u_config_updated");
        actionReceiver = new ActionReceiver();
        // Registered as not exported, so only broadcasts sent from inside the app reach
        // ActionReceiver.
        registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        initSideMenu();
    }
    /**
     * Copies the header colors, title and icon into the held views. A title size of -1 keeps the
     * layout's size; any other value is applied in raw pixels. The holder must already be built by
     * initSideMenu.
     */
    private void bindSideMenuHeader(SideMenuHeader headerItem) {
        sideMenuHeaderHolder.root.setBackgroundColor(headerItem.getBackgroundColor());
        sideMenuHeaderHolder.title.setText(headerItem.getTitle());
        sideMenuHeaderHolder.title.setTextColor(headerItem.getTitleColor());
        sideMenuHeaderHolder.icon.setImageDrawable(headerItem.getIconDrawable());

        if (headerItem.getTitleSize() != -1) {
            sideMenuHeaderHolder.title.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    headerItem.getTitleSize()
            );
        }
        Log.d("AppLib230","Set side menu header contentt");
        sideMenuHeaderHolder.root.invalidate();
    }
    private boolean isExitAdEnabled() {
        // The exit dialog on back needs featureFlags bit 32, remote bit 2 and a non-premium user.
        return hasFeature(32) && isBannerFeatureEnabled();
    }
    private boolean shouldGenerateRecommendations() {
        // True when recommendations are enabled and more than getRecomTimeout ms have passed since
        // LAST_RECOM_GENERATION. With the default 86400000 ms (24 h), a last run 25 hours ago
        // qualifies and one 23 hours ago does not. A missing key reads as 0, so a first run
        // passes.
        return isRecomEnabled() && System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0L) > getRecomTimeout();
    }
    private void refreshBilling() {
        if (billingManager != null) {
            billingManager.refresh();
        }
    }
    private boolean isPromoFeatureEnabled() {
        // Promo needs remote bit 4 and a non-premium user.
        return (features & 4) == 4 && !isPremiumUser();
    }
    /**
     * Runs two background checks 500 ms later on the UI handler. The first starts the sync task
     * when bit 4 is set...
     */
    private void scheduleAdUpdate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFeature(64) && getAdNetwork() < 2) {
                    long lastUptime = AppUtils.getPrefs(BaseAdActivity.this).getLong("a4uUptime", 0L);
                    long timeoutA4U = getPrefs().getLong("UpdateDelay", 8640000L);
                    if (System.currentTimeMillis() - lastUptime > timeoutA4U && isOnline()) {
                        startUpdateTask();
                        SharedPreferences.Editor edit = AppUtils.getPrefs(BaseAdActivity.this).edit();
                        edit.putLong("a4uUptime", System.currentTimeMillis());
                        edit.apply();
                    }
                }
                if (isRecomEnabled() && isOnline() && shouldGenerateRecommendations()) {
                    saveRecomTime();
                    startService(new Intent(BaseAdActivity.this, RecomUpdater.class));
                }
            }
        }, 500L);
    }
    /**
     * Launch dialog needs featureFlags bit 512 plus the promo conditions.
     */
    private boolean isLaunchAdEnabled() { return hasFeature(512) && isPromoFeatureEnabled(); }
    /**
     * Ends the splash in one of two ways. With a pending dialog and a non-premium user, the dialog
     * is shown over the splash, the splash image is cleared at once, and the splash view is
     * removed and the background checks scheduled only when the dialog is dismissed. Otherwise the
     * content is shown, the splash hidden and the checks scheduled at once.
     */
    private void hideSplash() {
        if (pendingDialog != null && !isPremiumUser()) {
            pendingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View splashView = findViewById(IdRes.splash);
                    if (splashView != null) {
                        splashView.clearAnimation();
                        splashView.setVisibility(View.GONE);
                        scheduleAdUpdate();
                    }
                }
            });
            // On a finishing activity the dialog is not shown and pendingDialog stays set. After a
            // successful show it is cleared, so a later call, such as the 3 s timer, takes the
            // plain path.
            if (!isFinishing()) {
                pendingDialog.show();
                pendingDialog = null;
            }
            View splashView = findViewById(IdRes.splash);
            if (splashView != null) {
                splashView.clearAnimation();
                ((ImageView) splashView).setImageDrawable(null);
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            View splashView = findViewById(IdRes.splash);
            if (splashView != null) {
                splashView.clearAnimation();
                splashView.setVisibility(View.GONE);
            }
            scheduleAdUpdate();
        }
    }
    private void flushBilling() { if (billingManager != null) { billingManager.flush(); } }
    /**
     * Any error from the consent info request is passed to onConsentChanged, just like a change.
     */
    private void onConsentUpdateFailed(FormError error) {
        onConsentChanged();
    }

    /**
     * Loads the launch dialog in the background only when online and not premium; otherwise it
     * clears pendingDialog so hideSplash takes the plain path. When the result says instantStart,
     * the splash ends at once instead of waiting for the 3 s timer.
     */
    private void prepareDialog(boolean show) {
        if (isOnline() && !isPremiumUser()) {
            new InterstitialTask(this, show) {
                @Override
                public void onResult(InterstitialResult result, boolean instantStart) {
                    pendingDialog = result;
                    if (instantStart) {
                        hideSplash();
                    }
                }
            }.execute();
        } else {
            pendingDialog = null;
        }
    }
    /**
     * Starts an immediate in-app update from the side menu item; both success and error are
     * ignored here.
     */
    private void checkForUpdates() {
        InAppUpdateManager.getInstance().startImmediateUpdate(this, new InAppUpdateManager.UpdateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }
    protected static void logWarning(String s) {
        Log.w("Applib BaseActivity ", "AppLib Warning: " + s);
    }
    private void saveRecomTime() {
        // commit writes synchronously, so the timestamp is stored before RecomUpdater is started
        // right after.
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
    }
    /**
     * The loaded ad is shown 100 ms after its load callback.
     */
    private void loadInterstitialAd(String pubId, AdListener listener) { requestInterstitial(pubId, listener, 100L); }
    /**
     * Stores the wrapped listener before loading, because the load callbacks and the full-screen
     * callbacks of the loaded ad all report through interstitialListener.
     */
    private void requestInterstitial(String pubId, AdListener listener, long delay) {
        AdRequest request = createInterstitialRequest();
        interstitialListener = wrapInterstitialListener(listener, delay);
        InterstitialAd.load(this, pubId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd1) {
                super.onAdLoaded(interstitialAd1);
                // Kept so the wrapper's delayed runnable can show the ad.
                interstitialAd = interstitialAd1;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        interstitialListener.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failure to show is turned into a LoadAdError with the same code,
                        // message, domain and cause and no response info, so the wrapper handles
                        // it on the same path as a load failure.
                        interstitialListener.onAdFailedToLoad(new LoadAdError(
                                adError.getCode(),adError.getMessage(),
                                adError.getDomain(),adError.getCause(),null
                        ));
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        interstitialListener.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        interstitialListener.onAdOpened();
                    }
                });
                // Reported only after the full-screen callback is attached, so the show that the
                // wrapper starts already sends open, impression and close events.
                interstitialListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialListener.onAdFailedToLoad(loadAdError);
            }
        });
    }
    private long getRecomTimeout() {
        // Default is 86400000 ms, 24 hours, when the preference is absent.
        return getPrefs().getLong("AutoRecomTimeout", 86400000L);
    }
    /**
     * A height of 0 collapses the container for premium or consent-exempt users. Otherwise
     * getBannerDp is converted to pixels: 90 dp at density 2.0 gives 180 px.
     */
    private int getBannerHeight() {
        if(AppUtils.isPremium(this)||AppUtils.isConsentExempt(this)){

            return 0;
        }
        else {
            DisplayMetrics r = getResources().getDisplayMetrics();
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerDp(), r));
        }
    }
    /**
     * Hook that returns no consent object by default. It is passed to BannerController, and
     * onBackPressed blocks presses during the consent wait only when it is not null.
     */
    protected ConsentInformation  getConsentInformation () {
        return null;
    }
    /**
     * Stands in for super.onCreate and calls it first. It stores both masks, loads features from
     * "Feat", installs activityBase and finds rootLayout before the subclass's setContentView. A
     * launcher start takes one of three paths: splash with launch dialog, plain animated splash,
     * or no splash. Other starts show the content at once and leave the background checks to
     * onPostResume.
     */
    protected void initActivity(Bundle savedInstanceState, int featureFlags, int contentLayout, int features) {
        super.onCreate(savedInstanceState);
        ensureBackCallback();
        this.menuReady = false;
        this.featureFlags = featureFlags;
        this.defaultFeatures = features;
        // Handler on the main looper; every delayed splash step is posted to it.
        handler = new Handler();
        this.features = getPrefs().getInt("Feat", this.defaultFeatures);
        setContentLayout(contentLayout);
        remoteConfig = AppConfig.getInstance(getApplicationContext());
        // The super version is required here, because this class's own setContentView overrides
        // insert into rootLayout, which is only found on the next line.
        super.setContentView(LayoutRes.activityBase);
        rootLayout = findViewById(IdRes.contentRoot);
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (hasSplash()) {
                // Launch-dialog path: the splash fades in over 300 ms. At 600 ms the dialog is
                // prepared and the receiver and billing are started. At 3000 ms hideSplash ends
                // the splash, whether or not the dialog has arrived.
                if (isLaunchAdEnabled()) {
                    final Animation splashAnim = new AlphaAnimation(0, 1);
                    splashAnim.setDuration(300);
                    splashAnim.setFillAfter(true);
                    findViewById(IdRes.splash).startAnimation(splashAnim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareDialog(false);
                            registerActionReceiver();
                            refreshBillingIfReady();
                        }
                    }, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSplash();
                        }
                    }, 3000);
                } else {
                    // Plain splash path: the end of the animation schedules the background checks,
                    // and the receiver and billing are started at 300 ms.
                    Animation splashAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), AnimRes.splashAnimation);
                    splashAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scheduleAdUpdate();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    findViewById(IdRes.splash).startAnimation(splashAnim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerActionReceiver();
                            refreshBillingIfReady();
                        }
                    }, 300);
                }
                // In both splash paths the content becomes visible and back presses are accepted
                // at 3700 ms, after the 3000 ms hideSplash of the dialog path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setVisibility(View.VISIBLE);
                        menuReady = true;
                    }
                }, 3700);
            } else {
                // Without a splash, the launch dialog is loaded with show set to true. Otherwise
                // the background checks wait for onPostResume through pendingAdShow.
                if (isLaunchAdEnabled()) {
                    prepareDialog(true);
                } else {
                    pendingAdShow = true;
                }
                rootLayout.setVisibility(View.VISIBLE);
                registerActionReceiver();
                menuReady = true;
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            registerActionReceiver();
            menuReady = true;
            pendingAdShow = true;
        }
        if (hasFeature(2048)) {
            AnalyticsTracker.getInstance(BaseAdActivity.this).trackEvent("Premium", "Enter", "Entered", 1L);
        }
        // When an update check returns, the side menu is rebuilt so that item 900 can appear while
        // an update is in progress.
        if(hasFeature(32768)&&supportsBilling()){
            InAppUpdateManager.getInstance().checkForUpdate(this, new InAppUpdateManager.UpdateCallback() {
                @Override
                public void onResult(boolean isUpdateAvailable, int priority) {
                    initSideMenu();

                }
            });
        }

    }
    protected BannerController getAdManager() {
        return adManager;
    }
    /**
     * Placeholder clicks: with no banner loaded, offline opens network settings and online opens
     * the store page. With a banner loaded, only the offline case acts, clearing soundEnabled
     * first so onPause leaves the sound playing while the user is in settings.
     */
    protected View.OnClickListener createAdClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adLoaded) {
                    if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                        AppUtils.openNetworkSettings(BaseAdActivity.this);
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getStoreUrl()));
                        startActivity(intent);
                    }
                } else if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    soundEnabled = false;
                    AppUtils.openNetworkSettings(BaseAdActivity.this);
                }
            }
        };
    }
    /**
     * Hook for a view that the drawer listener hides and shows when the layout has no ad
     * container.
     */
    protected View getFallbackView() {
        return null;
    }
    /**
     * Default header with the app icon and title; a subclass returning null makes initSideMenu
     * skip the binding.
     */
    protected SideMenuHeader createSideMenuHeader() {

        return new SideMenuHeader.Builder(
                this,
                AdType.appIcon,
                AppResourceIds.sideMenuHeaderTitle
        ).build();
    }
    protected String getSupportEmail() {
        return remoteConfig == null ? "help@studio.example" : remoteConfig.getSupportEmail();
    }
    /**
     * Keys are the ids passed to onSideMenuItemClicked: 900 menuUpdate, 1000 menuBuy, 1100
     * menuNoAds, 1200 menuApps, 1300 menuHelp, 1400 menuShare. SparseArray keeps entries ordered
     * by key, so 900 sorts first when present. Ids without a case in onSideMenuItemClicked, such
     * as 1000 and 1400, only close the drawer unless a subclass handles them.
     */
    protected SparseArray createSideMenuItems() {
        SparseArray items = new SparseArray<SideMenuItem>();
        items.put(
                1000,
                createMenuItemWithFlag(
                        AdType.menuBuy,
                        AppResourceIds.menuItemBuy,
                        true
                )
        );
        // Item 1100 is added only when billing bit 4 is set and the user is not premium.
        if (hasFeature(4)&&!AppUtils.isPremium(this)) {
            items.put(1100, createMenuItem(AdType.menuNoAds, AppResourceIds.menuItemNoAds));
        }
        items.put(1200, createMenuItem(AdType.menuApps, AppResourceIds.menuItemApps));
        items.put(
                1300,
                createMenuItem(AdType.menuHelp, AppResourceIds.menuItemHelp)
        );

        items.put(
                1400,
                createMenuItem(AdType.menuShare, AppResourceIds.menuItemShare)
        );
        // Item 900 is present only while an in-app update is in progress.
        if(hasFeature(32768)&&supportsBilling()&&InAppUpdateManager.getInstance().isUpdateInProgress()){
            items.put(900, createMenuItemWithFlag(AdType.menuUpdate, AppResourceIds.menuItemCheckForUpdate,true));
        }
        return items;
    }
    protected String getPromoUrl() {
        return remoteConfig == null ? "nolink" : remoteConfig.getPromoUrl();
    }
    protected void onMailSent() {

    }
    protected AdRecord getAdUnit() {
        // Without remote config a fixed record with provider "AM" is used, so requestAd still
        // tries a load.
        return remoteConfig == null ? new AdRecord("AM", "IN", "0", adTimeout) : remoteConfig.getInterstitialUnit();
    }
    /**
     * Pauses the AdView only when it is the container's first child. Any exception, including one
     * from a missing container, is printed and ignored. In any controller mode the banner rotation
     * is paused too.
     */
    protected void pauseAds() {
       try {
            RelativeLayout layout = findViewById(IdRes.adContainer);
           if( layout.getChildCount() > 0 ) {
               View view = layout.getChildAt(0);
               if( view instanceof AdView ) {
                  ((AdView)view).pause();
               }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(hasFeature(4096)||hasFeature(8192)||hasFeature(16384)){
           if(adManager !=null){
               adManager.pauseRotation(getAdFormat());

           }
       }
    }
    protected String getAppTitle() {
        return remoteConfig == null ? getString(AppResourceIds.defaultStoreLink) : remoteConfig.getAppTitle();
    }
    /**
     * Runs from every setContentView override, so it runs after each content change. With bit 1,
     * the first match among bits 4096, 8192 and 16384 picks the consent route; with none of them,
     * initAdBanner loads the AdView straight away. Both branches then wire the placeholder, and
     * offline also reports error 2 to adListener. Without bit 1, bit 4096 still marks ads ready so
     * onAdsReady fires.
     */
    protected void initAds() {
        if (hasFeature(1)) {
            if(hasFeature(4096)){
                initAdManager();
                // Only a user who is both consent-exempt and premium skips the consent form.
                if(AppUtils.isConsentExempt(getApplicationContext())&&AppUtils.isPremium(getApplicationContext())){
                    adManager.setReady(true);
                    onAdsReady();
                }
                else {
                    showConsentForm();
                }

            }
            else if(hasFeature(8192)){
                if(AppUtils.isConsentExempt(getApplicationContext())&&AppUtils.isPremium(getApplicationContext())){
                    adManager.setReady(true);
                    onAdsReady();
                }
                else {
                    showGdprConsentForm();
                }

            }
            else if(hasFeature(16384)){
                initAdManager();
            }
            else {
                initAdBanner();
            }
            if (isOnline()) {
                adPlaceholder = findViewById(IdRes.adPlaceholder);
                if (adPlaceholder != null) {

                    adPlaceholder.setImageResource(getAdPlaceholderRes());
                    if (isPremiumUser() || isAdHidden()) { adPlaceholder.setVisibility(View.GONE); }
                    adPlaceholder.setOnClickListener(createAdClickListener());
                }
            } else {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(2, "App is Offline", "com.rennenia.applib", null, null));
                }
                adPlaceholder = findViewById(IdRes.adPlaceholder);
                if (adPlaceholder != null) {
                    adPlaceholder.setImageResource(getAdPlaceholderRes());
                    if (isPremiumUser() || isAdHidden()) { adPlaceholder.setVisibility(View.GONE); }
                    adPlaceholder.setOnClickListener(createAdClickListener());
                }
            }
        }else {
            if(hasFeature(4096)) {
                if(adManager!=null){
                    adManager.setReady(true);
                }
                onAdsReady();
                consentFinished =true;
            }
        }
    }
    protected String getStoreUrl() {
        return remoteConfig == null ? getString(AppResourceIds.defaultStoreLink) : remoteConfig.getStoreUrl();
    }
    protected void onRateUsClicked() {

    }
    /**
     * Fetched once and cached for later calls.
     */
    protected SharedPreferences getPrefs() {
        SharedPreferences prefs = this.prefs;
        if (prefs == null) {
            prefs = AppUtils.getPrefs(getApplicationContext());
            this.prefs = prefs;
        }
        return prefs;
    }
    /**
     * Resumes the first-child AdView the same way pauseAds pauses it. The controller's rotation
     * resumes only for non-premium users.
     */
    protected void resumeAds() {
        try {
            RelativeLayout layout = findViewById(IdRes.adContainer);
            if( layout.getChildCount() > 0 ) {
                View view = layout.getChildAt(0);
                if( view instanceof AdView ) {
                    ((AdView)view).resume();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if( !AppUtils.isPremium(BaseAdActivity.this)&&(hasFeature(4096)||hasFeature(8192)||hasFeature(16384))){
            if(adManager !=null){
                adManager.resumeRotation(getAdFormat());
            }

        }
    }
    protected String getShareLink() {
        return remoteConfig == null ? "nolink" : remoteConfig.getShareLink();
    }
    protected void onShareSelected() {
    }
    protected DrawerLayout getDrawer() {
        return drawerLayout;
    }
    /**
     * Every id closes the drawer after its action, including ids with no case here; subclasses may
     * override it and call super.
     */
    protected void onSideMenuItemClicked(int id) {
        switch (id) {
            case 900:
                checkForUpdates();
                break;
            case 1100:
                handleBuyRequest();
                break;
            case 1200:
                openStore();
                break;
            case 1300:
                openFeedback();
                break;
        }
         closeSideMenu();

    }
    protected String getContactUrl() {
        return remoteConfig == null ? "nolink" : remoteConfig.getContactUrl();
    }
    /**
     * When offline, opens network settings instead. If starting the store intent throws, the
     * exception text picks one of two store-specific messages or the generic one, shown in a
     * dialog the user must close with OK.
     */
    protected void openStore() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getStoreUrl()));

            try {
                startActivity(intent);
            } catch (Exception e) {
                // Appending "" turns a null message into text, so the contains checks below cannot
                // throw.
                String errorMessage = e.getMessage() + "";
                String alertMessage;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if(errorMessage.contains("samsungapps")){
                    alertMessage = this.getString(AppResourceIds.samsungStoreMissing);
                } else if(errorMessage.contains("amzn://")){
                    alertMessage = this.getString(AppResourceIds.amazonStoreMissing);
                } else{
                    alertMessage = this.getString(AppResourceIds.storeMissing);
                }
                builder.setMessage(alertMessage);
                builder.setTitle(AppResourceIds.storeErrorTitle);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            AppUtils.openNetworkSettings(this);
        }
    }
    /**
     * Hook: returning true keeps the placeholder hidden through load failures and initAdBanner.
     */
    protected boolean isAdHidden() {
        return false;
    }
    /**
     * Can be called repeatedly. A failure to dismiss, for example when the window is already gone,
     * is ignored, and the field is cleared whenever it was set, so showLoader builds a new dialog
     * next time.
     */
    protected void dismissLoader() {
        if (loaderDialog != null) {
            if (loaderDialog.isShowing()) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e1) { }
            }

            loaderDialog = null;
        }
    }
    /**
     * With bits 1 and 4096 and an existing controller, marks it ready and consented, removes its
     * banner and fires onAdsReady, so a premium purchase ends any consent wait.
     */
    protected void onPremiumActivated() {
       if (hasFeature(1) && hasFeature(4096)) {
           if(adManager!=null){
               adManager.setReady(true);
               adManager.setConsentReady(true);
               adManager.removeBanner(getAdFormat());
               onAdsReady();
           }
        }

    }
    /**
     * Rebuilds the AdView banner state. It sets the container height from getBannerHeight, then
     * either clears the container and hides the placeholder for premium users, or loads a banner
     * when the banner record's provider is "AM". Billing reports and the consent host call it
     * again, and loadBannerAd replaces the previous AdView each time.
     */
    protected void initAdBanner() {
        Log.d("Applib BaseActivity ", "initAdBanner: 1");

        if (!hasFeature(1)) { return; }
        RelativeLayout adRelativeLayout = findViewById(IdRes.adContainer);
        adPlaceholder = findViewById(IdRes.adPlaceholder);

        if (adPlaceholder != null) {
            adPlaceholder.setImageResource(getAdPlaceholderRes());
        }

       if (adRelativeLayout != null) {
            adRelativeLayout.getLayoutParams().height = getBannerHeight();
       }



        if (isPremiumUser() || adsOff) {
            if (adRelativeLayout != null && adRelativeLayout.getChildCount() > 0) {
                adRelativeLayout.removeAllViews();
            }

            if (adPlaceholder != null) { adPlaceholder.setVisibility(View.GONE); }
        } else {
            AdRecord adUnit = getAdUnitConfigDefault();

            if (adRelativeLayout != null && adUnit.provider.equals("AM")) { loadBannerAd(adRelativeLayout, adUnit.pubId); }

            if (adPlaceholder != null) { adPlaceholder.setOnClickListener(createAdClickListener()); }
        }
       if(isAdHidden()){
           if (adPlaceholder != null) { adPlaceholder.setVisibility(View.GONE); }
       }

    }
    /**
     * Same as onPremiumActivated, except that onAdsReady fires only when the controller's banner
     * is not visible.
     */
    protected void onPromoActivated() {
        if (hasFeature(1) && hasFeature(4096)) {
            if (adManager != null) {
                adManager.setReady(true);
                adManager.setConsentReady(true);
                adManager.removeBanner(getAdFormat());
                if(!adManager.isBannerVisible()){
                    onAdsReady();
                }

            }
        }
    }
    protected void initBillingIfNeeded() {
        // Billing exists only when getAdNetwork is 0, the value it has without remote config.
        if (getAdNetwork() == 0) {
            initBilling();
        }
    }
    /**
     * Calls release on the billing manager before launching the purchase flow; the click analytics
     * event needs bit 2048.
     */
    protected void onBuyClicked() {
        if (billingManager != null) {
            billingManager.release();

            billingManager.launchPurchase(BaseAdActivity.this);
        }
        if (hasFeature(2048)) {
            AnalyticsTracker.getInstance(BaseAdActivity.this)
                    .trackEvent(
                            "Premium",
                            "PAID",
                            "clicked", 1L
                    );
        }
    }
    /**
     * Creates the controller and its host only on the first call, but requests consent info on
     * every call; the result goes to onConsentUpdateSuccess or onConsentUpdateFailed. The host
     * turns controller events into this activity's hooks and flags.
     */
    protected void initAdManager() {
        if (adManager == null) {
            adManagerListener = new BannerController.BannerHost() {

                // Backstop run 3 s after a delayed finish: if onAdsReady has not yet set
                // consentFinished, it marks the controller ready and runs the hook. It does not
                // set consentFinished itself.
                private void finishConsentDialog () {
                    if (!consentFinished) {
                        adManager.setReady(true);
                        onAdsReady();
                    }
                    Log.d("Applib 268", "onConsentDialogFinish: safety circuit: onConsentDialogFinishCalled = " + consentFinished);
                }
                @Override
                public void onLoadStart() {
                    // Loader changes are posted to the UI thread because the dialog must be
                    // created and dismissed there.
                    runOnUiThread(() -> showLoader());
                }
                @Override
                public void onLoadEnd() {
                    runOnUiThread(() -> dismissLoader());
                }
                @Override
                public void onConsentReady() {
                    onConsentAccepted();
                }
                @Override
                public void onReady() {
                    // The controller's ready event reloads the AdView banner and then calls the
                    // onConsentError hook.
                    initAdBanner();
                    onConsentError();
                }
                @Override
                public void setPrivacyButton(boolean done) {
                    onConsentShown();
                    if (!done) {
                        consentPending = true;
                    } else {
                        if (adManager != null) {
                            adManager.setReady(true);
                        }
                    }

                }
                @Override
                public void onRotationStop() {
                    consentPending = false;
                    onConsentDismissed();
                }
                @Override
                public void setBannerEnabled(boolean done) {

                    if (done) {
                        isConsentDialogFinishedDelayed = true;
                        if (createFinished) {
                            onAdsReady();
                            consentFinished =true;
                        }

                        new Handler().postDelayed( this::finishConsentDialog, 3000L);

                    } else {
                        isConsentDialogFinishedDelayed = false;
                        adManager.setReady(true);
                        onAdsReady();
                        consentFinished =true;
                    }
                    Log.d("Applib 268", "onConsentDialogFinish: isConsentDialogFinishedDelayed = " + isConsentDialogFinishedDelayed);
                    if(adFallback){
                        adManager.showBanner(BaseAdActivity.this, getAdFormat());
                        adManager.setBannerVisibility(View.VISIBLE);
                    }
                    if (adManager.canRequestAds()) {
                        initAdBanner();
                    }
                }

            };
            adManager = new BannerController(BaseAdActivity.this, analytics, adManagerListener, getConsentInformation(), getConsentDebugSettings());
    }
        adManager.requestConsentInfo(this, this::onConsentUpdateSuccess, this::onConsentUpdateFailed);

    }
    /**
     * Passes the label, title, promo link and support address to the share helper together with
     * the caller's company name.
     */
    public void shareApp(String companyName) {
        AppUtils.shareAppLink(
                this,
                getAppLabel(),
                getAppTitle(),
                getPromoUrl(),
                getSupportEmail(),
                companyName
        );
    }
    protected void selectSideMenuItem(int itemId) {
        // Does nothing before initSideMenu has built the adapter.
        if(sideMenuAdapter != null ) {
            sideMenuAdapter.selectItem(itemId);
        }
    }
    protected void onAdFreeEnabled() {
        // Marks item 1100 in the menu, then releases the consent wait like onPromoActivated.
        selectSideMenuItem(1100);
        if (hasFeature(1) && hasFeature(4096)) {
            if (adManager != null) {
                adManager.setReady(true);
                adManager.setConsentReady(true);
                adManager.removeBanner(getAdFormat());
                if(!adManager.isBannerVisible()){
                    onAdsReady();
                }
            }
        }
    }
    /**
     * Finishes, then starts the same intent; both transition overrides pass 0, so the restart
     * shows no animation.
     */
    public void restartActivity() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }
    /**
     * Needs drawerLayout in the base layout. With bit 1024 the drawer is unlocked and filled;
     * without it, the drawer is locked closed. It can run more than once, after
     * registerActionReceiver and after an update check. So the old drawer listener is removed
     * before a new one is added, the header is inflated only once, and the adapter is rebuilt from
     * current state.
     */
    protected void initSideMenu() {
        drawerLayout = findViewById(IdRes.drawerLayout);

        if (hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            menuIcon = findViewById(IdRes.menuIcon);
            if (hasFeature(1)) {
                if (drawerListener != null) {
                    drawerLayout.removeDrawerListener(drawerListener);
                }
                drawerListener = (new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {
                        // While the drawer is open, the banner becomes INVISIBLE, keeping its
                        // space, for users who would see ads; the fallback view is used when the
                        // layout has no container.
                        if(!AppUtils.isConsentExempt(getApplicationContext())&&!AppUtils.isPremium(getApplicationContext())) {
                            View adContainer = findViewById(IdRes.adContainer);
                            if (adContainer != null) {
                                adContainer.setVisibility(View.INVISIBLE);
                            } else {
                                if (getFallbackView() != null) {
                                    getFallbackView().setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDrawerClosed(View paramView)
                    {
                        if(!AppUtils.isConsentExempt(getApplicationContext())&&!AppUtils.isPremium(getApplicationContext())) {
                            View adContainer = findViewById(IdRes.adContainer);
                            if (adContainer != null) {
                                adContainer.setVisibility(View.VISIBLE);
                            } else {
                                if (getFallbackView() != null) {
                                    getFallbackView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
                drawerLayout.addDrawerListener(drawerListener);
            }
            ListView listView = findViewById(IdRes.sideMenuList);
            if (hasHeaderFooter()) {
                footerView = findViewById(IdRes.sideMenuFooter);
                // Footer lookup order: a footer already in the layout; otherwise one inflated and
                // added when the list has no footer; otherwise the alternate id.
                if (footerView == null && listView.getFooterViewsCount() == 0) {
                    footerView = getLayoutInflater().inflate(LayoutRes.sideMenuFooter, listView, false);
                    listView.addFooterView(footerView);
                } else if (footerView == null) {
                    footerView = findViewById(IdRes.sideMenuFooterAlt);
                }
                if (footerView != null) {
                    View supportItem = findViewById(IdRes.footerButton);
                    if (supportItem != null) {
                        supportItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                contactSupport();
                            }
                        });
                    }
                }
                View shadow = findViewById(IdRes.footerShadow);
                if (shadow != null) {
                    shadow.setVisibility(View.VISIBLE);
                }
            } else {
                View shadow = findViewById(IdRes.footerShadow);
                if (shadow != null) {
                    shadow.setVisibility(View.GONE);
                }
                footerView = findViewById(IdRes.sideMenuFooter);
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            }
            // The header is inflated only on the first run, and added to the list only when it has
            // no header yet.
            if (sideMenuHeaderHolder == null) {
                View headerView = getLayoutInflater().inflate(LayoutRes.sideMenuHeader, listView, false);
                if(headerView!=null){
                    sideMenuHeaderHolder = new SideMenuHeaderHolder();
                    sideMenuHeaderHolder.root = headerView.findViewById(IdRes.headerRoot);
                    sideMenuHeaderHolder.title = headerView.findViewById(IdRes.headerTitle);
                    sideMenuHeaderHolder.icon = headerView.findViewById(IdRes.headerIcon);
                }

                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }

            }
            SideMenuHeader headerItem = createSideMenuHeader();
            if (headerItem != null) {

                bindSideMenuHeader(headerItem);
            }
            // A new adapter is built on every run so items such as 900 and 1100 match the current
            // update and premium state.
            sideMenuAdapter = createSideMenuAdapter();
            listView.setAdapter(sideMenuAdapter);


        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
    /**
     * Both back and dismiss report onAdClosed to the listener.
     */
    protected void showExitDialog(final AdListener adListener) {
        new AppsDialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                if (adListener != null) { adListener.onAdClosed(); }
            }

            @Override
            public void onDismissed() {
                if (adListener != null) { adListener.onAdClosed(); }
            }
        }.show();
    }
    /**
     * Returns false and does nothing for premium or offline users. Otherwise it arms a timer that
     * dismisses the loader and reports error 7864 if nothing has arrived, records the request time
     * and posts the load. Example, timeout 5000 ms with a load at 6000 ms: the timer reports the
     * failure at 5000 ms, the wrapper sees 6000 ≥ 5000 and skips the show, and its failure handler
     * drops the late event, so the caller hears one failure.
     */
    protected boolean requestAd(boolean showLoader, final AdListener adListener, final long timeout) {
        if (!AppUtils.isPremium(getApplicationContext()) && isOnline()) {
            adTimeout = timeout;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoader();
                    if (adListener != null && !interstitialReady) {
                        adListener.onAdFailedToLoad(new LoadAdError(
                                7864,
                                "Timeout on loading ads",
                                "com.rennenia.applib",
                                null,
                                null
                        ));
                    }

                }
            }, timeout);
            if (showLoader) {
                showLoader();
            }
            adRequestTime = System.currentTimeMillis();
            // Cleared before the load is posted, so only an event from this request can silence
            // the timer.
            interstitialReady=false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AdRecord adUnit = getAdUnit();
                    if (adUnit.provider.equals("AM")) {
                        loadInterstitialAd(adUnit.pubId, adListener);
                    }
                }
            });
            return true;
        }
        return false;
    }
    protected void setContentLayout(int contentLayout) {
        // Only stored; nothing in this class reads it back.
        this.contentLayout = contentLayout;
    }
    protected final boolean isBannerFeatureEnabled() {
        return (this.features & 2) == 2 && !isPremiumUser();
    }
    protected String getBrandName() {
        return remoteConfig == null ? "Studio" : remoteConfig.getBrandName();
    }
    protected void openFeedback() {
        soundEnabled=false;
        // soundEnabled is cleared first so leaving for the feedback app does not stop the sound in
        // onPause.
        AppUtils.sendFeedback(this, getBrandName(), getPromoUrl(), getShareLink(), getMarketUrl(), getContactUrl());
    }
    protected void refreshBillingIfReady() {
        // Refresh needs a connection and getAdNetwork 0.
        if (isOnline()&&getAdNetwork() == 0) {
            refreshBilling();
        }
    }
    protected boolean isPremiumUser() { return AppUtils.isPremium(getApplicationContext()); }
    /**
     * Recommendations need featureFlags bit 128 and remote bit 1.
     */
    protected final boolean isRecomEnabled() { return hasFeature(128) && (features & 1) == 1; }
    protected void openPermissionSettings() {
        soundEnabled=false;
        AppUtils.openNetworkSettings(this); }
    /**
     * Offline opens network settings, premium users get an already-premium dialog, and only
     * getAdNetwork 0 starts a purchase; other networks do nothing.
     */
    protected void handleBuyRequest() {
        if (!isOnline()) {
            openPermissionSettings();
        } else if (AppUtils.isPremium(getApplicationContext())) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(AppResourceIds.alreadyPremiumTitle);
            dialog.setMessage(getResources().getString(AppResourceIds.alreadyPremiumMessage));
            dialog.show();
        } else if (getAdNetwork() == 0) {
            onBuyClicked();
        }
    }
    protected boolean isExitPromptEnabled() {
        return false;
    }
    /**
     * Makes sure the controller exists and has requested consent info. If consent is not ready,
     * checkConsent starts the flow and the host callbacks finish it; otherwise ads are marked
     * ready and onAdsReady runs at once.
     */
    protected void showConsentForm() {
        initAdManager();
      if(adManager!=null){
          if(!getAdManager().consentReady){
              adManager.checkConsent();}
          else {
              adManager.setReady(true);
              onAdsReady();
              consentFinished =true;
              Log.d("Applib 268", "showConsentForm: getConsentManager().consentReady = " + getAdManager().consentReady);
          }
      }

   }
    protected boolean supportsBilling() { return true; }
    /**
     * Every bit of feature must be set. With featureFlags 4097 (4096 | 1), hasFeature(4096),
     * hasFeature(1) and hasFeature(4097) are true and hasFeature(2) is false.
     */
    protected boolean hasFeature(final int feature) { return (this.featureFlags & feature) == feature; }
    protected void closeSideMenu() {
        if (drawerLayout != null) {

            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
    protected boolean isOnline() { return AppUtils.isNetworkAvailable(getApplicationContext()); }
    /**
     * Same as showConsentForm, but requestConsentForm starts the flow when consent is not ready.
     */
    protected void showGdprConsentForm() {
        initAdManager();
        if (adManager != null) {
            if (!getAdManager().consentReady) {
                adManager.requestConsentForm();
            } else {
                adManager.setReady(true);
                onAdsReady();
                consentFinished =true;
                Log.d("Applib 274", "showConsentForm: getConsentManager().consentReady = " + getAdManager().consentReady);
            }
        }
    }
    /**
     * Puts the timeout rule around the caller's listener. A load within adTimeout of adRequestTime
     * shows the ad after delay ms and reports onAdLoaded. A later load becomes a 7864 failure,
     * which the failure handler then drops because it is also late.
     */
    protected AdListener wrapInterstitialListener(final AdListener target, final long delay) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // Set before the time check, so the requestAd timer stays silent for late loads
                // too.
                interstitialReady = true;

                if (System.currentTimeMillis() - adRequestTime < adTimeout) {
                    new Handler().postDelayed((new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd != null) { interstitialAd.show(BaseAdActivity.this); }
                        }
                    }), delay);
                    if (target != null) { target.onAdLoaded(); }
                } else {
                    Log.w("Ads Failed", "timeout: " + adTimeout);
                    onAdFailedToLoad(new LoadAdError(
                            7864,
                            "Timeout on loading ads",
                            "com.rennenia.applib",
                            null,
                            null
                    ));
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (target != null) { target.onAdClicked();

                }
            }

            @Override
            public void onAdClosed() {
                logWarning("Interstitial Closed");
                if (target != null) { target.onAdClosed();

                }
                // The loader is dismissed after the caller hears the close.
                dismissLoader();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Failures outside the window are dropped because the requestAd timer has already
                // reported one. Those inside it set interstitialReady to silence the timer and
                // dismiss the loader.
                if (System.currentTimeMillis() - adRequestTime < adTimeout) {
                    interstitialReady=true;
                    logWarning("Interstitial Failed To Load ErrocCode:" + error.getCode());
                    dismissLoader();
                    // In any controller mode with refused consent, the exit dialog stands in for
                    // the ad and the caller gets code 7865 in place of the original code. With a
                    // null target, the dialog still shows and nothing is forwarded.
                    if(hasFeature(4096)||hasFeature(8192)||hasFeature(16384)){
                        if(adManager!=null && adManager.hasRefusedConsent()){
                            showExitDialog(target);
                            if (target != null) {
                                target.onAdFailedToLoad(
                                        new LoadAdError(7865,error.getMessage(),
                                                error.getDomain(),error.getCause(),
                                                error.getResponseInfo()));
                                return;
                            }
                        }
                    }
                    if (target != null) {
                        target.onAdFailedToLoad(error);

                    }

                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (target != null) { target.onAdImpression();

                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (target != null) { target.onAdOpened();

                }
            }
        };
    }
    protected final boolean isRatingEnabled() { return hasFeature(16) && (this.features & 64) == 64; }
    /**
     * Shows at most one loader: a full-screen, transparent, non-cancelable dialog built from the
     * loader layout.
     */
    protected void showLoader() {
        Log.d("Applib 268", "showLoader");
        if (loaderDialog != null && loaderDialog.isShowing())
            return;
        Log.d("Applib 268", "showLoader pdialog");
        loaderDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loaderDialog .requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderDialog.setCancelable(false);
        loaderDialog.setContentView(LayoutRes.loader);
        loaderDialog.show();
    }
    protected AdRequest createBannerRequest() {
        return buildAdRequest();
    }
    protected boolean hasHeaderFooter() {
        return false;
    }
    protected void flushBillingIfReady() { if (getAdNetwork() == 0) { flushBilling(); } }
    protected AdRequest createInterstitialRequest() {
        return buildAdRequest();
    }
    /**
     * Splash needs featureFlags bit 256 and remote bit 8.
     */
    protected final boolean hasSplash() { return hasFeature(256) && (this.features & 8) == 8; }
    protected SideMenuItem createMenuItem(int iconRes, int titleRes) {
        return createMenuItemWithFlag(iconRes, titleRes, false);
    }
    /**
     * Returns true only when it started a task; the task's static running check stops a second one
     * from starting while one runs.
     */
    protected boolean startUpdateTask() {
        if (AppUtils.isNetworkAvailable(this) && !RecommendationSyncTask.isRunning()) {
            new RecommendationSyncTask(getAdNetwork()).execute(new Context[]{this});
            return true;
        }
        return false;
    }
    /**
     * newFlag is passed to setEnabled on the item builder.
     */
    protected SideMenuItem createMenuItemWithFlag(int iconRes, int titleRes, boolean newFlag) {
       return new SideMenuItem.Builder(this, iconRes, titleRes)
                .setEnabled(newFlag)
                .build();
    }
    protected AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
    protected void logDebug(String msg) {
        if (this.loggingEnabled) { Log.d("Applib BaseActivity ", msg); }
    }
    /**
     * Throws when called before initSideMenu has built the header holder or with a null header;
     * otherwise it rebinds the header views.
     */
    protected void updateSideMenuHeader(SideMenuHeader headerItem) {
        if (sideMenuHeaderHolder == null) {
            Log.d("AppLib230","headerViewHolder == null Set side menu header contentt");
            throw new IllegalStateException(
                    "updateSideMenuHeader(ApplibSideMenuHeader headerItem) called before side menu initialisation"
            );
        }

        if (headerItem == null) {
            Log.d("AppLib230","headerItem == null Set side menu header contentt");
            throw new IllegalArgumentException(
                    "argument: ApplibSideMenuHeader headerItem can not be null"
            );
        }
        bindSideMenuHeader(headerItem);
    }
    /**
     * Each item click runs the adapter's own handling first, then onSideMenuItemClicked.
     */
    protected SideMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this, createSideMenuItems()) {
            @Override
            public void onItemClicked(int id) {
                super.onItemClicked(id);
                onSideMenuItemClicked(id);
            }
        };
    }
    /**
     * Bits are only ORed in; no method here clears a bit of featureFlags.
     */
    protected void addFeatureFlags(int featureFlags) {
        this.featureFlags |= featureFlags;
    }
    protected void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }
    /**
     * Opens the support link. onMailSent runs only after startActivity returns. If no app can open
     * the link, a toast appears; offline, network settings are opened with the sound left playing.
     */
    protected void contactSupport() {
        if (isOnline()) {
            try {
                startActivity(
                        new Intent("android.intent.action.VIEW", Uri.parse(getString(AppResourceIds.supportLink)))
                );
                onMailSent();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, AppResourceIds.noAppForLink, Toast.LENGTH_LONG).show();
            }
        } else {
            soundEnabled = false;
           openPermissionSettings();
        }
    }
    protected void onPromoPurchased(Purchase purchase) {
    }
    protected void onPremiumPurchased(Purchase purchase) {
    }
    /**
     * Width in dp is pixels divided by density, truncated: 1080 px at density 2.75 gives 392 dp.
     * getBannerDp, 90 by default, is passed as the maximum height of the inline adaptive size.
     */
    protected AdSize getBannerSize() {
        DisplayMetrics r = getResources().getDisplayMetrics();
        float adWidthPixels=r.widthPixels;
        float density=r.density;
        int adWidth = (int) (adWidthPixels / density);
       return AdSize.getInlineAdaptiveBannerAdSize(adWidth,getBannerDp());
    }
    protected void onAdFreePurchased(Purchase purchase) {
    }
    public int getAppIconRes() { return remoteConfig == null ? AdType.appIcon : remoteConfig.getAppIconRes(); }
    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Results are forwarded to billing only with getAdNetwork 0, an existing manager and a
        // non-null intent.
        if (getAdNetwork() == 0&&billingManager!=null) {
            if(intent!=null){
                billingManager.handleActivityResult(i, i1, intent);
            }

        }
    }
    /**
     * Checks run in order. A pending consent wait in bit 4096 mode with consent info blocks the
     * press, and so does an unfinished splash. An open drawer is closed. The exit dialog finishes
     * the activity when it is dismissed. The exit prompt needs two presses within 2000 ms.
     * Otherwise the default handling runs. Example: a prompt toast at t=10000 and a press at 11500
     * gives 1500 < 2000, so the second press exits.
     */
    @Override
    public void onBackPressed() {
        if (hasFeature(4096)&&adManager != null && !adManager.isReady()&&getConsentInformation()!=null) {
            return;
        }

        if (!menuReady) {
            return;
        }

        DrawerLayout dl = drawerLayout;
        if (dl != null && dl.isDrawerOpen(GravityCompat.START)) {
            // Resetting to 0 makes the next press after closing the drawer start a new prompt
            // window.
            lastBackPressTime = 0L;
            closeSideMenu();
        } else if (isExitAdEnabled()) {
            lastBackPressTime=0;
            AppsDialog appsDialog=  new AppsDialog(this) {
                @Override
                public void onDismissed() {
                    BaseAdActivity.this.finish();
                }
            };
            appsDialog.show();
        } else if (isExitPromptEnabled() && System.currentTimeMillis() - lastBackPressTime >= 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast(getString(AppResourceIds.pressBackAgain), Toast.LENGTH_SHORT);
        } else {
            dispatchBackPress();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigurationTracker.update(getApplication(), newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called here because initActivity calls it.
        initActivityDefault(savedInstanceState, 1, 1);
    }
    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if registerActionReceiver ran. The sound is stopped
        // unless the user left for settings or another app, and the controller's rotation is
        // cancelled in controller modes.
        if (actionReceiver != null) { unregisterReceiver(actionReceiver); }
        if (soundEnabled) { AppUtils.stopSound(); }
        if(hasFeature(4096)||hasFeature(8192)||hasFeature(16384))
        {

            if(adManager !=null){
                adManager.cancelRotation();
            }

        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Pausing ads needs bit 1; the sound is kept playing when soundEnabled was cleared before
        // leaving the app.
        if (hasFeature(1)) { pauseAds(); }
        if (soundEnabled) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }
        super.onPause();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The deferred background checks run once on the first resume after a start without a
        // splash.
        if(pendingAdShow){

                pendingAdShow=false;
                scheduleAdUpdate();
        }

    }
    @Override
    protected void onRestart() {
        soundEnabled = true;
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // After resuming ads in bit 4096 mode, a consent step left unfinished is retried, unless
        // the user is both consent-exempt and premium. resumeAdsHook then runs, and the pending
        // flag is cleared so the form is not retried on the next resume.
        if (hasFeature(1)) { resumeAds();
            if(hasFeature(4096)){

            if(!AppUtils.isConsentExempt(getApplicationContext())||!AppUtils.isPremium(getApplicationContext())) {
                if (consentPending && !getAdManager().consentReady ) {
                    showConsentForm();
                    resumeAdsHook();
                    consentPending = false;

                }
            }


         }
        }

        if (windowFocused) { AppUtils.startSound(this); }
        soundEnabled = true;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        // Billing is refreshed before analytics are set up. Features are reloaded from "Feat"
        // after super.onStart, so remote changes made while the activity was stopped apply.
        if (hasFeature(4)) { refreshBillingIfReady(); }
        soundEnabled = true;
        if (AppUtils.isAnalyticsEnabled(this, true)) { analytics = AnalyticsTracker.getInstance(this); }
        super.onStart();
        this.features = getPrefs().getInt("Feat", this.defaultFeatures);
        if (isRecomEnabled() && isOnline()) { new FeatureSyncTask(this).start(); }
        // The first onStart in bit 4096 mode finishes the handshake with setBannerEnabled: if
        // consent finished earlier, the deferred onAdsReady runs now. createFinished then lets
        // later consent results run onAdsReady at once.
        if(hasFeature(4096)) {
            if ( !createFinished ) {
                if(isConsentDialogFinishedDelayed){
                    adManager.setReady(true);
                    onAdsReady();
                    consentFinished =true;
                    Log.d("Applib 268", "onStart: isConsentDialogFinishedDelayed= " + isConsentDialogFinishedDelayed);
                }

                Log.d("Applib 268", "onStart: isOnCreateFinished = " + createFinished);
                createFinished = true;
            }
        }
    }
    @Override
    protected void onStop() {
        if (hasFeature(4)) { flushBillingIfReady(); }
        if (soundEnabled) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }
        // analytics is not null only if it was enabled at some onStart, so this sends a final
        // event when the user has since turned analytics off.
        if (analytics != null && !AppUtils.isAnalyticsEnabled(this, true)) {
            analytics.trackEvent(
                    "ui_action",
                    "AnalyticsOFF",
                    "TurnedOFF",
                    0L
            );
        }
        super.onStop();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus gains restart the sound; the stored value lets onResume skip the restart while
        // another window holds focus.
        windowFocused = hasFocus;
        if (hasFocus) { AppUtils.startSound(this); }
        super.onWindowFocusChanged(hasFocus);
    }
    protected String getMarketUrl() {
        return remoteConfig == null ? "nolink" : remoteConfig.getMarketUrl();
    }
    protected byte getAdNetwork() {
        // Without remote config this is 0, the value that turns on billing and the buy flow.
        return remoteConfig == null ? (byte) 0 : remoteConfig.getAdNetwork();
    }
    protected int getAdPlaceholderRes() { return remoteConfig == null ? AdType.adPlaceholder : remoteConfig.getAdPlaceholderRes(); }
    /**
     * Called from the controller's rotation-stop event; by default it opens the buy flow.
     */
    protected void onConsentDismissed() {
        handleBuyRequest();
    }
    public String getAppLabel() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest gives a plain label string, so nonLocalizedLabel is
        // used.
        return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(labelRes);
    }
    protected void onAdsReady(){

    }
    protected void onConsentAccepted(){

    }
    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into rootLayout rather than replacing the base layout,
        // so splash, drawer and ad container stay in place; initAds then rewires the ads for the
        // new content.
        ViewGroup wrapper = (ViewGroup)rootLayout;
        wrapper.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID, wrapper, true);
        initAds();
    }
    protected void onConsentShown(){

    }
    protected int getBannerDp(){
        return 90;
    }
    protected void onConsentError(){

    }
    protected AdRecord getAdUnitConfigDefault(){
        // Without remote config a fixed banner record with provider "AM" is used, so initAdBanner
        // still loads an AdView.
        return remoteConfig == null ? new AdRecord("AM", "BN", "0", adTimeout) : remoteConfig.getBannerUnit();
    }
    protected void onConsentChanged(){

    }
    protected void onConsentUpdateSuccess(){

    }
    protected BannerController.BannerType getAdFormat(){

        return BannerController.BannerType.BANNER_ROTATING;

    }
    protected void resumeAdsHook(){

    }
    public BillingConfig getBillingSkus() {
        // Needs remoteConfig, which initActivity sets before any billing code runs.
        return  remoteConfig.getBillingSkus();
    }

    protected void initActivityCompat(Bundle savedInstanceState, int featureFlags) {
        initActivityDefault(savedInstanceState, featureFlags, 1);
    }
    protected ConsentDebugSettings getConsentDebugSettings(){
        return null;
    }
    protected void initActivityDefault(Bundle savedInstanceState, int featureFlags, int contentLayout) {
        // Passes the current defaultFeatures field as the fallback for the "Feat" preference.
        initActivity(savedInstanceState, featureFlags, contentLayout, defaultFeatures);
    }
    @Override
    public void setContentView(View view) {
        // Same as the layout-id version, but adds a ready-made view; the next overload also
        // applies the given layout params.
        ViewGroup wrapper = (ViewGroup)rootLayout;
        wrapper.removeAllViews();
        wrapper.addView(view);
        initAds();
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup wrapper = (ViewGroup)rootLayout;
        wrapper.removeAllViews();
        wrapper.addView(view, params);
        initAds();
    }
    /**
     * Handles the actions registered in registerActionReceiver. Both finish actions close this
     * activity, the buy action goes through handleBuyRequest, and a config update reloads features
     * from "Feat" so later checks use the new remote bits.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
                    finish();
                    break;
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                    handleBuyRequest();
                    break;
                case "RATE_US_CLICKED":
                    onRateUsClicked();
                    break;
                case "a4u_config_updated":
                    features = getPrefs().getInt("Feat", defaultFeatures);
                    break;
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                    finish();
                    break;
                case "SHARE_SELECTED":
                    onShareSelected();
                    break;
                default:
                    break;
            }
        }
    }
}
