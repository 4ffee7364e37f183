/*
 * Base activity that the library's screens extend. It swaps each screen's layout into a content
 * slot of a shared splash layout, then adds banner and interstitial ads, in-app purchases for two
 * store back ends, games sign-in, a side drawer, background sound and timed server-driven
 * promotions. Two bit sets drive behaviour: features, passed by the subclass to onCreate, and
 * server_features, read from the "Feat" preference and reloaded on a broadcast; most optional
 * behaviour needs a bit in both. onCreate must run before setContentView, because setContentView
 * inflates into activityContent. appLibOnCreate, which may be delayed behind the splash, registers
 * the broadcast receiver, sets up billing and builds the side menu. Lifecycle callbacks bind and
 * unbind billing, pause and resume the banner, and use stop_sound to decide whether leaving the
 * screen silences the sound.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.a4u.AdProvider;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.dialog.A4UDialog;
import com.rennenia.applib.fa4u.FA4UDataLoader;
import com.rennenia.applib.fa4u.FrontApp4YouDialog;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.recom.ActionReport;
import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.applib.sidemenu.ApplibSideMenuAdapter;
import com.rennenia.applib.sidemenu.ApplibSideMenuHeader;
import com.rennenia.applib.sidemenu.ApplibSideMenuHeaderViewHolder;
import com.rennenia.applib.sidemenu.ApplibSideMenuItem;
import com.rennenia.applib.utils.SkuDetails;
import com.rennenia.games.basegameutils.GameHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.dalvavel.adsdk.AdDisplay;
import com.dalvavel.adsdk.SetAdSize;
import com.dalvavel.adsdk.splashscreen.DalvavelError;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreen;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Base activity
 * to provide add management, features, apps for you
 */

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Default counter name passed to Settings.countingTrigger by the interstitial overloads that
     * take no counter name, so all of those calls share one counter.
     */
    private static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";
    protected static final String TAG = "Applib BaseActivity ";

    /**
     * Client masks handed to GameHelper through mRequestedClients; CLIENT_ALL sets the low four
     * bits, which include both CLIENT_GAMES and CLIENT_PLUS.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_ALL = 0x0F;



    /**
     * Bits of server_features, which is loaded from the "Feat" preference rather than set in this
     * class; they are a separate mask from the FEATURE_ constants below, and checks such as
     * isSplashScreenEnabled or isAutoRecomEnabled need one bit from each set.
     */
    protected static final int SERVER_SETTING_FEATURE_A4U = 0x02;
    protected static final int SERVER_SETTING_FEATURE_AUTO_RECOM = 0x01;
    protected static final int SERVER_SETTING_FEATURE_RATE_US_ALERT = 0x40;
    protected static final int SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT = 0x10;
    protected static final int SERVER_SETTING_FEATURE_SPLASH = 0x08;
    protected static final int SERVER_SETTING_FEATURE_FA4U = 0x04;

    /**
     * Bits of features, chosen by the subclass in onCreate and changed with enableFeature and
     * disableFeature. isFeatureEnabled needs every bit of its argument, which matters for
     * FEATURE_REMOVE_ADS_ALERT because its value 0x0C covers the two bits 0x04 and 0x08.
     */
    protected static final int FEATURE_INIT_ADBANNER = 0x01;
    protected static final int FEATURE_GOOGLE_PLUS = 0x02;
    protected static final int FEATURE_AUTOMATIC_RECOM = 0x80;
    protected static final int FEATURE_A4U_ALERT = 0x20;
    protected static final int FEATURE_SHOW_EXA_SPLASH = 0x100;
    protected static final int FEATURE_RATE_US_ALERT = 0x10;
    protected static final int FEATURE_IAP = 0x04;
    protected static final int FEATURE_SERVER_UPDATE_A4U = 0x40;
    protected static final int FEATURE_FRONT_A4U_ALERT = 0x200;
    protected static final int FEATURE_REMOVE_ADS_ALERT = 0x0C;
    protected static final int FEATURE_SIDEMENU = 0x400;
    protected static final int FEATURE_IS_PREMIUM_SCREEN = 0x800;

    /**
     * Keys of the SparseArray built in onCreateSideMenuList and the ids that onSideMenuItemClicked
     * switches on; SETTINGS and ABOUT_US have no case in the base switch, so a subclass must
     * handle them.
     */
    public static final int SIDEMENU_ELEM_REMOVE_ADS = 1100;
    public static final int SIDEMENU_ELEM_OTHERAPPS = 1200;
    public static final int SIDEMENU_ELEM_SHARE = 1300;
    public static final int SIDEMENU_ELEM_ABOUT_US = 1400;
    public static final int SIDEMENU_ELEM_SETTINGS = 1000;


    /**
     * Every bit except automatic recommendations and the premium screen flag; because it is built
     * with bitwise NOT, all unused higher bits are set as well.
     */
    @Deprecated
    protected static final int FEATURE_ALL_FEATURES_ENABLED = ~(FEATURE_AUTOMATIC_RECOM | FEATURE_IS_PREMIUM_SCREEN);
    /**
     * Typical main-screen set, 0x777 in total: banner, Google Plus, purchases, rate-us and A4U
     * alerts, server A4U update, splash, front A4U dialog and side menu. Automatic recommendations
     * (0x80) and the premium screen flag (0x800) stay off.
     */
    protected static final int DEFAULT_MAINSCREEN_FEATURES = FEATURE_INIT_ADBANNER |
                                                             FEATURE_GOOGLE_PLUS |
                                                             FEATURE_IAP |
                                                             FEATURE_RATE_US_ALERT |
                                                             FEATURE_A4U_ALERT |
                                                             FEATURE_SERVER_UPDATE_A4U |
                                                             FEATURE_SHOW_EXA_SPLASH |
                                                             FEATURE_FRONT_A4U_ALERT | FEATURE_SIDEMENU;

    /**
     * Preference key holding the wall-clock time of the last A4UDownloader start, compared in
     * checkA4UandRecom.
     */
    private static final String A4U_LAST_UPDATE_TIME = "a4uUptime";
    /**
     * Fallback for the "UpdateDelay" preference in milliseconds: 24 * 3600 * 100 = 8,640,000 ms,
     * which is 2.4 hours between A4U updates.
     */
    private static final long DEFAULT_A4U_UPDATE_DELAY = 24 * 3600 * 100;

    /**
     * Request codes used by InitGooglePlus when starting the +1 or undo intents; onActivityResult
     * matches them to call onGooglePlusClicked.
     */
    protected static final int GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE = 986;
    protected static final int GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE = 987;

    /**
     * Flag indicates if should the app show debug log.
     */
    protected boolean debug;

    /**
     * Per-application configuration loaded in onCreate; most getters below fall back to built-in
     * defaults while it is null.
     */
    private AppLibConfig config;
    /**
     * True after the AdMob banner last loaded successfully and false after a failure; the offline
     * banner click listener uses it to choose between opening the market and showing the offline
     * alert.
     */
    private boolean ads_loaded;
    private View sidemenu_footer;

    /**
     * Interstitial timeout in milliseconds; each interstitial call that reaches the network branch
     * overwrites it, and the ad callbacks read it to reject ads that arrive too late.
     */
    private long def_timeout = 10 * 1000;
    private Handler handler;
    /**
     * Start time of the current interstitial request; the callbacks subtract it from the current
     * time and compare the result with def_timeout.
     */
    private long ads_start_time = 0;
    /**
     * Fullscreen loader dialog from showLoader, separate from pDialog, which is only shown while
     * billing connects synchronously.
     */
    private Dialog pdialog;
    protected View activityContent;
    private ApplibSideMenuAdapter menuAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * Cached banner size for the AdDisplay SDK, computed once from the screen metrics in
     * getVMAdSize and reused afterwards.
     */
    private SetAdSize VMBanneSize;
    /**
     * When true, onPause, onStop and onDestroy stop the background sound. Methods that open
     * another screen or dialog (share, offline alert, page link) set it to false so the sound
     * keeps playing; onStart, onRestart and onResume set it back to true.
     */
    protected boolean stop_sound = true;
    /**
     * Blocks onBackPressed during the splash; onCreate clears it first and sets it again once the
     * content becomes visible.
     */
    protected boolean back_enabled = true;
    protected boolean has_focus = true;
    /**
     * Tells onPostResume to run checkA4UandRecom once; set in the start-up paths where no splash
     * animation or front dialog runs that check.
     */
    protected boolean a4u_on_post_resume = false;
    /**
     * Set once the current interstitial has loaded, or has failed inside the timeout; the timeout
     * Runnable posted by interstitial reports a failure to the listener only while it is still
     * false.
     */
    protected boolean interstitial_done = false;
    /**
     * Activity-side feature bits; onCreate replaces this initial value with its argument.
     */
    private int features = FEATURE_INIT_ADBANNER;
    /**
     * Server feature bits, loaded from the "Feat" preference in onCreate, onStart and on the
     * a4u_config_updated broadcast, with default_server_features as the fallback.
     */
    private int server_features;
    private int default_server_features;

    /**
     * Progress dialog shown only while the billing helper asks for a synchronous connection.
     */
    private ProgressDialog pDialog;
    private AdListener adListener;

    private DalvavelSplashScreen dalvavelSplashScreen;
    private BillingHelper billing_helper;
    private AppLibTracker tracker;
    protected GameHelper mGameHelper;
    /**
     * Kept so onDestroy can unregister it; stays null until appLibOnCreate runs.
     */
    private BaseActivityReceiver receiver;

    /**
     * Front dialog prepared by FA4UDataLoader; cleared once shown, so a stored dialog is shown at
     * most once.
     */
    private FrontApp4YouDialog fa4udialog = null;

    private InterstitialAd interstitial;
    /**
     * Offline placeholder image in the banner slot, shown while no ad is loaded; its drawable
     * comes from getBannerResID.
     */
    private ImageView exa;
    /**
     * Lazy cache for Settings.getPrefs, filled by getPrefs.
     */
    private SharedPreferences prefs;
    /**
     * Time of the last back press that produced the "press again" toast, used for the 2000 ms
     * double-press window.
     */
    private long lastBackPressed;
    protected boolean showRemoveAds = false;
    /**
     * Set by setIsAdBlock to hide banners for this activity instance only, without touching the
     * stored ad-block purchase.
     */
    private boolean isTempAdblock;
    private ApplibSideMenuHeaderViewHolder headerViewHolder;

    private SamsungIapHelper mIapHelper = null;
    /**
     * Client mask passed to GameHelper when getGameHelper first creates it, so it has to be set
     * before that call; onCreate sets it before appLibOnCreate runs.
     */
    protected int mRequestedClients = CLIENT_GAMES;

    /**
     * Adds a smart-size AdMob banner to the slot and starts loading it. The listener keeps
     * ads_loaded and the offline placeholder in step with the load results and forwards each event
     * to the optional adListener set by setAdMobBannerListener.
     */
    private void addAdmobBanner(RelativeLayout ad_layout, String pubid) {
        AdView adView = new AdView(this);
        adView.setAdUnitId(pubid);
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (adListener != null)
                    adListener.onAdClosed();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load shows the offline placeholder again unless the subclass hides it
                // through hideBannerOffline.
                ads_loaded = false;
                logWarn("FAILED TO LOAD ADS: " + errorCode);
                if (exa != null && !hideBannerOffline())
                    exa.setVisibility(View.VISIBLE);
                super.onAdFailedToLoad(errorCode);
                if (adListener != null)
                    adListener.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLeftApplication() {
                if (adListener != null)
                    adListener.onAdLeftApplication();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad replaces the placeholder, so the image is removed from the layout
                // while the banner is live.
                ads_loaded = true;
                if (exa != null) {
                    exa.setVisibility(View.GONE);
                }
                super.onAdLoaded();
                if (adListener != null)
                    adListener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (adListener != null)
                    adListener.onAdOpened();
                super.onAdOpened();
            }
        });

        // The view is attached before loading so it already has a parent when the ad arrives;
        // exceptions thrown by loadAd are swallowed and the placeholder state stays as it was.
        ad_layout.addView(adView);
        try {
            adView.loadAd(createAdMobBannerRequest());
        } catch (Exception e) {

        }
    }

    /**
     * Adds a banner from the AdDisplay SDK, sized by getVMAdSize; this path installs no listener,
     * so ads_loaded and the placeholder are not updated by it.
     */
    private void addDalvavelBanner(RelativeLayout ad_layout, String pubid) {
        AdDisplay order = new AdDisplay(this, pubid, getVMAdSize());
        ad_layout.addView(order);

    }

    /**
     * Second stage of setup, run directly from onCreate or after a splash delay. It records the
     * background sound id, prepares GameHelper for listener subclasses, creates billing objects,
     * registers the broadcast receiver and builds the side menu.
     */
    private void appLibOnCreate() {
        if (this instanceof IBackgroundSoundActivity) {
            Settings.setSoundId(((IBackgroundSoundActivity) this).getBackgroundSoundID());
        }

        stop_sound = true;

        if (this instanceof GameHelper.GameHelperListener) {

            // getGameHelper creates mGameHelper with mRequestedClients when it is still null, so
            // the setup calls below have an object to work on.
            if (mGameHelper == null) {
                getGameHelper();
            }

            // Connects automatically only if the last onStop recorded the user as signed in; on
            // first run the stored value is missing and the default is false.
            boolean is_connected = getSharedPreferences(
                    "APPLIB_PREFS", 0).getBoolean(
                    "GooglePlusLoggedIN", false);

            mGameHelper.setConnectOnStart(is_connected);
            mGameHelper.setup((GameHelper.GameHelperListener) this);

        }

        // Billing objects exist only for apps that enable FEATURE_IAP; until then billing_helper
        // and mIapHelper stay null, and the bind, unbind and purchase helpers do nothing.
        if (this.isFeatureEnabled(FEATURE_IAP)) {
            initBilling();
        }


        // Actions sent by AlertActivity, the share and rate dialogs and the A4U config update;
        // BaseActivityReceiver switches on the same strings, so both lists have to change
        // together.
        IntentFilter intentFilter = new IntentFilter ();
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");


        intentFilter.addAction("SHARE_SELECTED");
        intentFilter.addAction("RATE_US_CLICKED");

        intentFilter.addAction("a4u_config_updated");

        receiver = new BaseActivityReceiver();
        registerReceiver(receiver,intentFilter);

        // Side menu setup looks up views by id in the current window content, so it has to run
        // after onCreate installed the base layout.
        initSideMenu();
    }

    private void bindGooglePlayIAP() {
        if (billing_helper != null) {
            billing_helper.bindService();
        }
    }

    /**
     * Binds the Samsung IAP service and, until a restore has once succeeded, restores an earlier
     * ad-block purchase. It asks the inbox for items 1 to 15 of the ad-block group bought between
     * a fixed start day and today, and marks ads blocked when an entry matches the configured item
     * id.
     */
    private void bindSamsungIAP() {
        if(mIapHelper != null){
            mIapHelper.bindIapService(new OnIapBindListener() {

                @Override
                public void onBindIapFinished(int result) {
                    if(!Settings.arePurchasesRestored(getApplicationContext())){
                        String groupId = getSamsungAdblockGroupID();
                        Date now = new Date();

                        String startTime = "20130101";
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        // endTime is today's date formatted as yyyyMMdd, the same eight-digit form
                        // as the fixed start day.
                        String endTime = sdf.format(now);

                        mIapHelper.getItemInboxList(groupId, 1, 15, startTime, endTime, new OnGetInboxListener() {
                            @Override
                            public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> itemList) {

                                String itemId = getSamsungAdblockItemID();
                                if (errorVo.getErrorCode() == 0) {

                                    // Each matching inbox entry sets the flag and rebuilds the
                                    // banner, which then empties the ad slot because isAdBlocked
                                    // is now true.
                                    for(InboxVo h : itemList){
                                        if( h.getItemId().equals(itemId)){
                                            Settings.setAdBlocked(getApplicationContext(), true);
                                            initAdBanner();
                                        }
                                    }
                                    // Restoration is recorded only on a zero error code, so a
                                    // failed query is repeated on the next bind.
                                    Settings.setPurchasesRestored(getApplicationContext(), true);
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Runs 500 ms later on the main handler. It starts an A4U data update when the stored update
     * time is older than the UpdateDelay preference, then starts recommendation generation if its
     * own interval has passed. On first run the stored time is 0, so the difference equals the
     * current epoch time and the update starts as soon as the device is online.
     */
    private void checkA4UandRecom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only app types 0 and 1 take part, the same two types that have billing branches
                // elsewhere in this class.
                if (isFeatureEnabled(FEATURE_SERVER_UPDATE_A4U) &&
                        getAppType() < 2) {

                    long uptime = Settings.getPrefs(
                            BaseAppCompatActivity.this).getLong(
                            A4U_LAST_UPDATE_TIME, 0);

                    long difference = System.currentTimeMillis() - uptime;
                    long update_time = getPrefs()
                            .getLong("UpdateDelay",
                                    DEFAULT_A4U_UPDATE_DELAY);

                    if (difference > update_time &&
                            isOnline()) {

                        // The timestamp is saved right after the service is started, whatever the
                        // download's outcome, so the next update waits a full interval.
                        updateA4U();
                        SharedPreferences.Editor edit = Settings.getPrefs(
                                BaseAppCompatActivity.this).edit();
                        edit.putLong(A4U_LAST_UPDATE_TIME,
                                System.currentTimeMillis());
                        edit.apply();
                    }
                }

                if (isAutoRecomEnabled() && isOnline() &&
                        shouldGenerateRecom())
                    generateRecom();
            }
        }, 500);
    }

    /**
     * Records the generation time with a synchronous commit before starting RecomUpdater, so the
     * next shouldGenerateRecom check already sees the new time.
     */
    private void generateRecom() {
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        Intent intent = new Intent(this, RecomUpdater.class);
        startService(intent);

    }

    /**
     * Interval between recommendation runs from the AutoRecomTimeout preference; the default
     * 86,400,000 ms is 24 hours.
     */
    private long getAutoRecomTimeut() {
        return getPrefs()
                .getLong("AutoRecomTimeout", 86400000L);
    }

    /**
     * Banner size for the AdDisplay SDK: 90 dp converted to pixels by the screen density, together
     * with the screen width. For example, density 2.0 on a portrait screen 1080 pixels wide gives
     * SetAdSize(1080, 180).
     */
    private SetAdSize getVMAdSize() {
        if (VMBanneSize == null) {
            // Get screen width
            final Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Handle different orientations
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int height = (int) (90 * getResources().getDisplayMetrics().density);
                VMBanneSize = new SetAdSize(height, outMetrics.widthPixels);
            }
            else {
                int height = (int) (90 * getResources().getDisplayMetrics().density);
                VMBanneSize = new SetAdSize( outMetrics.widthPixels, height);
            }
        }
        return VMBanneSize;
    }

    /**
     * Creates the Google Play billing helper. Its listener routes SKU details and purchase changes
     * by comparing the SKU with the three SKUs of the billing config, stores each purchase flag in
     * Settings and rebuilds the banner so ads disappear or come back.
     */
    private void initGooglePlayBilling() {
        billing_helper = new BillingHelper(this,
                getBillingConfig(), new BillingHelper.BillingListener() {

            @Override
            public void onFinishSynchronousConnection(boolean is_connected) {
                if (pDialog != null)
                    pDialog.dismiss();

            }

            @Override
            public void onObtainedSkuDetails(SkuDetails skuDetails) {
                // SKU details go to overridable hooks; an SKU matching none of the three
                // configured SKUs is ignored.
                if (skuDetails.getSku().equals(getBillingConfig().getAdBlockSKU())) {
                    obtainedRemoveAdsSkuDetails(skuDetails);
                } else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionSKU())) {
                    obtainedPremiumVersionSkuDetails(skuDetails);
                } else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionPromoSKU())) {
                    obtainedPremiumPromoVersionSkuDetails(skuDetails);
                }
            }

            @Override
            public void onPurchaseStateChange(String sku, boolean is_bought) {
                // The purchase state is written whether is_bought is true or false, so a false
                // state also clears the stored flag; the bought hooks and tracking events run only
                // when it is true.
                if (sku.equals(getBillingConfig().getAdBlockSKU())) {
                    Settings.setAdBlocked(getApplicationContext(), is_bought);
                    initAdBanner();
                    if (is_bought)
                        adBlockBought();
                }
                else if (sku.equals(getBillingConfig().getPremiumVersionSKU())) {
                    Settings.setPremiumVersion(getApplicationContext(), is_bought);
                    initAdBanner();
                    if (is_bought) {
                        premiumVersionBought();
                        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
                            AppLibTracker.getInstance(BaseAppCompatActivity.this).send("Premium", "PAID", "purchased", 1L);
                        }
                    }
                }
                else if (sku.equals(getBillingConfig().getPremiumVersionPromoSKU())) {
                    Settings.setPremiumVersionPromo(getApplicationContext(), is_bought);
                    initAdBanner();
                    if (is_bought) {
                        premiumVersionPromoBought();
                        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
                            AppLibTracker.getInstance(BaseAppCompatActivity.this).send("Premium", "PAID_PROMO", "purchased", 1L);
                        }
                    }
                }
            }

            // Called when the helper needs a blocking connection: shows a non-cancelable progress
            // dialog and binds when online, or cancels the dialog and shows the offline alert.
            // onFinishSynchronousConnection dismisses the dialog when the connection finishes.
            @Override
            public void onRequestSynchronousConnection() {
                pDialog = new ProgressDialog(BaseAppCompatActivity.this);
                pDialog.setMessage(getString(R.string.applib_alert_connecting_title));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();


                if (isOnline()) {
                    billing_helper.bindService();
                } else {
                    pDialog.cancel();
                    showAlertOffline();
                }
            }

        });
    }

    /**
     * Only obtains the Samsung helper; binding and purchase restore happen later in
     * bindSamsungIAP.
     */
    private void initSamsungAppsBilling() {
        mIapHelper = SamsungIapHelper.getInstance(this, 0);
    }



    /**
     * The A4U dialog on back press needs the activity bit and the server A4U bit, and is off once
     * ads are blocked.
     */
    private boolean isA4UOnBackPressEnabled() {
        return isFeatureEnabled(FEATURE_A4U_ALERT) && isA4UEnabled();
    }

    /**
     * The front A4U dialog needs the server bit and is off once ads are blocked.
     */
    private boolean isFA4UEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_FA4U) == SERVER_SETTING_FEATURE_FA4U &&
                !isAdBlocked();
    }

    private boolean isFA4UOnStartupEnabled() {
        return isFeatureEnabled(FEATURE_FRONT_A4U_ALERT) &&
                isFA4UEnabled();

    }

    /**
     * Starts FA4UDataLoader and stores the dialog it delivers in fa4udialog. When the loader
     * reports backbtn as true the dialog is shown at once; otherwise the splash timer in onCreate
     * shows it later through showFrontApps4YouDialog. Offline or ad-blocked, the field is cleared
     * so that call falls back to revealing the content.
     */
    private void loadFrontApps4YouDialog(final boolean show_back_button) {
        if (isOnline() && !isAdBlocked()) {
            FA4UDataLoader downloader = new FA4UDataLoader(this, show_back_button) {
                @Override
                public void onDialogLoaded(FrontApp4YouDialog dialog, boolean backbtn) {
                    fa4udialog = dialog;
                    if (backbtn)
                        showFrontApps4YouDialog();
                }
            };
            downloader.execute();
        } else {
            fa4udialog = null;
        }
    }


    /**
     * Looks up a string resource by name in the given context's package. getIdentifier returns 0
     * for an unknown name and getString(0) then throws NotFoundException, which is caught, so a
     * missing string yields an empty string.
     */
    private String loadString(Context context, String identifier) {
        String toReturn = "";
        try {
            int id = context.getResources().getIdentifier(identifier, "string", context.getPackageName());
            toReturn = context.getString(id);
        } catch (Resources.NotFoundException e) {

        }
        return toReturn;
    }


    protected static void logWarn(String message) {
        Log.w(TAG, "AppLib Warning: " + message);
    }

    /**
     * Creates and loads an AdMob interstitial. The listener shows the ad only if it loaded before
     * def_timeout had passed since ads_start_time, and reports failures to the caller's listener
     * only inside that window.
     */
    private void onAdMobInterstitial(String pubid, final AdListener listener) {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(pubid);
        interstitial.loadAd(createAdMobInterstitialRequest());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                logWarn("Interstitial Closed");
                if (listener != null)
                    listener.onAdClosed();
                hideLoader();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure that arrives after the timeout is ignored, because the timeout
                // Runnable already told the listener while interstitial_done was still false.
                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial_done = true;
                    logWarn("Interstitial Failed To Load ErrocCode:" + errorCode);
                    if (listener != null)
                        listener.onAdFailedToLoad(errorCode);
                    hideLoader();
                }
            }

            @Override
            public void onAdLeftApplication() {
                logWarn("Interstitial Left Application");

                if (listener != null)
                    listener.onAdLeftApplication();
                hideLoader();
            }

            @Override
            public void onAdLoaded() {
                // Marked done before the time check, so a timeout Runnable that has not yet run no
                // longer reports a failure.
                interstitial_done = true;

                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial.show();
                    if (listener != null)
                        listener.onAdLoaded();
                } else {
                    Log.w("Ads Failed", "timeout: " + def_timeout);
                    // A late ad is not shown; it goes to this listener's own failure handler with
                    // the same code the timeout path uses.
                    onAdFailedToLoad(7864);
                }
            }
        });
    }

    /**
     * Pauses an AdMob banner when the activity pauses, while an AdDisplay banner is refreshed
     * instead. Any exception, including one from a layout without the ad slot, is only printed.
     */
    private void onPauseForBanner() {
        try {
            RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);

            if (ad_layout.getChildCount() > 0) {
                if (ad_layout.getChildAt(0) instanceof AdDisplay) {
                    ((AdDisplay) ad_layout.getChildAt(0)).refreshAd();
                } else if (ad_layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                    ((com.google.android.gms.ads.AdView) ad_layout.getChildAt(0)).pause();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interstitial through the DalvavelSplashScreen SDK with the same timing rules as the AdMob
     * path: within def_timeout it shows the ad and reports success, otherwise it reports failure
     * code 7864. The instance is kept in a field so onDestroy can close it.
     */
    private void onDalvavelInerstitial(String pubid, final AdListener listener) {

        dalvavelSplashScreen = new DalvavelSplashScreen(this, pubid, new DalvavelSplashScreenListener() {
            @Override
            public void onLoadRequestComplete(DalvavelSplashScreen dalvavelSplashScreen) {
                interstitial_done = true;

                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    dalvavelSplashScreen.show();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    hideLoader();
                } else {
                    Log.w("Ads Failed", "timeout: " + def_timeout);
                    if (listener != null) {
                        listener.onAdFailedToLoad(7864);
                    }
                    hideLoader();
                }


            }

            @Override
            public void onLoadRequestError(DalvavelSplashScreen dalvavelSplashScreen, DalvavelError dalvavelError) {
                // As in the AdMob path, a load error is reported only inside the timeout window,
                // with its own error code.
                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial_done = true;

                    logWarn("Interstitial Failed To Load ErrocCode:" + dalvavelError.name());
                    if (listener != null)
                        listener.onAdFailedToLoad(5555);
                    hideLoader();
                }
            }
        }, false, false, false);
        dalvavelSplashScreen.requestAd();
    }

    /**
     * Calls flagEndAsync on the helper and then launches the ad-block purchase flow; nothing
     * happens when FEATURE_IAP left billing_helper null.
     */
    private void purchaseGoogle() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowAdBlock();
        }
    }

    /**
     * Starts a Samsung payment for the configured ad-block item and, on a zero error code, stores
     * the ad-block flag and rebuilds the banner. Without a config both ids come back empty and no
     * payment starts.
     */
    private void purchaseSamsung() {
        if(mIapHelper != null){
            String groupId = getSamsungAdblockGroupID();
            String itemId = getSamsungAdblockItemID();
            Log.d("DUMP","buying: \n groupID:" + groupId +" \nItemID:"+ itemId);

            if (!groupId.equals("") && !itemId.equals("")) {
                mIapHelper.startPayment(groupId, itemId, true, new OnPaymentListener() {
                    @Override
                    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                        if (errorVo.getErrorCode() == 0) {
                            Settings.setAdBlocked(getApplicationContext(), true);
                            initAdBanner();
                        }
                    }
                });
            }
        }


    }

    /**
     * Copies colour, text, text colour and icon from the header model into the views held by
     * headerViewHolder; a text size of -1 keeps the size from the layout, any other value is
     * applied in pixels.
     */
    private void setSideMenuHeaderContent(ApplibSideMenuHeader headerItem) {

        headerViewHolder.headerContainer.setBackgroundColor(headerItem.getBackgroundColor());
        headerViewHolder.headerLabel.setText(headerItem.getItemText());
        headerViewHolder.headerLabel.setTextColor(headerItem.getItemTextColor());
        headerViewHolder.headerImage.setImageDrawable(headerItem.getItemIcon());
        Log.d("AppLib230", "Set side menu header contentt");

        if (headerItem.getTextSize() != -1) {
            headerViewHolder.headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerItem.getTextSize());
        }
        headerViewHolder.headerContainer.invalidate();
    }

    /**
     * Due when more than getAutoRecomTimeut milliseconds have passed since LAST_RECOM_GENERATION.
     * With the 24 h default and a last run 25 h ago it returns true, and on first run the stored 0
     * also makes it true.
     */
    private boolean shouldGenerateRecom() {
        if (isAutoRecomEnabled()) {
            long time = System.currentTimeMillis();
            long last_time = getPrefs().getLong(
                    "LAST_RECOM_GENERATION", 0);
            long timeout = getAutoRecomTimeut();
            return (time - last_time) > timeout;
        } else {
            return false;
        }
    }

    /**
     * Shows the prepared front dialog; if there is none or ads are blocked, it reveals the content
     * at once, hides the splash and runs checkA4UandRecom. When the dialog is shown, the splash
     * image stays in place with its drawable removed, and dismissing the dialog hides the splash
     * and runs the same check.
     */
    private void showFrontApps4YouDialog() {
        if (fa4udialog != null && !isAdBlocked()) {

            fa4udialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View splash = BaseAppCompatActivity.this.findViewById(R.id.splash_image);
                    if (splash != null) {
                        splash.clearAnimation();
                        splash.setVisibility(View.GONE);
                        checkA4UandRecom();
                    }
                }
            });

            // The dialog is not shown if the activity is already finishing; in that case
            // fa4udialog keeps it.
            if (!BaseAppCompatActivity.this.isFinishing()) {
                fa4udialog.show();
                fa4udialog = null;
            }
            View splash = BaseAppCompatActivity.this.findViewById(R.id.splash_image);
            if (splash != null) {
                splash.clearAnimation();
                ((ImageView) splash).setImageDrawable(null);
            }
        } else {
            activityContent.setVisibility(View.VISIBLE);
            View splash = BaseAppCompatActivity.this.findViewById(R.id.splash_image);
            if (splash != null) {
                splash.clearAnimation();
                splash.setVisibility(View.GONE);
            }
            checkA4UandRecom();
        }
    }

    private void unbindGooglePlayIAP() {
        if (billing_helper != null) {
            billing_helper.unbindService();
        }
    }

    private void unbindSamsungIAP() {
        if(mIapHelper != null){
            mIapHelper.dispose();
        }
    }

    /**
     * Method called when adblock in app store is bought
     */
    protected void adBlockBought() {
        // Removes the remove-ads entry from the side menu after the purchase; an override should
        // call super to keep this.
        removeSideMenuItem(SIDEMENU_ELEM_REMOVE_ADS);
    }

    /**
     * Ignored when the side menu feature is off or before initSideMenu has built the adapter.
     */
    protected void addSideMenuItem(int itemId, ApplibSideMenuItem menuItem) {
        if (menuAdapter != null)
            menuAdapter.addMenuItem(itemId, menuItem);
    }

    /**
     * Returns name of app
     */
    protected String appName() {
        if (config == null)
            return "Appmaker";
        else return config.appName();
    }

    protected void beginUserInitiatedSignIn() {
        if (mGameHelper != null)
            mGameHelper.beginUserInitiatedSignIn();
    }

    /**
     * Binds the store for getAppType, but only when online: type 0 uses the Google Play helper,
     * type 1 the Samsung helper, any other type does nothing.
     */
    protected void bindBillingService() {
        if (isOnline()) {
            switch (getAppType()) {
                case 0:
                    bindGooglePlayIAP();
                    break;
                case 1:
                    bindSamsungIAP();
                    break;
            }
        }
    }

    /**
     * Purchase entry point for the side menu and the BUY_ADBLOCK broadcast. Offline shows the
     * offline alert, an existing purchase shows an already-purchased dialog, and otherwise the
     * store for the app type starts its flow.
     */
    protected void buyAdblock() {
        if (!isOnline()) {
            showAlertOffline();
        } else {
            if (Settings.isAdBlocked(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.applib_billing_already_purchased_title);
                alert.setMessage(getResources().getString(
                        R.string.applib_billing_already_purchased_message));
                alert.show();
            } else {
                switch (getAppType()) {
                    case 0:
                        purchaseGoogle();
                        break;
                    case 1:
                        purchaseSamsung();
                        break;
                }

            }
        }
    }


    /**
     * Same checks as buyAdblock for the premium flag; the purchase step is purchasePremium, which
     * uses only the Google Play helper.
     */
    protected void buyPremium() {
        if (!isOnline()) {
            showAlertOffline();
        } else {
            if (Settings.isPremiumVersion(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.applib_billing_already_purchased_title);
                alert.setMessage(getResources().getString(
                        R.string.applib_billing_already_purchased_message));
                alert.show();
            } else {
                purchasePremium();
            }
        }
    }

    /**
     * Promo variant of buyPremium, checked against the stored premium-promo flag.
     */
    protected void buyPremiumPromo() {
        if (!isOnline()) {
            showAlertOffline();
        } else {
            if (Settings.isPremiumVersionPromo(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.applib_billing_already_purchased_title);
                alert.setMessage(getResources().getString(
                        R.string.applib_billing_already_purchased_message));
                alert.show();
            } else {
                purchasePremiumPromo();
            }
        }
    }

    protected void closeSideMenu() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Banner and interstitial requests both use the plain default AdRequest; a subclass can
     * override either to build its own request.
     */
    protected AdRequest createAdMobBannerRequest() {
        return createDefaultAdMobReques();
    }

    protected AdRequest createAdMobInterstitialRequest() {
        return createDefaultAdMobReques();
    }

    protected ApplibSideMenuItem createBasicItem(int iconResId, int titleResId) {
        return createBasicItem(iconResId, titleResId, false);
    }

    protected ApplibSideMenuItem createBasicItem(int iconResId, int titleResId, boolean hasSeparatorBelow) {
        return new ApplibSideMenuItem.Builder(this, iconResId, titleResId).setHasSeparatorBelow(hasSeparatorBelow).build();
    }

    protected AdRequest createDefaultAdMobReques() {
        AdRequest adRequest = new AdRequest.Builder().build();
        return adRequest;
    }


    /**
     * Clears the given bits. Only checks made afterwards see the change, so work that onCreate or
     * appLibOnCreate already did because of a bit is not undone.
     */
    protected void disableFeature(int feat) {
        features &= ~feat;
    }

    /**
     * Forwards the flag to GameHelper if it already exists; getGameHelper applies the debug field
     * when it creates a helper later.
     */
    protected void enableDebugLog(boolean enabled) {
        this.debug = true;
        if (mGameHelper != null)
            mGameHelper.enableDebugLog(enabled);
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        this.enableDebugLog(enabled);
    }

    /**
     * Sets the given bits; like disableFeature, it affects only later checks.
     */
    protected void enableFeature(int feat) {
        features |= feat;
    }

    /**
     * Opens the page link from applib_exa_fblink and calls the onFacebookEntered hook; offline it
     * keeps the sound playing and shows the offline alert instead.
     */
    protected void fblike() {
        if (isOnline()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_fblink))));
            onFacebookEntered();
        } else {
            stop_sound = false;
            showAlertOffline();
        }
    }

    protected GoogleApiClient getApiClient() {
        return mGameHelper == null ? null : mGameHelper.getApiClient();
    }

    protected int getAppIconID() {
        if (config == null)
            return R.drawable.ic_launcher;
        else return config.getAppIconID();
    }

    protected String getAppStoreLink() {
        if (config == null)
            return "nolink";
        else return config.getAppStoreLink();
    }

    /**
     * Store type from the config, 0 without one. The billing switches treat 0 as Google Play and 1
     * as Samsung; other values skip billing.
     */
    protected byte getAppType() {
        if (config == null)
            return 0;
        else return config.getAppType();
    }


    /**
     * Get application name
     *
     * @return name of app
     */
    public String getApplicationName() {
        // Uses the label resource when the manifest gives one (labelRes not zero), otherwise the
        // literal label text.
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * @return aap for you config representation.
     * @see AppsForYouConfig
     */
    protected AppsForYouConfig getAppsForYouConfig() {
        // Needs a loaded config; unlike most getters here it has no fallback for a null config,
        // and neither has getBillingConfig.
        return config.getAppsForYouConfig();
    }

    /**
     * Without a config it returns a provider tagged "AM", which initAdBanner treats as AdMob
     * because only the tag "VM" selects the other SDK.
     */
    protected AdProvider getBannerProvider() {
        if (config == null)
            return new AdProvider("AM", "BN", "0", def_timeout);
        else return config.getBannerProvider();
    }

    protected int getBannerResID() {
        if (config == null)
            return R.drawable.banner;
        else return config.getBannerResID();
    }

    public BillingConfig getBillingConfig() {
        return config.getBillingConfig();
    }


    protected String getDeveloperMail() {
        if (config == null)
            return "contact@appmaker.example";
        else return config.getDeveloperEmail();
    }


    protected String getDummyGooglePlusViewLink() {
        return getString(R.string.applib_exa_gplink);
    }

    /**
     * Creates the helper on the first call, but only for subclasses implementing
     * GameHelperListener; other classes get null and a warning. mRequestedClients and debug are
     * read at creation, so later changes to them do not reach an existing helper.
     */
    public GameHelper getGameHelper() {
        if (this instanceof GameHelper.GameHelperListener) {

            if (mGameHelper == null) {
                mGameHelper = new GameHelper(this, mRequestedClients);
                mGameHelper.enableDebugLog(debug);
            }

            return mGameHelper;
        } else {
            logWarn("This Class is not implementing GameHelperListener the method" +
                    " getGameHelper will always return null");
            return null;
        }

    }

    protected String getGooglePlayLink() {
        if (config == null)
            return "nolink";
        else return config.getGooglePlayLink();
    }

    protected View getGooglePlusContainer() {
        return getWindow().getDecorView();
    }

    protected String getGooglePlusLink() {
        if (config == null)
            return getString(R.string.applib_exa_gplink);
        else return config.getGooglePlusLink();
    }

    protected AdProvider getInterstitialProvider() {
        if (config == null)
            return new AdProvider("AM", "IN", "0", def_timeout);
        else return config.getInterstitialProvider();
    }

    protected String getInvitationId() {
        return mGameHelper == null ? "" : mGameHelper.getInvitationId();
    }

    protected String getMarketLink() {
        if (config == null)
            return getString(R.string.applib_exa_marketlink);
        else return config.getMarketLink();
    }

    protected String getMarketUri() {
        if (config == null)
            return getString(R.string.applib_exa_marketlink);
        else return config.getMarketUri();
    }

	/**
	 * Caches the library's shared preferences on first use and returns the same object afterwards.
	 */
	protected SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = Settings.getPrefs(getApplicationContext());
			return prefs;
		} else
			return prefs;
    }

    protected String getSamsungAdblockGroupID() {
        return config == null ? "" : config.getSamsungAdblockGroupID();
    }

    protected String getSamsungAdblockItemID() {
        return config == null ? "" : config.getSamsungAdblockItemID();
    }
    protected String getSamsungAppsLink() {
        if (config == null)
            return "nolink";
        else return config.getSamsungAppsLink();
    }

    protected DrawerLayout getSideMenuDrawer() {
        return mDrawerLayout;
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return mGameHelper == null ? null : mGameHelper.getSignInError();
    }

    protected String getWindowsPhoneLink() {
        if (config == null)
            return "nolink";
        else return config.getWindowsPhoneLink();
    }

    protected boolean hasSignInError() {
        return mGameHelper != null && mGameHelper.hasSignInError();
    }

    /**
     * Hook: returning true keeps the offline placeholder hidden whenever no ad is showing.
     */
    protected boolean hideBannerOffline() {
        return false;
    }

    /**
     * Dismisses the loader if it is showing and forgets it; an exception from dismiss is ignored
     * so the field is still cleared.
     */
    protected void hideLoader() {
        if (pdialog != null) {
            if (pdialog.isShowing()) {
                try {
                    pdialog.dismiss();
                } catch (Exception e) {

                }
            }
            pdialog = null;
        }
    }

    /**
     * Builds or removes the banner according to the current ad-block state, which is why every
     * purchase change calls it again. With ads allowed it adds the provider's banner to the slot,
     * and an existing view is replaced only when it comes from the other SDK, so repeated calls
     * keep a banner of the right type. With ads blocked it empties the slot and hides the
     * placeholder.
     */
    protected void initAdBanner() {
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
            exa = (ImageView) findViewById(R.id.ad_image_exa);

            if (exa != null) {
                exa.setImageResource(getBannerResID());
            }
            if (!isAdBlocked() && !isTempAdblock) {
                AdProvider prov = getBannerProvider();
                if (ad_layout != null)
                    if (prov.prov.equals("VM")) {
                        // An empty slot gets a new banner; a slot that already holds the same
                        // SDK's view is left untouched.
                        if (ad_layout.getChildCount() > 0) {
                            if (ad_layout.getChildAt(0) instanceof AdView) {
                                ad_layout.removeAllViews();
                                addDalvavelBanner(ad_layout, prov.pubid);
                            }
                        } else {
                            addDalvavelBanner(ad_layout, prov.pubid);
                        }
                    } else {
                        if (ad_layout.getChildCount() > 0) {
                            if (ad_layout.getChildAt(0) instanceof AdDisplay) {
                                ad_layout.removeAllViews();
                                addAdmobBanner(ad_layout, prov.pubid);
                            }
                        } else {
                            addAdmobBanner(ad_layout, prov.pubid);
                        }
                    }
                // The placeholder also works as a link; see onCreateOfflineBannerClickListener.
                if (exa != null)
                    exa.setOnClickListener(onCreateOfflineBannerClickListener());
            } else {
                if (ad_layout != null && ad_layout.getChildCount() > 0)
                    ad_layout.removeAllViews();
                if (exa != null) {
                    exa.setVisibility(View.GONE);
                }
            }
            if (hideBannerOffline()) {
                if (exa != null) {
                    exa.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates the billing object for the app's store; appLibOnCreate calls it only when
     * FEATURE_IAP is set.
     */
    protected void initBilling() {
        switch (getAppType()) {
            case 0:
                initGooglePlayBilling();
                break;
            case 1:
                initSamsungAppsBilling();
                break;
        }
    }
    /**
     * Builds the drawer: unlocks it when FEATURE_SIDEMENU is set, otherwise locks it closed. The
     * header is inflated only while headerViewHolder is null, while the adapter is rebuilt from
     * onCreateSideMenuList on every call. Item clicks go first to the adapter's own handler and
     * then to onSideMenuItemClicked.
     */
    protected void initSideMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.applib_drawer_layout);
        if (isFeatureEnabled(FEATURE_SIDEMENU)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ListView drawerList = (ListView) findViewById(R.id.applib_sidemenu_list);
            sidemenu_footer = findViewById(R.id.applib_listview_portals);
            // The portals footer is inflated and added only when the current layout does not
            // already contain the portals view.
            if(sidemenu_footer == null){
                sidemenu_footer =getLayoutInflater().inflate(R.layout.applib_portals_layout, drawerList, false);
                drawerList.addFooterView(sidemenu_footer);
            }

            if(sidemenu_footer != null){

                View facebook_layout = findViewById(R.id.button_facebook);
                if (facebook_layout != null) {
                    facebook_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fblike();
                        }
                    });
                }
            }
            // Header views are inflated once and kept in headerViewHolder so updateSideMenuHeader
            // can change them later.
            if(headerViewHolder == null){
                View header = getLayoutInflater().inflate(R.layout.applib_title_element, drawerList, false);
                if(header!=null){
                    headerViewHolder = new ApplibSideMenuHeaderViewHolder();
                    headerViewHolder.headerContainer = header.findViewById(R.id.applib_sidemenu_header_container);
                    headerViewHolder.headerLabel = ((TextView)header.findViewById(R.id.applib_sidemenu_header_text));
                    headerViewHolder.headerImage = ((ImageView) header.findViewById(R.id.applib_sidemenu_header_img));
                }
                // Guards against adding a second header to the list.
                if(drawerList.getHeaderViewsCount() == 0){
                    drawerList.addHeaderView(header);
                }
            }
            ApplibSideMenuHeader headerItem = onCreateSideMenuHeader();
            if(headerItem != null){
                setSideMenuHeaderContent(headerItem);
            }
            menuAdapter = new ApplibSideMenuAdapter(this, onCreateSideMenuList()){
                @Override
                public void onItemSideMenuClicked(int id) {
                    super.onItemSideMenuClicked(id);
                    onSideMenuItemClicked(id);
                }
            };
            drawerList.setAdapter(menuAdapter);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    /**
     * All interstitial overloads lead to interstitial(boolean, AdListener, long). Those with a
     * counting value first ask Settings.countingTrigger with a counter name (INTERSTITIAL_TAG by
     * default) and request an ad only when it returns true; the others request one on every call.
     */
    protected boolean interstitial() {
        return interstitial(false);
    }

    protected boolean interstitial(int counting_value) {
        return interstitial(counting_value, INTERSTITIAL_TAG, false);
    }

    protected boolean interstitial(int counting_value, String counting_variable_name) {
        return interstitial(counting_value, counting_variable_name, false);
    }


    /**
     * Returns true only when the counter fired and an ad request was actually started.
     */
    protected boolean interstitial(final int counting_value, final String counting_variable_name,
                                   final boolean show_loader) {
        boolean result = false;
        if (Settings.countingTrigger(getApplicationContext(),
                counting_variable_name, counting_value))
            result = interstitial(show_loader);
        return result;
    }

    protected boolean interstitial(int counting_value, boolean show_loader) {
        return interstitial(counting_value, INTERSTITIAL_TAG, show_loader);
    }

    protected boolean interstitial(int counting_value, boolean show_loader,
                                   long timeout) {
        if (Settings.countingTrigger(getApplicationContext(),
                INTERSTITIAL_TAG, counting_value))
            interstitial(show_loader, null, timeout);
        return false;
    }


    protected boolean interstitial(int counting_value, boolean show_loader, AdListener listener) {
        return interstitial(counting_value, show_loader, INTERSTITIAL_TAG, listener);
    }


    protected boolean interstitial(int counting_value, boolean show_loader,
                                   String counting_var,
                                   AdListener listener) {
        boolean result = false;
        if (Settings.countingTrigger(getApplicationContext(),
                counting_var, counting_value))
            result = interstitial(show_loader, listener, def_timeout);
        return result;
    }

    protected boolean interstitial(boolean show_loader) {
        return interstitial(show_loader, null, def_timeout);
    }

    /**
     * Core interstitial request, skipped with false when ads are blocked or the device is offline.
     * It stores the timeout, schedules a Runnable that after that time hides the loader and
     * reports failure 7864 unless interstitial_done was set, optionally shows the loader, stamps
     * the start time and posts the provider request. Example: with a 10,000 ms timeout and an ad
     * loading after 12 s, the Runnable has already reported failure and the ad callbacks refuse to
     * show it.
     */
    protected boolean interstitial(final boolean show_loader,
                                   final AdListener listener, long timeout) {

        if (!Settings.isAdBlocked(getApplicationContext()) &&
                isOnline()) {

            this.def_timeout = timeout;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoader();
                    if (listener != null && !interstitial_done) {
                        listener.onAdFailedToLoad(7864);
                    }
                }
            }, timeout);

            if (show_loader) {
                showLoader();
            }

            // Start time and done flag are reset before the request is posted, so the callbacks of
            // this request measure from this moment.
            ads_start_time = System.currentTimeMillis();
            interstitial_done = false;
            // The provider request runs in a later message of the main looper, after this method
            // has already returned true.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AdProvider prov = getInterstitialProvider();
                    if (prov.prov.equals("VM")) {
                        onDalvavelInerstitial(prov.pubid, listener);
                    } else {
                        onAdMobInterstitial(prov.pubid, listener);
                    }
                }
            });
            return true;
        } else {
            return false;
        }

    }

    /**
     * Server A4U bit set and ads not blocked; the activity bit is checked separately by callers
     * such as isA4UOnBackPressEnabled.
     */
    protected final boolean isA4UEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_A4U)
                == SERVER_SETTING_FEATURE_A4U && !isAdBlocked();
    }


    protected boolean isAdBlocked() {
        return Settings.isAdBlocked(getApplicationContext());
    }

    protected boolean isAmazonApp() {
        return config != null && config.isAmazonApp();
    }

    /**
     * Needs both the activity bit 0x80 and the server bit 0x01; the default main-screen set 0x777
     * lacks 0x80, so recommendations stay off with it.
     */
    protected final boolean isAutoRecomEnabled() {
        return isFeatureEnabled(FEATURE_AUTOMATIC_RECOM) &&
                (server_features & SERVER_SETTING_FEATURE_AUTO_RECOM) ==
                        SERVER_SETTING_FEATURE_AUTO_RECOM;
    }


    /**
     * True only when every bit of feat is set: with features 0x777, FEATURE_AUTOMATIC_RECOM (0x80)
     * gives 0x777 & 0x80 = 0, so the result is false.
     */
    protected boolean isFeatureEnabled(int feat) {
        return (features & feat) == feat;
    }


    protected boolean isOnline() {
        return Settings.isOnline(getApplicationContext());
    }

    protected final boolean isRateUsAlertEnabled() {
        return isFeatureEnabled(FEATURE_RATE_US_ALERT) &&
                (server_features & SERVER_SETTING_FEATURE_RATE_US_ALERT) ==
                        SERVER_SETTING_FEATURE_RATE_US_ALERT;
    }

	/**
	 * Depends only on the server bit and the ad-block state; no activity bit is checked.
	 */
	protected final boolean isRemoveAdsAlertEnabled() {
		return ((server_features & SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT) == SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT && !isAdBlocked());
    }

    protected boolean isSamsungApp() {
        return config != null && config.isSamsungApp();
    }

    protected boolean isSignedIn() {
        return mGameHelper != null && mGameHelper.isSignedIn();
    }

    protected final boolean isSplashScreenEnabled() {
        return isFeatureEnabled(FEATURE_SHOW_EXA_SPLASH) &&
                (server_features & SERVER_SETTING_FEATURE_SPLASH) ==
                        SERVER_SETTING_FEATURE_SPLASH;
    }

    protected void logDebug(String message) {
        if (debug)
            Log.d(TAG, message);
    }

    protected void makeText(String message, int toastLength) {
        Toast.makeText(this, message, toastLength).show();
    }

    protected void obtainedPremiumPromoVersionSkuDetails(SkuDetails skuDetails) {

    }

    protected void obtainedPremiumVersionSkuDetails(SkuDetails skuDetails) {

    }

    protected void obtainedRemoveAdsSkuDetails(SkuDetails details) {

    }

    /**
     * Passes each result to up to three consumers in order: the Google Plus hook for the two +1
     * request codes, GameHelper for sign-in results, and the Google Play billing helper when it
     * exists and an intent came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE:
            case GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE:

                onGooglePlusClicked(requestCode, responseCode == RESULT_OK);
                break;

        }

        if (mGameHelper != null)
            mGameHelper.onActivityResult(requestCode, responseCode, intent);

        if (getAppType() == 0 && billing_helper != null && intent != null) {
            billing_helper.handleActivityResult(requestCode, responseCode, intent);
        }
    }

    /**
     * Back handling in priority order: ignored while back_enabled is false, closes an open drawer,
     * shows the A4U dialog whose close button finishes the activity, asks for a second press when
     * showBackPressAgainMessage returns true, or falls through to the default. Example with the
     * message on: a press at 0 ms shows the toast and one at 1500 ms goes back, while a second
     * press only at 2500 ms shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (back_enabled)
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)){
                closeSideMenu();
            } else if (isA4UOnBackPressEnabled()) {
                A4UDialog dialog = new A4UDialog(this) {
                    @Override
                    public void onCloseButton() {
                        BaseAppCompatActivity.this.finish();
                    }

                };
                dialog.show();
            } else if (showBackPressAgainMessage() && (System.currentTimeMillis()-lastBackPressed)>=2000){
                lastBackPressed = System.currentTimeMillis();
                makeText(getString(R.string.back_press_again), Toast.LENGTH_SHORT);
            } else {
                super.onBackPressed();
            }
    }


    /**
     * Default entry: only the banner feature and the games client; subclasses call the longer
     * overloads to pass their own bits.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, FEATURE_INIT_ADBANNER, CLIENT_GAMES);
    }

    protected void onCreate(Bundle savedInstanceState, int features) {
        onCreate(savedInstanceState, features, CLIENT_GAMES);
    }

    /**
     * default_server_features is still 0 when this overload reads it, because only the
     * four-argument overload assigns it.
     */
    protected void onCreate(Bundle savedInstanceState, int features, int clients) {
        onCreate(savedInstanceState, features, clients, default_server_features);
    }

    /**
     * Main setup: stores both feature sets, installs the base layout as the real content view and
     * then decides how the subclass content appears. Started from the launcher with the splash
     * enabled, the content stays hidden behind timed steps; in every other case it is shown at
     * once and appLibOnCreate runs immediately.
     */
    protected void onCreate(Bundle savedInstanceState, int features, int clients,
                            int default_features) {
        super.onCreate(savedInstanceState);

        // Back presses are ignored until the content is shown.
        back_enabled = false;
        this.features = features;
        this.default_server_features = default_features;
        handler = new Handler();
        server_features = getPrefs().getInt("Feat",
                default_server_features);
        setRequestedClients(clients);
        config = AppLibConfig.getInstance(getApplicationContext());
        // The base layout goes through super.setContentView because this class's own
        // setContentView inflates into activityContent, which is looked up in this layout right
        // after.
        super.setContentView(R.layout.splash_exa);
        activityContent = findViewById(R.id.applib_activity_content);

        // The splash only applies when the starting intent has the launcher category.
        if (getIntent().hasCategory(android.content.Intent.CATEGORY_LAUNCHER)) {
            if (isSplashScreenEnabled()) {
                // Front A4U timeline: the splash fades in over 300 ms, at 600 ms the dialog starts
                // loading and appLibOnCreate plus billing binding run, at 3000 ms the loaded
                // dialog or the content is shown, and at 3700 ms the content is made visible and
                // back works.
                if (isFA4UOnStartupEnabled()) {
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    findViewById(R.id.splash_image).startAnimation(anim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFrontApps4YouDialog(false);
                            appLibOnCreate();
                            bindBillingService();
                        }
                    }, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFrontApps4YouDialog();
                        }
                    }, 3000);

                } else {
                    // Without the front dialog the splash animation ends in checkA4UandRecom,
                    // while appLibOnCreate and billing binding run after 300 ms.
                    AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.splash_animation);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            checkA4UandRecom();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    findViewById(R.id.splash_image).startAnimation(anim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appLibOnCreate();
                            bindBillingService();

                        }
                    }, 300);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityContent.setVisibility(View.VISIBLE);
                        back_enabled = true;
                    }
                }, 3700);
            } else {

                // No splash: when the front dialog is enabled the loader is asked to show it once
                // loaded; otherwise onPostResume runs the A4U check.
                if (isFA4UOnStartupEnabled())
                    loadFrontApps4YouDialog(true);
                else
                    a4u_on_post_resume = true;
                activityContent.setVisibility(View.VISIBLE);
                appLibOnCreate();

                back_enabled = true;
            }
        } else {
            // Non-launcher start: everything is set up at once and the A4U check is left to
            // onPostResume.
            activityContent.setVisibility(View.VISIBLE);
            appLibOnCreate();
            back_enabled = true;
            a4u_on_post_resume = true;
        }

        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
            AppLibTracker.getInstance(this).send("Premium", "Enter", "Entered", 1L);
        }
    }

    /**
     * Click behaviour of the offline placeholder. If no ad has loaded, offline shows the offline
     * alert and online opens the market URI; if an ad had loaded, only the offline alert appears,
     * with stop_sound cleared so the sound keeps playing.
     */
    protected View.OnClickListener onCreateOfflineBannerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ads_loaded) {
                    if (!Settings.isOnline(getApplicationContext())) {
                        Settings.showAlertOffline(BaseAppCompatActivity.this);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getMarketUri()));
                        startActivity(intent);
                    }
                } else {
                    if (!Settings.isOnline(getApplicationContext())) {
                        stop_sound = false;
                        Settings.showAlertOffline(BaseAppCompatActivity.this);
                    }
                }
            }
        };
    }

    /**
     * Default header with the launcher icon and a sample string; subclasses override it, and
     * returning null leaves the inflated header as it is.
     */
    protected ApplibSideMenuHeader onCreateSideMenuHeader() {
		return new ApplibSideMenuHeader.Builder(this, R.drawable.ic_launcher, R.string.applib_sample).build();
    }

    /**
     * Default entries keyed by the SIDEMENU_ELEM_ ids; remove-ads is listed only with FEATURE_IAP
     * and no stored ad-block purchase, and settings gets a separator below it.
     */
    protected SparseArray<ApplibSideMenuItem> onCreateSideMenuList() {
        SparseArray<ApplibSideMenuItem> items = new SparseArray<>();
        items.put(SIDEMENU_ELEM_SETTINGS, createBasicItem(R.drawable.applib_ic_settings, R.string.applib_sidemenu_settings_button, true));
        if(isFeatureEnabled(FEATURE_IAP) && !Settings.isAdBlocked(this)){
            items.put(SIDEMENU_ELEM_REMOVE_ADS, createBasicItem(R.drawable.applib_ic_shop, R.string.applib_sidemenu_remove_ads_button));
        }
        items.put(SIDEMENU_ELEM_OTHERAPPS, createBasicItem(R.drawable.applib_ic_other_apps, R.string.applib_sidemenu_otherapps_button));
        items.put(SIDEMENU_ELEM_SHARE, createBasicItem(R.drawable.applib_ic_share_menu, R.string.applib_sidemenu_share_button));
        items.put(SIDEMENU_ELEM_ABOUT_US, createBasicItem(R.drawable.applib_ic_about_us, R.string.applib_sidemenu_about_us_button));
        return items;
    }

	/**
	 * Unregisters the receiver only if appLibOnCreate created it, which may not have happened when
	 * the activity ends during the splash delay. It also stops the sound unless stop_sound was
	 * cleared, and closes the interstitial SDK instance.
	 */
	@Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);

        if (stop_sound)
            Settings.stopSoundBG();
        if (dalvavelSplashScreen != null) {
            dalvavelSplashScreen.close();
        }

        super.onDestroy();
    }

    protected void onFacebookEntered() {

    }

    /**
     * Tracking hooks for the free premium dialog, each sending one Premium/FREE event with its own
     * action label.
     */
    public void onFreePremiumDeactivated() {
        AppLibTracker.getInstance(this).send("Premium", "FREE", "TurnedOFF", 1L);
    }

    public void onFreePremiumDialogCancel() {
        AppLibTracker.getInstance(this).send("Premium", "FREE", "Cancelled", 1L);
    }

    public void onFreePremiumDialogOk() {
        AppLibTracker.getInstance(this).send("Premium", "FREE", "TurnedOn", 1L);
    }

    protected void onGooglePlusClicked(int actionCode, boolean is_ok) {

    }

    /**
     * Pauses or refreshes the banner and stops the background sound unless a share, link or
     * offline alert cleared stop_sound.
     */
    @Override
    protected void onPause() {

        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            onPauseForBanner();
        }

        if (stop_sound) {
            Settings.stopSoundBG();
            logDebug("onStop - Sound");
        }

        super.onPause();
    }

    /**
     * Runs the deferred A4U and recommendation check once, after the activity has fully resumed.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (a4u_on_post_resume) {
            a4u_on_post_resume = false;
            checkA4UandRecom();
        }
    }

    /**
     * Called by every setContentView override once the new layout is in place. Online it builds
     * the banner; offline it reports failure code 8960 to adListener and sets up the placeholder,
     * hidden when ads are blocked or the subclass hides offline banners.
     */
    protected void onPostSetContentView() {
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            if (isOnline()) {
                initAdBanner();
            } else {
                if (adListener != null)
                    adListener.onAdFailedToLoad(8960);
                exa = (ImageView) findViewById(R.id.ad_image_exa);
                if (exa != null) {
                    exa.setImageResource(getBannerResID());
                    if (isAdBlocked() || hideBannerOffline()) {
                        exa.setVisibility(View.GONE);
                    }
                    exa.setOnClickListener(onCreateOfflineBannerClickListener());
                }
            }
        }

    }

    protected void onRateUsClicked() {
    }

    @Override
    protected void onRestart() {
        stop_sound = true;
        super.onRestart();
    }

    /**
     * Schedules the +1 button search, pauses nothing but resumes or refreshes the banner, and
     * restarts background sound when the window has focus and sound is not muted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Thread.run is called directly instead of start, so the body runs on the calling main
        // thread and the new Handler posts to the main looper; the search runs 1 s later.
        if (isFeatureEnabled(FEATURE_GOOGLE_PLUS))
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (!searchForGooglePlus(getGooglePlusContainer(),
                                            Settings.isGooglePlayServicesAvailable(BaseAppCompatActivity.this))) {
                                        AppLibConfig
                                                .logWarn("Google PlusOneButton not found in layout");
                                    }
                                }
                            }, 1000);
                }
            }).run();

        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            onResumeForBanner();
        }

        if (has_focus && !Settings.isMute(this) && this instanceof IBackgroundSoundActivity) {
            Settings.startSoundBGIfIsON(this, ((IBackgroundSoundActivity) this).getBackgroundSoundID());
        }

        stop_sound = true;
    }


    /**
     * Resumes an AdMob banner or refreshes an AdDisplay banner, mirroring onPauseForBanner, and
     * only prints any exception.
     */
    protected void onResumeForBanner() {
        try {
            RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);

            if (ad_layout.getChildCount() > 0) {
                if (ad_layout.getChildAt(0) instanceof AdDisplay) {
                    ((AdDisplay) ad_layout.getChildAt(0)).refreshAd();
                } else if (ad_layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                    ((com.google.android.gms.ads.AdView) ad_layout.getChildAt(0)).resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onShareAppSelected() {

    }


    /**
     * Handles the built-in entries, then closes the drawer after every click; ids without a case,
     * such as settings and about, only close it unless a subclass override handles them.
     */
    protected void onSideMenuItemClicked(int groupId) {
        switch (groupId) {
            case SIDEMENU_ELEM_OTHERAPPS:
                otherApps();
                break;
            case SIDEMENU_ELEM_SHARE:
                share();
                break;
            case SIDEMENU_ELEM_REMOVE_ADS:
                buyAdblock();
                break;
        }
        closeSideMenu();
    }

    /**
     * Binds billing when purchases are enabled, forwards onStart to GameHelper, starts analytics
     * for the activity when enabled, reloads server_features and sends an ActionReport when
     * automatic recommendations are on and the device is online.
     */
    @Override
    protected void onStart() {
        if (isFeatureEnabled(FEATURE_IAP)) {
            bindBillingService();
        }

        if (mGameHelper != null)
            mGameHelper.onStart(this);

        stop_sound = true;

        if (Settings.isAnalyticsOn(this, true)) {
            tracker = AppLibTracker.getInstance(this);
            tracker.activityStart(this);
        }

        super.onStart();

        // Reloaded on every start, so feature changes saved while another screen was in front take
        // effect here.
        server_features = getPrefs().getInt("Feat",
                default_server_features);

        if (isAutoRecomEnabled() && isOnline()) {
            ActionReport ar = new ActionReport(this);
            ar.send();
        }
    }

    /**
     * Unbinds billing, stops the sound unless kept, stores whether the games client is signed in,
     * and sends one event when analytics was on at start but is off now.
     */
    @Override
    protected void onStop() {

        if (isFeatureEnabled(FEATURE_IAP)) {
            unbindBillingService();
        }

        if (stop_sound) {
            Settings.stopSoundBG();
            logDebug("onStop - Sound");
        }
        // The stored sign-in state is read back in appLibOnCreate to decide setConnectOnStart.
        if (mGameHelper != null) {
            SharedPreferences.Editor g_edit = getSharedPreferences("APPLIB_PREFS", 0).edit();
            g_edit.putBoolean("GooglePlusLoggedIN", mGameHelper.isSignedIn());
            g_edit.apply();
            mGameHelper.onStop();
        }

        if (tracker != null && !Settings.isAnalyticsOn(this, true)) {
            tracker.send("ui_action", "AnalyticsOFF", "TurnedOFF", 0l);
        }
        super.onStop();
    }

    /**
     * Gaining focus restarts the background sound when not muted; has_focus also controls the
     * restart in onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.has_focus = hasFocus;
        if (this.has_focus && !Settings.isMute(BaseAppCompatActivity.this) &&
                this instanceof IBackgroundSoundActivity) {
            Settings.startSoundBGIfIsON(
                    getApplicationContext(),
                    ((IBackgroundSoundActivity) this).getBackgroundSoundID());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    protected void openSideMenu() {
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(Gravity.START);
    }

    protected void otherApps() {
        if (Settings.isOnline(getApplicationContext())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getMarketUri()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Concatenating an empty string turns a null message into the text "null", so
                // contains never receives null.
                String message = e.getMessage() + "";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                if(message.contains("samsungapps")){
                    builder.setMessage(getString(R.string.other_apps_failed_samsung));
                }else if(message.contains("amzn://")){
                    builder.setMessage(getString(R.string.other_apps_failed_amazon));
                } else {
                    builder.setMessage(getString(R.string.other_apps_failed_gplay));
                }
                builder.setTitle(R.string.other_apps_failed_title);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            Settings.showAlertOffline(BaseAppCompatActivity.this);
        }
    }

    protected void premiumVersionBought(){

    }

    protected void premiumVersionPromoBought(){

    }


    /**
     * Starts the Google Play premium flow when the helper exists; the click event for the premium
     * screen is tracked independently of that check.
     */
    protected void purchasePremium() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowPremiumVersion();
        }if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
            AppLibTracker.getInstance(this).send("Premium", "PAID", "clicked", 1L);
        }
    }

    protected void purchasePremiumPromo() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowPremiumPromoVersion();
        }if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
            AppLibTracker.getInstance(this).send("Premium", "PAID_PROMO", "clicked", 1L);
        }
    }

    /**
     * Delegates to Settings with the app name plus the market link, store link and mail, each of
     * which has a default when there is no config.
     */
    public void rateUs() {
        Settings.rateUs(this, getApplicationName(), getMarketLink(),
                getGooglePlayLink(), getDeveloperMail());

    }

    protected void reconnectClient() {
        if (mGameHelper != null) {
            mGameHelper.reconnectClient();
        }
    }

    /**
     * Reloads an AdMob banner with a fresh request; an AdDisplay banner is left unchanged.
     */
    protected void refreshAdBanner() {
        try {
            RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);

            if (ad_layout.getChildCount() > 0) {
                if (ad_layout.getChildAt(0) instanceof AdDisplay) {

                } else if (ad_layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView) {
                    ((com.google.android.gms.ads.AdView) ad_layout.getChildAt(0)).loadAd(createAdMobBannerRequest());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void removeSideMenuItem(int id) {
        if(menuAdapter != null)
            menuAdapter.removeMenuItem(id);
    }

	/**
	 * Depth-first search of the view tree for the +1 holder, a RelativeLayout with id
	 * googleplusonehelperlayout; returns true if any holder was found. When is_init is true (Play
	 * services available), a PlusOneButton at child index 1 is reused or a new one added, then
	 * initialised on the UI thread. Otherwise the holder's plusOne Button is shown, grey when
	 * offline, and opens the Google Plus link.
	 */
	protected boolean searchForGooglePlus(View mainContainer,
			boolean is_init) {

        boolean result = false;
        boolean can_init_plus = is_init;
		if (mainContainer.getId() == R.id.googleplusonehelperlayout
				&& mainContainer instanceof RelativeLayout) {
            RelativeLayout one_plus = (RelativeLayout) mainContainer;
            PlusOneButton plus = null;
            if (can_init_plus) {
                if (one_plus.getChildCount() > 1) {
                    View child = one_plus.getChildAt(1);
                    if (child instanceof PlusOneButton) {
                        plus = (PlusOneButton) child;
                    } else {
                        try {
                            plus = new PlusOneButton(this);
                            one_plus.addView(plus);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    try {
                        plus = new PlusOneButton(this);
                        one_plus.addView(plus);
                    } catch (Exception e) {

                    }
                }

                if (plus != null) {
                    runOnUiThread(new InitGooglePlus(plus));
                }
            } else {
                // The holder is expected to contain a Button with id plusOne, since its visibility
                // is set right away.
                Button btn = (Button) mainContainer
                        .findViewById(R.id.plusOne);
                btn.setVisibility(View.VISIBLE);
                if (isOnline())
                    btn.setBackgroundResource(R.drawable.plus_one_normal);
                else
                    btn.setBackgroundResource(R.drawable.plus_one_gray);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnline()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getDummyGooglePlusViewLink()));
                            startActivity(intent);
                        } else {
                            showAlertOffline();
                        }
                    }
                });
            }

            result = true;

        } else {
            // All children are visited even after a match, so several holders on one screen are
            // all set up.
            if (mainContainer instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) mainContainer;
                int count = vg.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (searchForGooglePlus(vg.getChildAt(i), can_init_plus)) {
                        result = true;
                    }
                }
            }
        }

		return result;
	}


    protected void setAdMobBannerListener(AdListener listener) {
        adListener = listener;
    }

    protected void setContainerBackground(int colorID) {
        View main_container = findViewById(R.id.applib_main_container);
        main_container.setBackgroundColor(colorID);
    }

    /**
     * Subclass layouts go into activityContent inside the base layout instead of replacing the
     * window content, so onCreate must already have run; onPostSetContentView then sets up the
     * banner for the new views.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup viewGroup = (ViewGroup) activityContent;
        viewGroup.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID, viewGroup, true);
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view) {
        ViewGroup viewGroup = (ViewGroup) activityContent;
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup viewGroup = (ViewGroup) activityContent;
        viewGroup.removeAllViews();
        viewGroup.addView(view, params);
        onPostSetContentView();
    }

    protected void setDebug(boolean debug) {
        this.debug = debug;
        if (config != null)
            config.setDebug(debug);
    }

    /**
     * Hides banners for this instance from the next initAdBanner call on; the flag is not stored
     * and nothing here clears it.
     */
    public void setIsAdBlock(){
        isTempAdblock = true;
    }

    protected void setRequestedClients(int requestedClients) {
       this.mRequestedClients = requestedClients;
    }

    /**
     * Keeps the sound playing while the share chooser is open and passes every store link, each of
     * which may be the "nolink" default.
     */
    protected void share() {
        stop_sound = false;
        Settings.shareAll(this, appName(), getGooglePlayLink(), getSamsungAppsLink(),
                getAppStoreLink(), getWindowsPhoneLink());
    }

    /**
     * Alerts go through GameHelper, so nothing is shown when the activity does not implement
     * GameHelperListener or the helper was not created.
     */
    protected void showAlert(String message) {
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(message).show();
    }

    protected void showAlert(String title, String message) {
        logDebug(title + " " + message);
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(title, message).show();
    }

    protected void showAlertOffline() {
        stop_sound = false;
        Settings.showAlertOffline(this);
    }



    protected boolean showBackPressAgainMessage() {
        return false;
    }

    /**
     * Shows a transparent, non-cancelable fullscreen dialog with the loader layout unless one is
     * already showing; hideLoader removes it.
     */
    protected void showLoader() {

        if (pdialog == null || !pdialog.isShowing()) {
            pdialog = new Dialog(BaseAppCompatActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pdialog.setCancelable(false);
            pdialog.setContentView(R.layout.loader_layout);
            pdialog.show();
        }

    }
    /**
     * Opens the remove-ads prompt through Settings when the server enables it and ads are not
     * blocked; the return value tells the caller whether it was shown.
     */
    protected boolean showRemoveAdsAlert() {
        boolean result = isRemoveAdsAlertEnabled();
        if (result) {
            stop_sound = false;
            Settings.removeAds(this);
        }
        return result;
    }

    /**
     * Shows the What's New dialog once per preference key init_value: the key defaults to true,
     * and either button or the link in the text stores false. Texts come from string resources
     * looked up by name, so a missing one shows as empty. The negative button also starts
     * go_to_premium_intent. Returns the shown dialog, or null when it was already dismissed
     * before.
     */
    protected android.support.v7.app.AlertDialog showWhatsNewDialog(final boolean theme, String btn_ok, String btn_cancel, final Intent go_to_premium_intent, final String init_value, int btn_ok_color, int btn_cancel_color) {

        final android.support.v7.app.AlertDialog dialog_show;
        SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(this);

        if (defPref.getBoolean(init_value, true)) {
            final int themed = theme ? R.style.WhatsNewAlertDialogStyleDark : R.style.WhatsNewAlertDialogStyleLight;

            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this, themed).setCancelable(false)
                    .setView(R.layout.dialog_whats_new_content).setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so the next check of init_value reads
                            // false.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(init_value, false).commit();
                            dialog.dismiss();

                        }
                    }).setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(init_value, false).commit();
                            dialog.dismiss();
                            startActivity(go_to_premium_intent);
                        }
                    });


            dialog_show = dialog.show();


            TextView title = (TextView) dialog_show.findViewById(R.id.dialog_whats_new_title_tv);
            TextView desc = (TextView) dialog_show.findViewById(R.id.dialog_whats_new_desc_tv);
            TextView premium = (TextView) dialog_show.findViewById(R.id.dialog_whats_new_premium_bottom_tv);
            if (theme) {
                title.setTextColor(Color.WHITE);
                desc.setTextColor(Color.WHITE);
                dialog_show.findViewById(R.id.dialog_whats_new_separator).setBackgroundColor(Color.WHITE);
            } else {
                title.setTextColor(Color.DKGRAY);
                desc.setTextColor(Color.DKGRAY);
                dialog_show.findViewById(R.id.dialog_whats_new_separator).setBackgroundColor(Color.DKGRAY);
            }

            title.setText(loadString(this, "whats_new_dialog_title"));
            String description = loadString(this, "whats_new_dialog_description");

            // The clickable part of the description is marked with "&&&&" ... "%%%%"
            if (description.contains("&&&&")) {
                // Splits around the markers and drops them; for example "Try &&&&Premium%%%% now"
                // gives "Try ", "Premium" and " now". The text needs a %%%% marker after the &&&&
                // marker, otherwise substring throws.
                int start = description.indexOf("&&&&");
                int end = description.indexOf("%%%%");
                String before_link = description.substring(0, start);
                String link_value = description.substring(start + "&&&&".length(), end);
                String after_link = description.substring(end + "%%%%".length(), description.length());
                SpannableString descText = new SpannableString(Html.fromHtml(before_link + link_value + after_link));
                final android.support.v7.app.AlertDialog finalDialog_show = dialog_show;

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        whatsNewClickableTextClicked();
                        try {
                            // The link counts as acknowledging the dialog too: after the hook it
                            // stores false and dismisses the dialog.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(init_value, false).commit();
                            finalDialog_show.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };

                // The span is placed by searching the HTML-rendered text, since fromHtml can
                // change offsets; in the example "Premium" starts at 4 and the span covers 4 to
                // 11. The first occurrence wins, so the same word earlier in the text would take
                // the link.
                int spanStart = descText.toString().indexOf(link_value);

                descText.setSpan(clickableSpan, spanStart, spanStart + link_value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descText.setSpan(new UnderlineSpan(), spanStart, spanStart + link_value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                desc.setText(descText);
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight keeps the pressed link from being tinted.
                desc.setMovementMethod(LinkMovementMethod.getInstance());
                desc.setHighlightColor(Color.TRANSPARENT);
            } else {
                desc.setText(Html.fromHtml(description));
            }

            premium.setText(loadString(this, "whats_new_premium_bottom_desc"));

            // Button colours are set after show because getButton returns the buttons only once
            // the dialog has been created.
            try {
                dialog_show.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(btn_ok_color);
                dialog_show.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(btn_cancel_color);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return dialog_show;
        } else {
            return null;
        }
    }

	protected void signOut() {
		if (mGameHelper != null)
			mGameHelper.signOut();
	}

    protected void toggleSideMenu() {
        if(mDrawerLayout != null){
            if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                closeSideMenu();
            } else{
                openSideMenu();
            }
        }
    }

    /**
     * Counterpart of bindBillingService by app type, but it runs offline too.
     */
    protected void unbindBillingService() {
        switch (getAppType()) {
            case 0:
                unbindGooglePlayIAP();
                break;
            case 1:
                unbindSamsungIAP();
                break;
        }
    }

    /**
     * Starts the A4UDownloader service with the app type as an extra when online and reports
     * whether it did.
     */
    protected boolean updateA4U() {
        boolean result = false;
        if (Settings.isOnline(this)) {

            Intent updater = new Intent(BaseAppCompatActivity.this,
                    A4UDownloader.class);
            updater.putExtra("APP_TYPE",
                    getAppType());

            startService(updater);
            result = true;
        }
        return result;
    }


    /**
     * Changes the header after initSideMenu; throws IllegalStateException while the header views
     * do not exist yet and IllegalArgumentException for a null model.
     */
    protected void updateSideMenuHeader(ApplibSideMenuHeader headerItem) {
		if(headerViewHolder == null){
            Log.d("AppLib230", "headerViewHolder == null Set side menu header contentt");
            throw new IllegalStateException("updateSideMenuHeader(ApplibSideMenuHeader headerItem) called before side menu initialisation");
        } else if(headerItem == null){
            Log.d("AppLib230", "headerItem == null Set side menu header contentt");
            throw new IllegalArgumentException("argument: ApplibSideMenuHeader headerItem can not be null");
        } else {
            setSideMenuHeaderContent(headerItem);
        }
    }

    protected void whatsNewClickableTextClicked() {

    }

    /**
     * Initialises a +1 button with the Google Plus link. Its click listener starts the returned
     * intent with the +1 or undo request code depending on the action, and ignores null intents
     * and other actions. It is posted with runOnUiThread because it changes a view.
     */
    protected class InitGooglePlus implements Runnable {
        PlusOneButton plus;

        public InitGooglePlus(PlusOneButton plus) {
            this.plus = plus;
        }

        @Override
        public void run() {

            plus.initialize(getGooglePlusLink(),
                    new PlusOneButton.OnPlusOneClickListener() {
                        @Override
                        public void onPlusOneClick(Intent intent) {
                            if (intent != null) {
                                if (intent.getAction() != null) {
                                    if (intent
                                            .getAction()
                                            .equals("com.google.android.gms.plus.action.PLUS_ONE")) {
                                        startActivityForResult(intent,
                                                GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE);
                                    } else if (intent
                                            .getAction()
                                            .equals("com.google.android.gms.plus.action.UNDO_PLUS_ONE")) {
                                        startActivityForResult(
                                                intent,
                                                GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE);
                                    }
                                }

                            }
                        }
                    });

        }

    }




    /**
     * Handles the actions registered in appLibOnCreate: reloads server feature bits on a config
     * update, finishes on a finish request or A4U close, starts the ad-block purchase, and passes
     * rate and share events to overridable hooks. It is registered in appLibOnCreate and
     * unregistered in onDestroy, so it receives only between those two points.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "a4u_config_updated":
                    server_features = getPrefs().getInt("Feat",
                            default_server_features);
                    break;
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                    finish();
                    break;
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                    buyAdblock();
                    break;
                case "RATE_US_CLICKED":
                    onRateUsClicked();
                    break;
                case "SHARE_SELECTED":
                    onShareAppSelected();
                    break;
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
                    finish();
                    break;
            }
        }
    }
}
