/*
 * Base Android activity that puts a subclass's layout inside a splash and drawer frame and adds
 * shared services: banner and interstitial ads from two providers, Google Play or Samsung in-app
 * billing, GameHelper sign-in, background sound, a side menu and promotional dialogs. Two bitmasks
 * gate most of this: a local features mask passed to onCreate, and a server mask read from the
 * "Feat" preference and re-read on onStart and on a config broadcast. onCreate installs the base
 * layout, then runs a timed splash or goes straight to appLibOnCreate, which sets up sign-in,
 * billing, the receiver and the side menu.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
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
 * Base activity for game
 */
@SuppressWarnings("MissingPermission")
public class BaseActivity extends Activity {
    /**
     * Preset mask value for the features argument of the onCreate overloads.
     */
    protected static final int DEFAULT_MAINSCREEN_FEATURES = 1911;
    /**
     * Local feature bits, combined with | into the features mask and tested by isFeatureEnabled,
     * which needs every bit of its argument to be set; each constant here has its own bit except
     * FEATURE_REMOVE_ADS_ALERT.
     */
    protected static final int FEATURE_INIT_ADBANNER = 0x01 << 0;
    protected static final int FEATURE_GOOGLE_PLUS = 0x01 << 1;
    protected static final int FEATURE_IAP = 0x01 << 2;
    /**
     * Spans two bits, the FEATURE_IAP bit and bit 3, so isFeatureEnabled(FEATURE_REMOVE_ADS_ALERT)
     * is true only when both are set: with features = 0x04, 0x04 & 0x0C = 0x04, which is not 0x0C,
     * so the result is false. Enabling this constant also turns on FEATURE_IAP.
     */
    protected static final int FEATURE_REMOVE_ADS_ALERT = 0x01 << 2 | 0x01 << 3;
    protected static final int FEATURE_RATE_US_ALERT = 0x01 << 4;
    protected static final int FEATURE_A4U_ALERT = 0x01 << 5;
    protected static final int FEATURE_SERVER_UPDATE_A4U = 0x01 << 6;
    protected static final int FEATURE_AUTOMATIC_RECOM = 0x01 << 7;
    protected static final int FEATURE_SIDEMENU = 0x01 << 10;
    protected static final int FEATURE_SHOW_EXA_SPLASH = 0x01 << 8;
    protected static final int FEATURE_FRONT_A4U_ALERT = 0x01 << 9;
    protected static final int FEATURE_IS_PREMIUM_SCREEN = 0x01 << 11;
    @Deprecated
    protected static final int FEATURE_ALL_FEATURES_ENABLED = 0xFFFFF77F;

    /**
     * Bits of the server mask held in server_features; the is...Enabled getters below test one of
     * these and pair it with the matching local bit, the ad block state, or both.
     */
    protected static final int SERVER_SETTING_FEATURE_A4U = 0x01 << 1;
    protected static final int SERVER_SETTING_FEATURE_AUTO_RECOM = 0x01 << 0;
    protected static final int SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT = 0x01 << 4;
    protected static final int SERVER_SETTING_FEATURE_RATE_US_ALERT = 0x01 << 6;
    protected static final int SERVER_SETTING_FEATURE_FA4U = 0x01 << 2;
    protected static final int SERVER_SETTING_FEATURE_SPLASH = 0x01 << 3;

    //CLIENTS
    public static final int CLIENT_GAMES = 1;
    /**
     * Client set values stored in mRequestedClients and handed to GameHelper when getGameHelper
     * creates it; the shorter onCreate overloads pass CLIENT_GAMES.
     */
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_ALL = 15;

    // Side Menu items
    public static final int SIDEMENU_ELEM_SETTINGS = 1000;
    /**
     * Keys of the side menu SparseArray and the ids passed to onSideMenuItemClicked; the settings
     * id declared above has no built-in action there.
     */
    public static final int SIDEMENU_ELEM_REMOVE_ADS = 1100;
    public static final int SIDEMENU_ELEM_OTHERAPPS = 1200;
    public static final int SIDEMENU_ELEM_SHARE = 1300;
    public static final int SIDEMENU_ELEM_ABOUT_US = 1400;

    /**
     * Preference key holding the wall-clock millis of the last A4U download request;
     * checkA4UandRecom compares the elapsed millis with the "UpdateDelay" preference, falling back
     * to DEFAULT_A4U_UPDATE_DELAY.
     */
    private static final String A4U_LAST_UPDATE_TIME = "a4uUptime";
    private static final long DEFAULT_A4U_UPDATE_DELAY = 8640000L;

    // The game helper object. This class is mainly for subclasses that have the Google client.
    protected GameHelper mGameHelper;
    /**
     * Main-thread handler created in onCreate; the splash timers and checkA4UandRecom post to it,
     * so neither may run before onCreate.
     */
    private Handler handler;


    protected static final String TAG = "Applib BaseActivity ";

    /**
     * This initial value is overwritten by the features argument of onCreate.
     */
    private int features = FEATURE_INIT_ADBANNER;
    /**
     * server_features is the server mask read from the "Feat" preference; default_server_features,
     * stored by onCreate, is the value used when that key is absent.
     */
    private int server_features, default_server_features;


    /**
     * initBilling creates at most one of these, chosen by getAppType: billing_helper for type 0,
     * mIapHelper for type 1. Every use checks for null, so other types and activities without
     * FEATURE_IAP skip billing.
     */
    private BillingHelper billing_helper;
    private SamsungIapHelper mIapHelper = null;

    protected boolean debug;

    /**
     * Loaded in onCreate; most getters below fall back to fixed defaults while it is null.
     */
    private AppLibConfig config;
    /**
     * Prepared by loadFrontApps4YouDialog and consumed by showFrontApps4YouDialog, which sets it
     * back to null once shown.
     */
    private FrontApp4YouDialog fa4udialog = null;

    /**
     * Full-screen loader built by showLoader and set to null by hideLoader.
     */
    private Dialog pdialog;

    /**
     * Container inside the base layout that receives subclass content through the overridden
     * setContentView methods; it stays hidden until the splash sequence reveals it.
     */
    protected View activityContent;

    /**
     * Registered in appLibOnCreate and unregistered in onDestroy only when non-null, because
     * appLibOnCreate may run from a delayed splash timer or not at all.
     */
    private BaseActivityReceiver receiver;

    protected boolean showRemoveAds = false;
    /**
     * When true, onPause, onStop and onDestroy stop background sound. Code that opens an alert,
     * share chooser or similar screen clears it first so the music keeps playing, and onStart,
     * onRestart and onResume set it back to true.
     */
    protected boolean stop_sound = true;
    /**
     * False while the splash sequence runs; onBackPressed ignores every press until one of the
     * onCreate paths sets it.
     */
    protected boolean back_enabled = true;
    /**
     * Last window focus state; onResume restarts background sound only while the window has focus.
     */
    protected boolean has_focus = true;

    /**
     * Set when the A4U and recommendation check should run from onPostResume instead of from a
     * splash or dialog callback; onPostResume clears it so the check runs once.
     */
    protected boolean a4u_on_post_resume = false;
    /**
     * Set when the current interstitial request has an outcome, loaded or failed, so the timeout
     * runnable in interstitial() does not report a second failure.
     */
    protected boolean interstitial_done = false;
    protected int mRequestedClients = CLIENT_GAMES;

    private ApplibSideMenuAdapter menuAdapter;
    private DrawerLayout mDrawerLayout;
    private ApplibSideMenuHeaderViewHolder headerViewHolder;
    private View sidemenu_footer;
    /**
     * Set by setIsTempAdBlock; makes initAdBanner remove the banner like a purchased ad block, but
     * it lives only in this instance.
     */
    private boolean isTempAdblock;
    private AppLibTracker tracker;
    /**
     * Lazy cache filled by getPrefs.
     */
    private SharedPreferences prefs;

    /**
     * Handles the actions registered in appLibOnCreate; a receiver registered without a handler
     * runs onReceive on the main thread, so it can call activity methods directly. Two of the
     * actions finish the activity and the others forward to buyAdblock or to the rate and share
     * hooks.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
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
                // Re-reads the server mask so every later is...Enabled check uses the updated
                // value; default_server_features covers a missing key.
                case "a4u_config_updated":
                    server_features = getPrefs().getInt("Feat", default_server_features);
                    break;
            }
        }
    }

    /**
     * Hide banner when app goes offline [default:false]
     */
    protected boolean hideBannerOffline() {
        // Subclasses return true to keep the fallback banner image hidden even when no ad loads;
        // initAdBanner, the banner failure listener and onPostSetContentView all consult it.
        return false;
    }

    /**
     * Default handling for side menu taps, called from the adapter set up in initSideMenu. The
     * settings and about us ids have no action here, so subclasses override to handle them; every
     * id ends by closing the drawer.
     */
    protected void onSideMenuItemClicked(int menuID) {
        switch (menuID) {
            case SIDEMENU_ELEM_REMOVE_ADS:
                buyAdblock();
                break;
            case SIDEMENU_ELEM_OTHERAPPS:
                otherApps();
                break;
            case SIDEMENU_ELEM_SHARE:
                share();
        }
        closeSideMenu();
    }

    /**
     * return applications String name
     *
     * @return application name
     */
    protected String appName() {
        // Falls back to a fixed sample name while no config is loaded.
        return (config == null) ? "Sample Studio" : config.appName();
    }

    /**
     * Called to create side menu header.
     */
    protected ApplibSideMenuHeader onCreateSideMenuHeader() {
        // Default header with the launcher icon and a sample label; initSideMenu skips header
        // content when an override returns null.
        return new ApplibSideMenuHeader.Builder(this, R.drawable.ic_launcher, R.string.applib_sample).build();
    }

    /**
     * @return Side menu Items
     */
    protected SparseArray<ApplibSideMenuItem> onCreateSideMenuList() {
        // SparseArray keeps its keys sorted, so indexed iteration runs settings, remove ads, other
        // apps, share, about us. The remove ads entry is left out when FEATURE_IAP is off or ads
        // are already blocked, and adBlockBought removes it after a purchase.
        SparseArray<ApplibSideMenuItem> sideMenu = new SparseArray<>();
        sideMenu.put(SIDEMENU_ELEM_SETTINGS, createBasicItem(R.drawable.applib_ic_settings, R.string.applib_sidemenu_settings_button, true));
        if (isFeatureEnabled(FEATURE_IAP) && !Settings.isAdBlocked(this))
            sideMenu.put(SIDEMENU_ELEM_REMOVE_ADS, createBasicItem(R.drawable.applib_ic_shop, R.string.applib_sidemenu_remove_ads_button));
        sideMenu.put(SIDEMENU_ELEM_OTHERAPPS, createBasicItem(R.drawable.applib_ic_other_apps, R.string.applib_sidemenu_otherapps_button));
        sideMenu.put(SIDEMENU_ELEM_SHARE, createBasicItem(R.drawable.applib_ic_share_menu, R.string.applib_sidemenu_share_button));
        sideMenu.put(SIDEMENU_ELEM_ABOUT_US, createBasicItem(R.drawable.applib_ic_about_us, R.string.applib_sidemenu_about_us_button));
        return sideMenu;
    }

    /**
     * init sound id, google sing in, iaps
     */
    private void appLibOnCreate() {
        // Second setup stage, called from exactly one onCreate path, directly or from a splash
        // timer. It sets the sound id, prepares GameHelper, starts billing, registers the receiver
        // and builds the side menu, which needs the base layout that onCreate installed.
        if (this instanceof IBackgroundSoundActivity)
            Settings.setSoundId(((IBackgroundSoundActivity) this).getBackgroundSoundID());
        stop_sound = true;
        if (this instanceof GameHelper.GameHelperListener) {
            // getGameHelper assigns mGameHelper itself, so its return value is not needed here.
            if (mGameHelper == null)
                getGameHelper();

            // Auto-connect on start follows the sign-in state that onStop saved under
            // "GooglePlusLoggedIN"; a user signed out at the last onStop is not connected
            // automatically.
            mGameHelper.setConnectOnStart(
                    getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false));
            mGameHelper.setup((GameHelper.GameHelperListener) this);
        }
        if (isFeatureEnabled(FEATURE_IAP))
            initBilling();
        // These actions must match the cases in BaseActivityReceiver; an action handled there but
        // not added here is never delivered.
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        broadcastFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        broadcastFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        broadcastFilter.addAction("SHARE_SELECTED");
        broadcastFilter.addAction("RATE_US_CLICKED");
        broadcastFilter.addAction("a4u_config_updated");
        receiver = new BaseActivityReceiver();
        registerReceiver(receiver, broadcastFilter);
        initSideMenu();
    }

    /**
     * No-op while billing has not been initialised, as when FEATURE_IAP is off or appLibOnCreate
     * has not run yet.
     */
    private void bindGooglePlayIAP() {
        if (billing_helper != null)
            billing_helper.bindService();
    }

    /**
     * Binds the Samsung IAP service and, until a successful restore has been recorded, queries the
     * purchase inbox to restore a previously bought ad block.
     */
    private void bindSamsungIAP() {
        if (mIapHelper != null)
            mIapHelper.bindIapService(new OnIapBindListener() {
                @Override
                public void onBindIapFinished(int error_code) {
                    if (!Settings.arePurchasesRestored(getApplicationContext())) {
                        // The inbox query covers items 1 to 15 of the ad block group, purchased
                        // between a fixed start date and today formatted as yyyyMMdd in the
                        // default locale.
                        String group = getSamsungAdblockGroupID();
                        Date date = new Date();
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        final String end_date = simpleDate.format(date);
                        mIapHelper.getItemInboxList(group, 1, 15, "20130101", end_date, new OnGetInboxListener() {
                            @Override
                            public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> list) {
                                // Any inbox entry whose item id equals the ad block item turns ads
                                // off and rebuilds the banner. The restore is marked done only
                                // when the error code is 0, so a failed query is retried at the
                                // next bind.
                                String item = getSamsungAdblockItemID();
                                if (errorVo.getErrorCode() == 0) {
                                    //If valid Request
                                    for (InboxVo vo : list) {
                                        if (vo.getItemId().equals(item)) {
                                            Settings.setAdBlocked(getApplicationContext(), true);
                                            initAdBanner();
                                        }
                                    }
                                    Settings.setPurchasesRestored(getApplicationContext(), true);
                                }
                            }
                        });
                    }
                }
            });
    }

    /**
     * True if the rate us alert is enabled both locally and by the server.
     */
    protected final boolean isRateUsAlertEnabled() {
        // Example: with local bit 4 set and server_features = 0x40 the result is true; with
        // server_features = 0x3F it is false, because 0x3F & 0x40 = 0.
        return isFeatureEnabled(FEATURE_RATE_US_ALERT) && (server_features & SERVER_SETTING_FEATURE_RATE_US_ALERT) == SERVER_SETTING_FEATURE_RATE_US_ALERT;
    }

    protected final boolean isSplashScreenEnabled() {
        // Needs both the local splash bit and server bit 3; onCreate consults it only for launcher
        // intents to choose the timed splash sequence.
        return isFeatureEnabled(FEATURE_SHOW_EXA_SPLASH) && (server_features & SERVER_SETTING_FEATURE_SPLASH) == SERVER_SETTING_FEATURE_SPLASH;
    }

    private boolean isFA4UOnStartupEnabled() {
        // Startup FA4U needs the local bit, server bit 2 and no ad block.
        return isFeatureEnabled(FEATURE_FRONT_A4U_ALERT) && isFA4UEnabled();
    }

    private boolean isFA4UEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_FA4U) == SERVER_SETTING_FEATURE_FA4U && !isAdBlocked();
    }

    private boolean isA4UOnBackPressEnabled() {
        // Evaluated on every back press, so a server mask update reaches this check without
        // recreating the activity.
        return isFeatureEnabled(FEATURE_A4U_ALERT) && isA4UEnabled();
    }

    /**
     * True if the server enables the remove ads alert and ads are not blocked.
     */
    protected final boolean isRemoveAdsAlertEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT) == SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT && !isAdBlocked();
    }

    /**
     * functions adds banner to contener
     *
     * @param container
     */
    private void addDalvavelBanner(RelativeLayout container, String pubid) {
        // The AdDisplay view takes its size from getVMAdSize; initAdBanner decides when it is
        // added.
        AdDisplay ad_display = new AdDisplay(this, pubid, getVMAdSize());
        container.addView(ad_display);
    }

    /**
     * Computed on first use and reused for the rest of this instance's life.
     */
    private SetAdSize VMBanneSize;

    private SetAdSize getVMAdSize() {
        if (VMBanneSize == null) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // The banner height is 90 density-independent pixels converted to device pixels, and
            // the argument order swaps with orientation. Example: density 2.0 and widthPixels 1080
            // in portrait give SetAdSize(1080, 180); in landscape the 180 comes first and
            // widthPixels second.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VMBanneSize = new SetAdSize((int) (90 * getResources().getDisplayMetrics().density), outMetrics.widthPixels);
            } else {
                VMBanneSize = new SetAdSize(outMetrics.widthPixels, (int) (90 * getResources().getDisplayMetrics().density));
            }
        }
        return VMBanneSize;
    }

    /**
     * functions adds banner to contener
     *
     * @param container
     */
    private void addAdmobBanner(RelativeLayout container, String pubid) {
        // Builds a smart banner AdView, wires its listener and attaches it to the container before
        // requesting an ad.
        final AdView adView = new AdView(this);
        adView.setAdUnitId(pubid);

        // Set the AdSize.
        AdSize size = AdSize.SMART_BANNER;
        adView.setAdSize(size);

        // Set the adListener
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (adListener != null) adListener.onAdClosed();

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ads_loaded = false;
                logWarn("FAILED TO LOAD ADS: " + errorCode);
                if (exa != null && !hideBannerOffline()) exa.setVisibility(View.VISIBLE);
                super.onAdFailedToLoad(errorCode);
                if (adListener != null) adListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                if (adListener != null) adListener.onAdLeftApplication();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                ads_loaded = true;
                if (exa != null) exa.setVisibility(View.GONE);
                super.onAdLoaded();
                if (adListener != null) adListener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (adListener != null) adListener.onAdOpened();
                super.onAdOpened();
            }
        });

        // Add the AdView to the view hierarchy.
        container.addView(adView);

        // An exception from the request is swallowed, leaving the empty AdView in place and
        // ads_loaded unchanged.
        try {
            adView.loadAd(createAdMobBannerRequest());
        } catch (Exception ignored) {
        }
    }

    /**
     * Optional subclass listener for banner events; onPostSetContentView also sends it a failure
     * with a fixed code when offline.
     */
    private AdListener adListener;

    /**
     * Fallback banner image looked up by id in initAdBanner and onPostSetContentView; null when
     * the layout lacks that id.
     */
    private ImageView exa;

    /**
     * Metheod initializes Banner ads or Exa banners on top of Layout
     */
    protected void initAdBanner() {
        // Called after content is set, after purchase state changes and from setIsTempAdBlock, so
        // it must tolerate repeated calls; the container checks below keep it from stacking
        // banners.
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            RelativeLayout ad_view_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
            exa = (ImageView) findViewById(R.id.ad_image_exa);
            if (exa != null)
                exa.setImageResource(getBannerResID());

            // With ads blocked, permanently or temporarily, any banner view and the fallback image
            // are removed.
            if (isAdBlocked() || isTempAdblock) {
                if (ad_view_layout != null && ad_view_layout.getChildCount() > 0) {
                    ad_view_layout.removeAllViews();
                }
                if (exa != null)
                    exa.setVisibility(View.GONE);

            } else {
                //noinspection ConstantConditions
                AdProvider provider = getBannerProvider();
                // A banner is added when the container is empty, or replaces the current one only
                // when that one comes from the other provider. Example: provider "VM" with an
                // AdView present removes it and adds an AdDisplay; with an AdDisplay already there
                // nothing changes.
                if (ad_view_layout != null) {
                    if (provider.prov.equals("VM")) {
                        if (ad_view_layout.getChildCount() > 0) {
                            if (ad_view_layout.getChildAt(0) instanceof AdView) {
                                ad_view_layout.removeAllViews();
                                addDalvavelBanner(ad_view_layout, provider.pubid);
                            }
                        } else {
                            addDalvavelBanner(ad_view_layout, provider.pubid);
                        }
                    } else {
                        if (ad_view_layout.getChildCount() > 0) {
                            if (ad_view_layout.getChildAt(0) instanceof AdDisplay) {
                                ad_view_layout.removeAllViews();
                                addAdmobBanner(ad_view_layout, provider.pubid);
                            }
                        } else {
                            addAdmobBanner(ad_view_layout, provider.pubid);
                        }
                    }
                }
                // The fallback image's click runs the offline banner handling from
                // onCreateOfflineBannerClickListener.
                if (exa != null)
                    exa.setOnClickListener(onCreateOfflineBannerClickListener());
            }

            // Applied last so it overrides the visibility set by either branch above.
            if (hideBannerOffline() && exa != null)
                exa.setVisibility(View.GONE);
        }
    }

    /**
     * return Image View ID for exa baner
     *
     * @return Image View Resource ID
     */
    @SuppressWarnings("WeakerAccess")
    protected int getBannerResID() {
        return config == null ? R.drawable.banner : config.getBannerResID();
    }

    /**
     * A new full-screen, transparent, non-cancelable loader is built only when none is showing, so
     * repeated calls keep a single loader. requestWindowFeature has to precede setContentView on a
     * dialog, as the platform requires.
     */
    protected void showLoader() {
        if (pdialog == null || !pdialog.isShowing()) {
            pdialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pdialog.setCancelable(false);
            pdialog.setContentView(R.layout.loader_layout);
            pdialog.show();
        }
    }

    /**
     * Dismiss errors are swallowed, such as a window already gone; the field is cleared either way
     * so the next showLoader builds a fresh dialog.
     */
    protected void hideLoader() {
        if (pdialog != null) {
            if (pdialog.isShowing())
                try {
                    pdialog.dismiss();
                } catch (Exception ignored) {
                }
            pdialog = null;
        }
    }

    /**
     * Set by the banner listener; the fallback click handler uses it to choose between opening the
     * store and only warning about being offline.
     */
    private boolean ads_loaded;

    /**
     * onClick listener for exa banner when is shown offline.
     */
    protected View.OnClickListener onCreateOfflineBannerClickListener() {
        // With no ad loaded: offline shows the offline alert, online opens getMarketUri. With an
        // ad loaded: only the offline case acts, and it clears stop_sound first so background
        // sound continues behind the alert.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ads_loaded) {
                    if (!Settings.isOnline(getApplicationContext())) {
                        Settings.showAlertOffline(BaseActivity.this);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(getMarketUri()));
                        startActivity(marketIntent);
                    }
                } else if (!Settings.isOnline(getApplicationContext())) {
                    stop_sound = false;
                    Settings.showAlertOffline(BaseActivity.this);
                }
            }
        };
    }

    /**
     * True if the server enables A4U and ads are not blocked.
     */
    protected final boolean isA4UEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_A4U) == SERVER_SETTING_FEATURE_A4U && !isAdBlocked();
    }

    /**
     * True if automatic recommendations are enabled both locally and by the server.
     */
    protected final boolean isAutoRecomEnabled() {
        return isFeatureEnabled(FEATURE_AUTOMATIC_RECOM) && (server_features & SERVER_SETTING_FEATURE_AUTO_RECOM) == SERVER_SETTING_FEATURE_AUTO_RECOM;
    }

    /**
     * Looks up a string resource by name at runtime. getIdentifier returns 0 for an unknown name
     * and getString(0) throws Resources.NotFoundException, so a missing name yields the empty
     * string.
     */
    private String loadString(Context context, String key) {
        String str = "";
        try {
            int resId = context.getResources().getIdentifier(key,
                    "string", context.getPackageName());
            str = context.getString(resId);
        } catch (Resources.NotFoundException ignored) {

        }

        return str;
    }

    /**
     * Root of the view tree that searchForGooglePlus walks; subclasses can return a narrower view.
     */
    protected View getGooglePlusContainer() {
        return getWindow().getDecorView();
    }

    @SuppressWarnings("deprecation")
    protected boolean searchForGooglePlus(View container, boolean isGoogleOneAvailable) {
        boolean hasPlus = false;
        if (container.getId() == R.id.googleplusonehelperlayout && container instanceof RelativeLayout) {
            RelativeLayout holder = (RelativeLayout) container;
            if (isGoogleOneAvailable) {

                PlusOneButton plus = null;
                if (holder.getChildCount() > 1 && holder.getChildAt(1) instanceof PlusOneButton) {
                    plus = (PlusOneButton) holder.getChildAt(1);
                } else {
                    try {
                        plus = new PlusOneButton(this);
                        holder.addView(plus);
                    } catch (Exception ignored) {
                    }
                }
                if (plus != null)
                    runOnUiThread(new InitGooglePlus(plus));

            } else {

                // This branch needs a Button with id plusOne inside the matching layout; without
                // Play services it opens the fixed plus link in a browser.
                Button plus = (Button) container.findViewById(R.id.plusOne);
                plus.setVisibility(View.VISIBLE);
                // The gray image shows the connection state at setup; the click handler checks
                // connectivity again on each tap.
                if (isOnline())
                    plus.setBackgroundResource(R.drawable.plus_one_normal);
                else
                    plus.setBackgroundResource(R.drawable.plus_one_gray);
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnline()) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getDummyGooglePlusViewLink()));
                            startActivity(browserIntent);
                        } else {
                            showAlertOffline();
                        }
                    }
                });

            }
        } else if (container instanceof ViewGroup) {
            int count = ((ViewGroup) container).getChildCount();
            for (int i = 0; i < count; ++i) {
                if (searchForGooglePlus(((ViewGroup) container).getChildAt(i), isGoogleOneAvailable))
                    hasPlus = true;
            }
        }

        return hasPlus;
    }

    /**
     * Initialises the button with getGooglePlusLink; its click intents are started for result
     * under one of two request codes, which onActivityResult turns into onGooglePlusClicked.
     * Intents with a missing or other action are ignored.
     */
    protected class InitGooglePlus implements Runnable {
        PlusOneButton plus;

        public InitGooglePlus(PlusOneButton plus) {
            this.plus = plus;
        }

        public void run() {
            plus.initialize(getGooglePlusLink(), new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        if (intent.getAction().equals("com.google.android.gms.plus.action.PLUS_ONE")) {
                            startActivityForResult(intent, GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE);
                        } else if (intent.getAction().equals("com.google.android.gms.plus.action.UNDO_PLUS_ONE")) {
                            startActivityForResult(intent, GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Request codes for plus one and undo, matched in onActivityResult.
     */
    protected static final int GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE = 0x03DA;
    protected static final int GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE = 0x03DB;

    /**
     * Subclass hook: requestCode tells plus one from undo, and signed_in is true when the result
     * code was RESULT_OK.
     */
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void onGooglePlusClicked(int requestCode, boolean signed_in) {

    }

    /**
     * Passes each result to three handlers: the plus-one hook for its two codes, GameHelper for
     * sign-in results, and Google Play billing, which receives only results carrying data and only
     * when the app type is 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE || requestCode == GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE)
            onGooglePlusClicked(requestCode, resultCode == RESULT_OK);
        if (mGameHelper != null)
            mGameHelper.onActivityResult(requestCode, resultCode, data);
        if (getAppType() == 0 && billing_helper != null && data != null)
            billing_helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Banner Provider. Default:Admob with delay 10000.
     * AppLib is designed to support only to providers: Admob and Dalvavel ("AM" and "VM" identifiers)
     *
     * @return AdProvider {@link com.rennenia.applib.a4u.AdProvider} class
     */
    protected AdProvider getBannerProvider() {
        // def_timeout is read at call time, so the default reflects the last delay given to
        // interstitial().
        return (config == null) ?
                new AdProvider("AM", "BN", "0", def_timeout)
                : config.getBannerProvider();
    }

    /**
     * Interstitial Provider. Default:Admob with delay 10000.
     * AppLib is designed to support only to providers: Admob and Dalvavel ("AM" and "VM" identifiers)
     *
     * @return AdProvider {@link com.rennenia.applib.a4u.AdProvider} class
     */
    protected AdProvider getInterstitialProvider() {
        return (config == null) ?
                new AdProvider("AM", "IN", "0", def_timeout)
                : config.getInterstitialProvider();
    }

    /**
     * Sets up an AdMob interstitial and forwards its events to the listener.
     *
     * @param pubid    publisher id. Fetch if from AppLibConfig
     * @param listener AdListener. Do not idnore.
     */
    private void onAdMobInterstitial(String pubid, final AdListener listener) {

        // A new InterstitialAd is created for every request and shown as soon as it loads,
        // provided the load beat the deadline started in interstitial().
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(pubid);
        //noinspection ConstantConditions
        AdRequest request = createAdMobInterstitialRequest();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                logWarn("Interstitial Closed");
                if (listener != null) listener.onAdClosed();
                hideLoader();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Failures after the deadline are dropped, because the timeout runnable in
                // interstitial() has already hidden the loader and told the listener if nothing
                // had completed.
                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial_done = true;
                    logWarn("Interstitial Failed To Load ErrocCode:" + i);
                    if (listener != null) listener.onAdFailedToLoad(i);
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
                // Marked done before the time check so a still pending timeout runnable does not
                // report a failure. Example: with def_timeout 10000 and a load 12000 ms after
                // ads_start_time, the ad is not shown and onAdFailedToLoad is called, where the
                // same check drops it.
                interstitial_done = true;
                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial.show();
                    if (listener != null)
                        listener.onAdLoaded();
                } else {
                    Log.w("Ads Failed", "timeout: " + def_timeout);
                    this.onAdFailedToLoad(7864);
                }
            }

        });

        interstitial.loadAd(request);


    }

    /**
     * Same timing rules as the AdMob path using a DalvavelSplashScreen: a late load and a load
     * error each report a failure with a fixed code, and both hide the loader. The screen is kept
     * in a field so onDestroy can close it.
     */
    private void onDalvavelInerstitial(String pubid, final AdListener listener) {
        dalvavelSplashScreen = new DalvavelSplashScreen(this, pubid, new DalvavelSplashScreenListener() {
            @Override
            public void onLoadRequestComplete(DalvavelSplashScreen dalvavelSplashScreen) {
                interstitial_done = true;

                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    dalvavelSplashScreen.show();
                    if (listener != null)
                        listener.onAdLoaded();
                    hideLoader();
                } else {
                    Log.w("Ads Failed", "timeout: " + def_timeout);
                    if (listener != null)
                        listener.onAdFailedToLoad(7864);
                    hideLoader();
                }
            }

            @Override
            public void onLoadRequestError(DalvavelSplashScreen dalvavelSplashScreen, DalvavelError dalvavelError) {
                if (System.currentTimeMillis() - ads_start_time < def_timeout) {
                    interstitial_done = true;
                    logWarn("Interstitial Failed To Load ErrocCode:" + dalvavelError.name());
                    if (listener != null) listener.onAdFailedToLoad(5555);
                    hideLoader();
                }
            }
        }, false, false, false);

        dalvavelSplashScreen.requestAd();
    }

    /**
     * @param mode
     */
    @Deprecated
    @SuppressWarnings("unused")
    protected void enableDebugLog(boolean mode, String tag) {
        // The tag argument is ignored; only the mode is applied.
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(mode);
    }

    /**
     * Metheod to enable or disable debug mode.
     * It can also be set from AppLibConfig.
     *
     * @param mode
     */
    @SuppressWarnings("WeakerAccess")
    protected void enableDebugLog(boolean mode) {
        // Also updates an existing GameHelper; a helper created later picks up debug in
        // getGameHelper.
        debug = mode;
        if (mGameHelper != null)
            mGameHelper.enableDebugLog(mode);
    }

    protected void setDebug(boolean mode) {
        // Unlike enableDebugLog, this pushes the flag to the shared config instead of GameHelper.
        debug = mode;
        if (config != null)
            config.setDebug(mode);
    }

    /**
     * Default counter key for Settings.countingTrigger; callers passing their own tag keep a
     * separate count.
     */
    private static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";

    /**
     * The overloads funnel into interstitial(boolean, AdListener, long). Those taking
     * trigger_value first call Settings.countingTrigger with the tag and request an ad only when
     * it returns true; the others request at once. The delay is def_timeout unless one is passed.
     */
    protected boolean interstitial() {
        return interstitial(false);
    }

    protected boolean interstitial(int trigger_value) {
        return interstitial(trigger_value, INTERSTITIAL_TAG, false);
    }

    protected boolean interstitial(int trigger_value, String tag) {
        return interstitial(trigger_value, tag, false);
    }

    protected boolean interstitial(int trigger_value, String tag, boolean show_loader) {
        // Returns false without requesting when Settings.countingTrigger returns false.
        if (Settings.countingTrigger(getApplicationContext(), tag, trigger_value))
            return interstitial(show_loader);
        else
            return false;
    }

    protected boolean interstitial(int trigger_value, boolean show_loader) {
        return interstitial(trigger_value, INTERSTITIAL_TAG, show_loader);
    }

    protected boolean interstitial(int trigger_value, boolean show_loader, long delay) {
        // The given delay becomes the deadline and timeout for this request.
        if (Settings.countingTrigger(getApplicationContext(), INTERSTITIAL_TAG, trigger_value))
            interstitial(show_loader, null, delay);
        return false;
    }

    protected boolean interstitial(int trigger_value, boolean show_loader, AdListener listener) {
        return interstitial(trigger_value, show_loader, INTERSTITIAL_TAG, listener);
    }

    protected boolean interstitial(int trigger_value, boolean show_loader, String tag, AdListener listener) {
        if (Settings.countingTrigger(getApplicationContext(), tag, trigger_value))
            return interstitial(show_loader, listener, def_timeout);
        else
            return false;
    }

    protected boolean interstitial(boolean show_loader) {
        return interstitial(show_loader, null, def_timeout);
    }

    /**
     * default timeout for an ads. In milliseconds. In case server does not sent timeout:10000ms;
     */
    private long def_timeout = 10000;
    /**
     * Start time in millis of the current interstitial request; both providers compare
     * System.currentTimeMillis() minus this value against def_timeout.
     */
    private long ads_start_time = 0;


    /**
     * Returns true when a request was started, which needs ads not blocked and a connection.
     * def_timeout is set first so the providers judge this call's deadline, then the timeout
     * runnable is scheduled and the start time and interstitial_done are reset.
     */
    protected boolean interstitial(boolean show_loader, final AdListener listener, long delay) {
        boolean result = false;
        if (!Settings.isAdBlocked(getApplicationContext()) && isOnline()) {
            def_timeout = delay;

            // After delay ms this hides the loader and, if no provider has reported an outcome,
            // tells the listener with a fixed failure code. Each call schedules its own runnable,
            // and a pending one reads interstitial_done as set by whichever request came last.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoader();
                    if (listener != null && !interstitial_done) {
                        listener.onAdFailedToLoad(7864);
                    }
                }
            }, delay);

            if (show_loader)
                showLoader();
            ads_start_time = System.currentTimeMillis();
            interstitial_done = false;
            // Provider choice is posted so it runs after this method has set ads_start_time and
            // interstitial_done; "VM" picks Dalvavel and anything else AdMob.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    //noinspection ConstantConditions
                    AdProvider provider = getInterstitialProvider();
                    if (provider.prov.equals("VM")) {
                        onDalvavelInerstitial(provider.pubid, listener);
                    } else {
                        onAdMobInterstitial(provider.pubid, listener);
                    }
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Current interstitial objects; each request replaces the previous one.
     */
    private InterstitialAd interstitial;
    private DalvavelSplashScreen dalvavelSplashScreen;

    /**
     * you should override this method to load any mechanism for interstitial ads banner.
     *
     * @return AdRequest instance. Do not use on your own;
     */
    protected AdRequest createAdMobInterstitialRequest() {
        return createDefaultAdMobReques();
    }

    /**
     * you should override this method to load any mechanism for banners.
     *
     * @return AdRequest instance. Do not use on your own;
     */
    protected AdRequest createAdMobBannerRequest() {
        return createDefaultAdMobReques();
    }

    /**
     * Shared default for banner and interstitial requests, an AdRequest with no extras; subclasses
     * override the two create methods above to change either.
     */
    protected AdRequest createDefaultAdMobReques() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    /**
     * @param feature
     */
    protected void enableFeature(int feature) {
        // Example: features 0x01 and enableFeature(FEATURE_SIDEMENU) give 0x401. Changes after
        // onCreate affect only later checks; the side menu, for one, is built once in
        // appLibOnCreate.
        features |= feature;
    }

    /**
     * disable feature
     *
     * @param feature
     */
    protected void disableFeature(int feature) {
        // Clears every bit of the argument, so disabling FEATURE_REMOVE_ADS_ALERT also clears
        // FEATURE_IAP.
        features &= ~feature;
    }

    /**
     * check if feature is enabled
     *
     * @param feature
     * @return
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isFeatureEnabled(int feature) {
        // Example: features 0x401 with feature 0x400 gives true; features 0x04 with feature 0x0C
        // gives false.
        return (features & feature) == feature;
    }

    /**
     * find which clients to sign in. USE CLIENT_* constants.
     *
     * @param requestedClients set of clients to sign in to
     */
    protected void setRequestedClients(int requestedClients) {
        // Takes effect only if called before getGameHelper creates the helper; an existing helper
        // keeps its clients.
        mRequestedClients = requestedClients;
    }

    protected boolean isOnline() {
        return Settings.isOnline(getApplicationContext());
    }

    /**
     * Always logs, unlike logDebug, which logs only while debug is true.
     */
    protected static void logWarn(String e) {
        Log.w(TAG, "AppLib Warning: " + e);
    }

    protected void logDebug(String e) {
        if (debug)
            Log.d(TAG, e);
    }

    protected void rateUs() {
        Settings.rateUs(this, getApplicationName(), getMarketLink(), getGooglePlayLink(), getDeveloperMail());
    }

    /**
     *
     * @param alertTitle title for dialog
     */
    protected void showAlert(String alertTitle, String message) {
        // Shows nothing when there is no GameHelper.
        logDebug(alertTitle + " " + message);
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(alertTitle, message).show();
    }

    /**
     *
     * @param alertTitle title for dialog
     */
    protected void showAlert(String alertTitle) {
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(alertTitle).show();
    }

    /**
     * RateUs!!! method should be override by activity
     */
    @SuppressWarnings("EmptyMethod")
    protected void onRateUsClicked() {

    }

    /**
     * Share!!! method should be override by activity
     */
    @SuppressWarnings("EmptyMethod")
    protected void onShareAppSelected() {

    }

    /**
     * show remove ads alert if buy adblock is enabled
     *
     * @return true if shown
     */
    protected boolean showRemoveAdsAlert() {
        // Clears stop_sound before opening the alert so background sound keeps playing while it is
        // up.
        boolean result = false;
        if (isRemoveAdsAlertEnabled()) {
            stop_sound = false;
            Settings.removeAds(this);
            result = true;
        }
        return result;
    }

    /**
     * starts the A4U download service when online
     */
    protected boolean updateA4U() {
        // Passes the app type to the download service as the APP_TYPE extra; returns false without
        // starting anything when offline.
        boolean result = false;
        if (Settings.isOnline(this)) {
            result = true;
            startService(new Intent(this, A4UDownloader.class).putExtra("APP_TYPE", getAppType()));
        }
        return result;
    }

    /**
     * link to fb facebook
     */
    protected void fblike() {
        // Opens the fblink string resource and then calls onFacebookEntered; offline it clears
        // stop_sound and shows the offline alert.
        if (isOnline()) {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.applib_exa_fblink)));
            startActivity(fbIntent);
            onFacebookEntered();
        } else {
            stop_sound = false;
            showAlertOffline();
        }
    }

    @SuppressWarnings("EmptyMethod")
    protected void onFacebookEntered() {
    }

    public void onFreePremiumDeactivated() {
        // Analytics events for the free premium dialog, all sent under the Premium category with
        // value 1.
        AppLibTracker.getInstance(this).send("Premium", "FREE", "TurnedOFF", 1L);
    }

    public void onFreePremiumDialogCancel() {
        AppLibTracker.getInstance(this).send("Premium", "FREE", "Cancelled", 1L);
    }

    public void onFreePremiumDialogOk() {
        AppLibTracker.getInstance(this).send("Premium", "FREE", "TurnedOn", 1L);
    }

    protected boolean isAdBlocked() {
        return Settings.isAdBlocked(getApplicationContext());
    }

    /**
     * Hides ads for the rest of this instance's life; nothing here clears the flag and it is not
     * saved.
     */
    public void setIsTempAdBlock() {
        isTempAdblock = true;
        initAdBanner();
    }

    /**
     * Needs a connection. If ads are already blocked it shows the already purchased dialog;
     * otherwise it starts the purchase flow for the app type: 0 Google Play, 1 Samsung, anything
     * else nothing.
     */
    protected void buyAdblock() {
        if (!isOnline())
            showAlertOffline();
        else {
            if (Settings.isAdBlocked(getApplicationContext())) {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(R.string.applib_billing_already_purchased_title);
                ad.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
                ad.show();
            } else {
                switch (getAppType()) {
                    case 0:
                        purchaseGoogle();
                        break;
                    case 1:
                        purchaseSamsung();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same pattern as buyAdblock for the premium flag, but always through the Google Play helper.
     */
    protected void buyPremium() {
        if (!isOnline())
            showAlertOffline();
        else {
            if (Settings.isPremiumVersion(getApplicationContext())) {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(R.string.applib_billing_already_purchased_title);
                ad.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
                ad.show();
            } else {
                purchasePremium();
            }
        }
    }

    protected void buyPremiumPromo() {
        if (!isOnline())
            showAlertOffline();
        else {
            if (Settings.isPremiumVersionPromo(getApplicationContext())) {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(R.string.applib_billing_already_purchased_title);
                ad.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
                ad.show();
            } else {
                purchasePremiumPromo();
            }
        }
    }

    /**
     * Called after a Google Play ad block purchase; removes the remove ads entry from the side
     * menu, so overrides should call super to keep that.
     */
    protected void adBlockBought() {
        removeSideMenuItem(SIDEMENU_ELEM_REMOVE_ADS);
    }

    protected void premiumVersionBought() {

    }

    protected void premiumVersionPromoBought() {

    }

    /**
     * Each launch first calls flagEndAsync on the helper; results return through onActivityResult
     * and the billing listener in initGooglePlayBilling.
     */
    private void purchaseGoogle() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowAdBlock();
        }
    }

    protected void purchasePremium() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowPremiumVersion();
        }
        // The click is tracked only on activities flagged as premium screens.
        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN))
            AppLibTracker.getInstance(this).send("Premium","PAID","clicked",1L);
    }

    protected void purchasePremiumPromo() {
        if (billing_helper != null) {
            billing_helper.flagEndAsync();
            billing_helper.launchPurchaseFlowPremiumPromoVersion();
        }
        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN))
            AppLibTracker.getInstance(this).send("Premium","PAID_PROMO","clicked",1L);
    }

    /**
     * Both ids come from config and are empty without it, in which case no payment starts. On
     * error code 0 the ad block is saved and the banner rebuilt; any other result changes nothing.
     */
    private void purchaseSamsung() {
        if (mIapHelper != null) {
            String adblock_group_id = getSamsungAdblockGroupID();
            String adblock_item_id = getSamsungAdblockItemID();
            Log.d("DUMP", "buying: \n groupID:" + adblock_group_id + " \nItemID:" + adblock_item_id);
            if (!adblock_group_id.equals("") && !adblock_item_id.equals(""))
                mIapHelper.startPayment(adblock_group_id, adblock_item_id, true, new OnPaymentListener() {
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

//region --------------------------- BILLING ------------------------------------

    protected String getSamsungAdblockGroupID() {
        return (config == null) ? "" : config.getSamsungAdblockGroupID();
    }

    protected String getSamsungAdblockItemID() {
        return (config == null) ? "" : config.getSamsungAdblockItemID();
    }

    /**
     * Called from appLibOnCreate when FEATURE_IAP is set; type 0 builds the Google Play helper,
     * type 1 gets the Samsung helper, any other type builds neither.
     */
    protected void initBilling() {
        switch (getAppType()) {
            case 0:
                initGooglePlayBilling();
                break;
            case 1:
                initSamsungAppsBilling();
                break;
            default:
                break;
        }
    }

    private void initGooglePlayBilling() {
        // BillingHelper callbacks: SKU details are routed by SKU to the obtained...SkuDetails
        // hooks, and purchase changes update the saved flag, rebuild the banner and fire the
        // bought hooks only when isPurchased is true.
        billing_helper = new BillingHelper(this, getBillingConfig(), new BillingHelper.BillingListener() {
            @Override
            public void onFinishSynchronousConnection(boolean success) {
                // pDialog is created in onRequestSynchronousConnection; dismissing it here ends
                // that blocking wait.
                if (pDialog != null) pDialog.dismiss();
            }

            @Override
            public void onObtainedSkuDetails(SkuDetails skuDetails) {
                if (skuDetails.getSku().equals(getBillingConfig().getAdBlockSKU()))
                    obtainedRemoveAdsSkuDetails(skuDetails);
                else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionSKU()))
                    obtainedPremiumVersionSkuDetails(skuDetails);
                else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionPromoSKU()))
                    obtainedPremiumPromoVersionSkuDetails(skuDetails);
            }

            @Override
            public void onPurchaseStateChange(String sku, boolean isPurchased) {

                // Each SKU maps to one saved flag, and isPurchased is written as is, so a false
                // value clears the flag.
                if (sku.equals(getBillingConfig().getAdBlockSKU())) {
                    Settings.setAdBlocked(getApplicationContext(), isPurchased);
                    initAdBanner();
                    if (isPurchased)
                        adBlockBought();
                } else if (sku.equals(getBillingConfig().getPremiumVersionSKU())) {
                    Settings.setPremiumVersion(getApplicationContext(), isPurchased);
                    initAdBanner();
                    if (isPurchased){
                        premiumVersionBought();
                        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN))
                            AppLibTracker.getInstance(BaseActivity.this).send("Premium","PAID","purchased",1L);
                    }

                }else if (sku.equals(getBillingConfig().getPremiumVersionPromoSKU())){
                    Settings.setPremiumVersionPromo(getApplicationContext(), isPurchased);
                    initAdBanner();
                    if (isPurchased){
                        premiumVersionPromoBought();
                        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN))
                            AppLibTracker.getInstance(BaseActivity.this).send("Premium","PAID_PROMO","purchased",1L);
                    }
                }
            }

            @Override
            public void onRequestSynchronousConnection() {
                // Shows a non-cancelable progress dialog and binds the service; offline, it
                // cancels the dialog and shows the offline alert instead.
                pDialog = new ProgressDialog(BaseActivity.this);
                pDialog.setMessage(getString(R.string.applib_alert_connecting_title));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                if (isOnline())
                    billing_helper.bindService();
                else {
                    pDialog.cancel();
                    showAlertOffline();
                }
            }

        });
    }

    private void initSamsungAppsBilling() {
        // Obtains the Samsung helper; the service is bound later in bindSamsungIAP.
        mIapHelper = SamsungIapHelper.getInstance(this, 0);
    }

    /**
     * Reads config without a fallback, so it needs onCreate to have loaded config.
     */
    public BillingConfig getBillingConfig() {
        return config.getBillingConfig();
    }

    protected String getDummyGooglePlusViewLink() {
        return getString(R.string.applib_exa_gplink);
    }

    /**
     * Called when the SKU details of the remove ads purchase are obtained
     *
     * @param skuDetails
     */
    @SuppressWarnings({"WeakerAccess", "EmptyMethod"})
    protected void obtainedRemoveAdsSkuDetails(SkuDetails skuDetails) {

    }

    @SuppressWarnings({"WeakerAccess", "EmptyMethod"})
    protected void obtainedPremiumVersionSkuDetails(SkuDetails skuDetails) {

    }

    @SuppressWarnings({"WeakerAccess", "EmptyMethod"})
    protected void obtainedPremiumPromoVersionSkuDetails(SkuDetails skuDetails) {

    }

//endregion


    /**
     * return ic_launcher resID or user defined from AppLibConfig
     *
     * @return icon resourceID
     */
    protected int getAppIconID() {
        return config == null ? R.drawable.ic_launcher : config.getAppIconID();
    }

    /**
     * @return values defined App Types in AppLibConfig
     */
    protected byte getAppType() {
        // 0 when config is null. Billing treats 0 as Google Play and 1 as Samsung, and
        // checkA4UandRecom updates A4U only for types below 2.
        return config == null ? (byte) 0 : config.getAppType();
    }

    /**
     * @return returns true if amazon app type
     */
    protected boolean isAmazonApp() {
        return config != null && config.isAmazonApp();
    }

    /**
     * @return returns false but it can be overridden in AppLibConfig
     */
    protected boolean isSamsungApp() {
        return config != null && config.isSamsungApp();
    }

    /**
     * Devs MAIL address to be shown in Email rate us;
     *
     * @return devs mail
     */
    protected String getDeveloperMail() {
        return (config == null) ? "developer@mail.example" : config.getDeveloperEmail();
    }

    /**
     * @return Amazon Market link e.g.: <br>"amzn://apps/android?p=com.app.pakage"
     */
    protected String getMarketUri() {
        return (config == null) ? getString(R.string.applib_exa_marketlink) : config.getMarketUri();
    }

    /**
     * @return market link e.g.: <br>"market://details?id=com.app.pakage"
     */
    protected String getMarketLink() {
        return (config == null) ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
    }

    /**
     * @return google play store link.  e.g.: <br>"https://play.google.com/store/apps/details?id=com.app.pakage"
     */
    protected String getGooglePlayLink() {
        return (config == null) ? "nolink" : config.getGooglePlayLink();
    }

    /**
     * @return google plus page link
     */
    @SuppressWarnings("WeakerAccess")
    protected String getGooglePlusLink() {
        return (config == null) ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
    }

    /**
     * @return Samsung Apps link e.g.: <br>"samsungapps://ProductDetail/com.app.pakage"
     */
    protected String getSamsungAppsLink() {
        return (config == null) ? "nolink" : config.getSamsungAppsLink();
    }

    /**
     * @return windows phone storelink e.g.:<br> "http://www.windowsphone.com/en-US/store/apps/candycrushsaga"
     */
    protected String getWindowsPhoneLink() {
        return (config == null) ? "nolink" : config.getWindowsPhoneLink();
    }

    /**
     * @return Application store link e.g.: <br>"https://itunes.apple.com/gb/app/your-app?mt=8"
     */
    protected String getAppStoreLink() {
        return (config == null) ? "nolink" : config.getAppStoreLink();
    }


    /**
     * @return A4U configuration from AppLibConfig
     */
    protected AppsForYouConfig getAppsForYouConfig() {
        return config.getAppsForYouConfig();
    }

    /**
     * shows offline dialog
     */
    protected void showAlertOffline() {
        stop_sound = false;
        Settings.showAlertOffline(this);
    }

    /**
     * @return custom Application Name. By default returns application name from manifest file
     */
    public String getApplicationName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string, which is then held in
        // nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * open other apps
     */
    protected void otherApps() {
        if (Settings.isOnline(getApplicationContext())) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(getMarketUri()));
            try {
                startActivity(marketIntent);
            } catch (Exception exc) {
                // Concatenating with "" turns a null message into the text "null", so the contains
                // checks below cannot throw; the store specific message is picked by substrings of
                // the message, with the Google Play text as default.
                String message = "" + exc.getMessage();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                /*
                 * 1: samsungapps 2: Google, default 3: Amazon
                 */
                if (message.contains("samsungapps"))
                    alertDialog.setMessage(getString(R.string.other_apps_failed_samsung));
                else if (message.contains("amzn://"))
                    alertDialog.setMessage(getString(R.string.other_apps_failed_amazon));
                else
                    alertDialog.setMessage(getString(R.string.other_apps_failed_gplay));
                alertDialog.setTitle(R.string.other_apps_failed_title);
                alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }

        } else {
            Settings.showAlertOffline(this);
        }
    }

    /**
     * share activity
     */
    protected void share() {
        // Clears stop_sound so music continues under the share chooser; the store links passed are
        // "nolink" when config is null.
        stop_sound = false;
        Settings.shareAll(this, appName(), getGooglePlayLink(), getSamsungAppsLink(), getAppStoreLink(), getWindowsPhoneLink());
    }

//region -------------------------- Google Play Service Methods ----------------------------------

    /**
     * @return invitation id from the game helper, empty if there is none
     */
    @SuppressWarnings("WeakerAccess")
    protected String getInvitationId() {
        // Empty when there is no GameHelper.
        return mGameHelper == null ? "" : mGameHelper.getInvitationId();
    }

    /**
     * Return true if user is signed in. False otherwise.
     *
     * @return whether the user is signed in
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isSignedIn() {
        return mGameHelper != null && mGameHelper.isSignedIn();
    }


    protected GoogleApiClient getApiClient() {
        // Null when there is no GameHelper; callers must check.
        return mGameHelper == null ? null : mGameHelper.getApiClient();
    }

    /**
     * Creates the helper lazily with mRequestedClients and the current debug flag, only for
     * activities implementing GameHelperListener; others get null and a warning on every call.
     */
    public GameHelper getGameHelper() {
        if (this instanceof GameHelper.GameHelperListener) {
            if (mGameHelper == null) {
                mGameHelper = new GameHelper(this, mRequestedClients);
                mGameHelper.enableDebugLog(debug);
            }
            return mGameHelper;
        } else {
            logWarn("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    protected void beginUserInitiatedSignIn() {
        if (mGameHelper != null)
            mGameHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        if (mGameHelper != null)
            mGameHelper.signOut();
    }

    protected boolean hasSignInError() {
        return mGameHelper != null && mGameHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return mGameHelper == null ? null : mGameHelper.getSignInError();
    }

    @SuppressWarnings("unused")
    protected void reconnectClient() {
        if (mGameHelper != null)
            mGameHelper.reconnectClient();
    }

//endregion

    protected void setAdMobBannerListener(AdListener listener) {
        // Set it before setContentView to receive events from the banner built there and the
        // offline failure notice.
        this.adListener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Default entry: features 1, which is FEATURE_INIT_ADBANNER alone, and clients 1, which is
        // CLIENT_GAMES.
        onCreate(savedInstanceState, 1, 1);
    }

    protected void onCreate(Bundle savedInstanceState, int features) {
        onCreate(savedInstanceState, features, 1);
    }

    protected void onCreate(Bundle savedInstanceState, int features, int clients) {
        // default_server_features is read before any onCreate stores a new one, so unless set
        // earlier it is the field's initial 0 and every server bit is off until the "Feat"
        // preference exists.
        onCreate(savedInstanceState, features, clients, default_server_features);
    }

    /**
     * Full setup. Back presses are ignored until the chosen path finishes, and features plus the
     * server mask are stored before anything below reads them.
     */
    protected void onCreate(Bundle savedInstanceState, int features, int clients, int default_server_features) {
        super.onCreate(savedInstanceState);

        back_enabled = false;

        this.features = features;

        this.default_server_features = default_server_features;

        handler = new Handler();

        server_features = getPrefs().getInt("Feat", this.default_server_features);

        setRequestedClients(clients);

        config = AppLibConfig.getInstance(this.getApplicationContext());

        // Installed with super.setContentView because this class's setContentView overrides
        // redirect into activityContent, which does not exist until this layout is in place.
        super.setContentView(R.layout.splash_exa);

        activityContent = findViewById(R.id.applib_activity_content);

        // Only a launcher start can show the splash. With FA4U: fade in over 300 ms, at 600 ms
        // load the dialog without showing it and run setup, at 3000 ms show the dialog. Without
        // FA4U: the resource animation runs and its end triggers the A4U check, with setup at 300
        // ms. Either way content appears and back works at 3700 ms.
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (isSplashScreenEnabled()) {
                if (isFA4UOnStartupEnabled()) {
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(300);
                    anim.setFillAfter(true);

                    findViewById(R.id.splash_image).startAnimation(anim);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFrontApps4YouDialog(false);
                            appLibOnCreate();
                            // onStart ran before this timer, when no billing helper existed yet,
                            // so the bind has to be done here.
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
                    AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_animation);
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

                    // Setup is delayed past onStart for the same reason as the FA4U path, so
                    // billing is bound explicitly here too.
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
                // No splash: FA4U loads and shows itself when ready, and its dismissal runs the
                // A4U check; otherwise that check waits for onPostResume through
                // a4u_on_post_resume.
                if (isFA4UOnStartupEnabled()) {
                    loadFrontApps4YouDialog(true);
                } else
                    a4u_on_post_resume = true;

                activityContent.setVisibility(View.VISIBLE);

                appLibOnCreate();
                back_enabled = true;
            }
        } else {
            // Starts that are not from the launcher skip the splash and FA4U; the A4U check runs
            // from onPostResume.
            activityContent.setVisibility(View.VISIBLE);
            appLibOnCreate();
            back_enabled = true;
            a4u_on_post_resume = true;
        }
        if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN))
           AppLibTracker.getInstance(this).send("Premium","Enter","Entered",1L);
    }

    /**
     * A text size of -1 keeps the layout's size; any other value is applied in pixels.
     */
    private void setSideMenuHeaderContent(ApplibSideMenuHeader headerItem) {
        headerViewHolder.headerContainer.setBackgroundColor(headerItem.getBackgroundColor());
        headerViewHolder.headerLabel.setText(headerItem.getItemText());
        headerViewHolder.headerLabel.setTextColor(headerItem.getItemTextColor());
        headerViewHolder.headerImage.setImageDrawable(headerItem.getItemIcon());
        if (headerItem.getTextSize() != -1) {
            headerViewHolder.headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerItem.getTextSize());
        }
    }

    protected void initSideMenu() {
        // The drawer layout comes from the base layout and is used either way: unlocked with the
        // menu list, or locked closed when FEATURE_SIDEMENU is off.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.applib_drawer_layout);
        if (isFeatureEnabled(FEATURE_SIDEMENU)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // set up the drawer's list view with items and click listener
            ListView mDrawerList = (ListView) findViewById(R.id.applib_sidemenu_list);

            // Uses a footer already present in the layout, otherwise inflates one and adds it to
            // the list; the fb button is then looked up across the whole window.
            sidemenu_footer = findViewById(R.id.applib_listview_portals);
            if (sidemenu_footer == null) {
                sidemenu_footer = getLayoutInflater().inflate(R.layout.applib_portals_layout,
                        mDrawerList, false);
                mDrawerList.addFooterView(sidemenu_footer);
            }

            if (sidemenu_footer != null) {
                View fb = findViewById(R.id.button_facebook);
                if (fb != null)
                    fb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fblike();
                        }
                    });
            }

            // The header holder is built once per instance; later calls reuse it and only refresh
            // its content, and addHeaderView runs only while the list has no header.
            if (headerViewHolder == null) {
                View headerElement = getLayoutInflater().inflate(R.layout.applib_title_element,
                        mDrawerList, false);
                if (headerElement != null) {
                    headerViewHolder = new ApplibSideMenuHeaderViewHolder();
                    headerViewHolder.headerContainer = headerElement.findViewById(R.id.applib_sidemenu_header_container);
                    headerViewHolder.headerLabel = (TextView) headerElement.findViewById(R.id.applib_sidemenu_header_text);
                    headerViewHolder.headerImage = (ImageView) headerElement.findViewById(R.id.applib_sidemenu_header_img);
                }

                if (mDrawerList.getHeaderViewsCount() == 0)
                    mDrawerList.addHeaderView(headerElement);
            }
            ApplibSideMenuHeader sideMenuHeader = onCreateSideMenuHeader();
            if (sideMenuHeader != null)
                setSideMenuHeaderContent(sideMenuHeader);


            // The adapter takes the items from onCreateSideMenuList; a click runs the adapter's
            // own handling first, then onSideMenuItemClicked.
            menuAdapter = new ApplibSideMenuAdapter(this, onCreateSideMenuList()) {
                @Override
                public void onItemSideMenuClicked(int pos) {
                    super.onItemSideMenuClicked(pos);
                    onSideMenuItemClicked(pos);
                }
            };
            mDrawerList.setAdapter(menuAdapter);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    protected void setContainerBackground(@ColorInt int id) {
        View viewById = findViewById(R.id.applib_main_container);
        viewById.setBackgroundColor(id);
    }

    protected void updateSideMenuHeader(ApplibSideMenuHeader header) {
        // Valid only after initSideMenu ran with FEATURE_SIDEMENU; throws before that or for a
        // null header.
        if (headerViewHolder == null)
            throw new IllegalStateException("updateSideMenuHeader(ApplibSideMenuHeader headerItem)" +
                    " called before side menu initialisation");
        if (header == null)
            throw new IllegalArgumentException("argument: ApplibSideMenuHeader headerItem can not be null");
        setSideMenuHeaderContent(header);
    }

    protected void addSideMenuItem(int position, ApplibSideMenuItem item) {
        // Both no-ops when the side menu was never built.
        if (menuAdapter != null)
            menuAdapter.addMenuItem(position, item);
    }

    protected void removeSideMenuItem(int resourceID) {
        if (menuAdapter != null)
            menuAdapter.removeMenuItem(resourceID);
    }

    protected ApplibSideMenuItem createBasicItem(@DrawableRes int icon, @StringRes int text) {
        return createBasicItem(icon, text, false);
    }

    protected ApplibSideMenuItem createBasicItem(@DrawableRes int icon, @StringRes int text, boolean hasSeparatorBelow) {
        ApplibSideMenuItem applibSideMenuItem = new ApplibSideMenuItem.Builder(this, icon, text)
                .setHasSeparatorBelow(hasSeparatorBelow)
                .build();
        return applibSideMenuItem;
    }

    protected void toggleSideMenu() {
        if (mDrawerLayout != null) {
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);
            if (drawerOpen)
                closeSideMenu();
            else
                openSideMenu();
        }
    }

    protected void openSideMenu() {
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(Gravity.START);
    }

    protected void closeSideMenu() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(Gravity.START);
    }

    protected DrawerLayout getSideMenuDrawer() {
        return mDrawerLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces whatever activityContent holds with the inflated layout, then runs banner
        // setup; the surrounding splash and drawer stay in place.
        ViewGroup activityContent = (ViewGroup) this.activityContent;
        activityContent.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        onPostSetContentView();
    }

    @Override
    public void setContentView(View view) {
        ViewGroup activityContent = (ViewGroup) this.activityContent;
        activityContent.removeAllViews();
        activityContent.addView(view);
        onPostSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup activityContent = (ViewGroup) this.activityContent;
        activityContent.removeAllViews();
        activityContent.addView(view, params);
        onPostSetContentView();
    }

    @SuppressWarnings("deprecation")
    protected void onPostSetContentView() {
        // Runs after every setContentView. Online it builds the banner; offline it tells the
        // banner listener with a fixed code and sets up only the fallback image, hidden when ads
        // are blocked or hideBannerOffline is true.
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            if (isOnline())
                initAdBanner();
            else {
                if (adListener != null)
                    adListener.onAdFailedToLoad(8960);
                exa = (ImageView) findViewById(R.id.ad_image_exa);
                if (exa != null) {
                    exa.setImageResource(getBannerResID());
                    if (isAdBlocked() || hideBannerOffline())
                        exa.setVisibility(View.GONE);
                    exa.setOnClickListener(onCreateOfflineBannerClickListener());
                }
            }
        }
    }

    /**
     * Shows the "what's new" dialog once, until one of its buttons is pressed.
     */
    protected void showWhatsNewDialog(boolean darkTheme, String positiveText, String negativeText,
                                      final Intent buyPremiumIntent, final String showDialogPrefName,
                                      int positiveTextColor, int negativeTextColor) {
        // The flag defaults to true, so the dialog shows on every call until either button writes
        // false. The negative button starts buyPremiumIntent. Texts come from string resources
        // looked up by name and are empty when absent.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(showDialogPrefName, true)) {
            int style = darkTheme ? R.style.WhatsNewAlertDialogStyleDark : R.style.WhatsNewAlertDialogStyleLight;
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this, style)
                    .setCancelable(false)
                    .setView(R.layout.dialog_whats_new_content)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                    .putBoolean(showDialogPrefName, false).commit();
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            startActivity(buyPremiumIntent);
                            dialogInterface.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                    .putBoolean(showDialogPrefName, false).commit();
                        }
                    })
                    .show();
            TextView title = (TextView) dialog.findViewById(R.id.dialog_whats_new_title_tv);
            TextView description = (TextView) dialog.findViewById(R.id.dialog_whats_new_desc_tv);
            TextView premiumBottom = (TextView) dialog.findViewById(R.id.dialog_whats_new_premium_bottom_tv);
            if (darkTheme) {
                title.setTextColor(Color.WHITE);
                description.setTextColor(Color.WHITE);
                dialog.findViewById(R.id.dialog_whats_new_separator).setBackgroundColor(Color.WHITE);
            } else {
                title.setTextColor(Color.DKGRAY);
                description.setTextColor(Color.DKGRAY);
                dialog.findViewById(R.id.dialog_whats_new_separator).setBackgroundColor(Color.DKGRAY);
            }
            title.setText(loadString(this, "whats_new_dialog_title"));
            description.setText(Html.fromHtml(loadString(this, "whats_new_dialog_description")));
            premiumBottom.setText(loadString(this, "whats_new_premium_bottom_desc"));
            // A failure colouring the buttons is printed and ignored; the dialog stays up.
            try {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveTextColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeTextColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            onPauseForBanner();
        }
        // Skipped when an alert, share or similar screen cleared stop_sound before this pause.
        if (stop_sound) {
            Settings.stopSoundBG();
            logDebug("onStop - Sound");
        }
        super.onPause();
    }

    /**
     * Only the first child of the banner container is handled: an AdDisplay is refreshed, an
     * AdView paused or resumed. Exceptions, including a missing container, are printed and
     * ignored.
     */
    private void onPauseForBanner() {
        try {
            RelativeLayout ad_view_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
            if (ad_view_layout.getChildCount() > 0)
                if (ad_view_layout.getChildAt(0) instanceof AdDisplay) {
                    ((AdDisplay) ad_view_layout.getChildAt(0)).refreshAd();
                } else if (ad_view_layout.getChildAt(0) instanceof AdView) {
                    ((AdView) ad_view_layout.getChildAt(0)).pause();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResumeForBanner() {
        try {
            RelativeLayout ad_view_layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
            if (ad_view_layout.getChildCount() > 0)
                if (ad_view_layout.getChildAt(0) instanceof AdDisplay) {
                    ((AdDisplay) ad_view_layout.getChildAt(0)).refreshAd();
                } else if (ad_view_layout.getChildAt(0) instanceof AdView) {
                    ((AdView) ad_view_layout.getChildAt(0)).resume();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("SingleStatementInBlock")
    @Override
    public void onBackPressed() {
        // Order of checks: an open drawer is closed, then the A4U dialog is shown if enabled,
        // whose close button finishes the activity, then the optional press-again rule applies,
        // else the normal back action runs.
        if (back_enabled) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                closeSideMenu();
            } else {
                if (isA4UOnBackPressEnabled()) {
                    new A4UDialog(this) {
                        @Override
                        public void onCloseButton() {
                            BaseActivity.this.finish();
                        }
                    }.show();
                } else if (showBackPressAgainMessage()) {
                    // Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only show
                    // the toast again and restart the 2000 ms window.
                    if (System.currentTimeMillis() - lastBackPressed < 2000)
                        super.onBackPressed();
                    else {
                        lastBackPressed = System.currentTimeMillis();
                        makeText(getString(R.string.back_press_again), Toast.LENGTH_SHORT);
                    }
                } else
                    super.onBackPressed();
            }
        }
    }

    /**
     * Time in millis of the last back press that showed the press-again toast.
     */
    private long lastBackPressed;

    /**
     * override and return true if activity should show "Back again to exit" message;
     *
     * @return - shows default android message
     */
    protected boolean showBackPressAgainMessage() {
        return false;
    }

    protected void makeText(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    @SuppressWarnings("FieldCanBeLocal")
    private ProgressDialog pDialog;

    @Override
    protected void onStart() {
        // Binding needs a helper from appLibOnCreate; on splash paths it does not exist yet, which
        // is why the splash timers bind again.
        if (isFeatureEnabled(FEATURE_IAP))
            bindBillingService();

        if (mGameHelper != null)
            mGameHelper.onStart(this);

        stop_sound = true;

        if (Settings.isAnalyticsOn(this, true)) {
            tracker = AppLibTracker.getInstance(this);
            tracker.activityStart(this);
        }
        super.onStart();
        // The server mask is re-read on every start so changes saved while stopped take effect.
        server_features = getPrefs().getInt("Feat", default_server_features);

        if (isAutoRecomEnabled() && isOnline())
            new ActionReport(this).send();
    }

    protected void bindBillingService() {
        // Does nothing offline; the type switch mirrors initBilling.
        if (isOnline()) {
            switch (getAppType()) {
                case 0:
                    bindGooglePlayIAP();
                    break;
                case 1:
                    bindSamsungIAP();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadFrontApps4YouDialog(boolean show_now) {
        // Offline or ad blocked, any prepared dialog is dropped. show_now is handed to the loader
        // and comes back as execute_show once the dialog is ready.
        if (isOnline() && !isAdBlocked()) {
            new FA4UDataLoader(this, show_now) {

                @Override
                public void onDialogLoaded(FrontApp4YouDialog dialog, boolean execute_show) {
                    fa4udialog = dialog;
                    if (execute_show)
                        showFrontApps4YouDialog();
                }

            }.execute();
        } else
            fa4udialog = null;
    }

    private void showFrontApps4YouDialog() {
        // With a dialog: its dismissal hides the splash image and runs the A4U check, it is shown
        // unless finishing, and the splash drawable is released now. Without one: content is
        // revealed and the check runs at once.
        if (fa4udialog != null && !isAdBlocked()) {
            fa4udialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View split = findViewById(R.id.splash_image);
                    if (split != null) {
                        split.clearAnimation();
                        split.setVisibility(View.GONE);
                        checkA4UandRecom();
                    }
                }
            });

            // Cleared after showing so a later call takes the no-dialog branch.
            if (!isFinishing()) {
                fa4udialog.show();
                fa4udialog = null;
            }
            View split = findViewById(R.id.splash_image);
            if (split != null) {
                split.clearAnimation();
                ((ImageView) split).setImageDrawable(null);
            }

        } else {
            activityContent.setVisibility(View.VISIBLE);

            View split = findViewById(R.id.splash_image);
            if (split != null) {
                split.clearAnimation();
                split.setVisibility(View.GONE);
            }
            checkA4UandRecom();
        }
    }

    @Override
    protected void onStop() {
        if (isFeatureEnabled(FEATURE_IAP))
            unbindBillingService();
        if (stop_sound) {
            Settings.stopSoundBG();
            logDebug("onStop - Sound");
        }
        if (mGameHelper != null) {
            // This sign-in state is what appLibOnCreate reads on the next creation to decide
            // auto-connect.
            SharedPreferences prefs = getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE);
            //noinspection deprecation
            prefs.edit()
                    .putBoolean("GooglePlusLoggedIN", mGameHelper.isSignedIn()).apply();
            mGameHelper.onStop();
        }
        // Sends an opt-out event when analytics was on at onStart but is off now.
        if (tracker != null && !Settings.isAnalyticsOn(this, true))
            tracker.send("ui_action", "AnalyticsOFF", "TurnedOFF", 0L);

        super.onStop();
    }

    protected void unbindBillingService() {
        switch (getAppType()) {
            case 0:
                unbindGooglePlayIAP();
                break;
            case 1:
                unbindSamsungIAP();
                break;
            default:
                break;
        }
    }

    private void unbindGooglePlayIAP() {
        if (billing_helper != null)
            billing_helper.unbindService();
    }

    private void unbindSamsungIAP() {
        if (mIapHelper != null)
            mIapHelper.dispose();
    }

    @Override
    protected void onDestroy() {
        // receiver is null if appLibOnCreate never ran, for example when the activity is destroyed
        // before a splash timer fires.
        if (receiver != null)
            unregisterReceiver(receiver);
        if (stop_sound)
            Settings.stopSoundBG();
        if (dalvavelSplashScreen != null)
            dalvavelSplashScreen.close();
        super.onDestroy();
    }

    protected SharedPreferences getPrefs() {
        if (prefs == null){
            prefs = Settings.getPrefs(getApplicationContext());
        }
        return prefs;
    }

    private long getAutoRecomTimeut() {
        // Minimum millis between recommendation runs, from the "AutoRecomTimeout" preference with
        // a fixed default.
        return getPrefs().getLong("AutoRecomTimeout", 86400000L);
    }

    @Override
    protected void onRestart() {
        stop_sound = true;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFeatureEnabled(FEATURE_GOOGLE_PLUS)) {
            // Thread.run() executes the runnable on the calling thread, so the Handler created
            // inside is bound to the main looper and the search runs on the UI thread 1000 ms
            // later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!searchForGooglePlus(getGooglePlusContainer(), Settings.isGooglePlayServicesAvailable(BaseActivity.this)))
                                AppLibConfig.logWarn("Google PlusOneButton not found in layout");
                        }
                    }, 1000);
                }
            }).run();
        }

        if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
            onResumeForBanner();
        }
        // Restarts music only with focus, sound not muted and an activity that supplies a sound
        // id.
        if (has_focus && !Settings.isMute(this) && this instanceof IBackgroundSoundActivity)
            Settings.startSoundBGIfIsON(this, ((IBackgroundSoundActivity) this).getBackgroundSoundID());

        // Reset so a later onPause stops sound unless something clears the flag again first.
        stop_sound = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returning, for example after a dialog closes, restarts background sound under the
        // same conditions as onResume.
        has_focus = hasFocus;
        if (has_focus && !Settings.isMute(this) && this instanceof IBackgroundSoundActivity)
            Settings.startSoundBGIfIsON(getApplicationContext(), ((IBackgroundSoundActivity) this).getBackgroundSoundID());
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs the deferred check once, after the activity is fully resumed.
        if (a4u_on_post_resume) {
            a4u_on_post_resume = false;
            checkA4UandRecom();
        }
    }

    private void checkA4UandRecom() {

        // Runs 500 ms later on the main handler. A4U updates only for app types 0 and 1. Example:
        // with no stored time the elapsed value is the whole clock reading, above any delay, so
        // the first check downloads; the time is saved only when online.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isFeatureEnabled(FEATURE_SERVER_UPDATE_A4U) && getAppType() < 2) {
                    SharedPreferences prefs = Settings.getPrefs(BaseActivity.this);
                    long uptime = prefs.getLong(A4U_LAST_UPDATE_TIME, 0);
                    if (System.currentTimeMillis() - uptime > getPrefs().getLong("UpdateDelay", DEFAULT_A4U_UPDATE_DELAY)) {
                        if (isOnline()) {
                            updateA4U();
                            SharedPreferences.Editor edit = Settings.getPrefs(BaseActivity.this).edit();
                            edit.putLong(A4U_LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
                        }
                    }
                }

                // Recommendations need both the local and server bits, a connection and the
                // timeout to have passed.
                if (isAutoRecomEnabled() && isOnline())
                    if (shouldGenerateRecom())
                        generateRecom();

            }
        }, 500);

    }


    private boolean shouldGenerateRecom() {
        // A missing timestamp reads as 0, so the first check after install passes.
        return isAutoRecomEnabled() &&
                System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION",0)
                        > getAutoRecomTimeut();
    }

    private void generateRecom() {
        // The timestamp is committed synchronously before the service starts, so a check right
        // after sees the new time.
        getPrefs().edit()
                .putLong("LAST_RECOM_GENERATION", System.currentTimeMillis())
                .commit();
        startService(new Intent(this, RecomUpdater.class));
    }

}
