/*
 * Hosts a subclass's screens inside a shared shell that adds a splash sequence, a banner and
 * interstitial ads, in-app purchases, a side-menu drawer, GameHelper sign-in, background sound and
 * periodic server-driven updates. Each part is gated by two bit masks: the local features passed
 * to onCreate, and the server features stored in preferences under "Feat". onCreate inflates
 * splash_exa and, after the splash timing, calls appLibOnCreate, which sets up GameHelper,
 * billing, the broadcast receiver and the side menu. Subclasses then call setContentView, which
 * places their layout inside activityContent and builds the banner. Lifecycle callbacks bind and
 * unbind billing, pause and resume the banner, and stop sound unless stop_sound was cleared.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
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

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Registered in appLibOnCreate with exactly the six actions handled below. As a non-static
	 * inner class it calls the enclosing activity's methods directly. It can end the screen, start
	 * the ad-removal purchase, forward rate and share events to their hooks, or reload the server
	 * feature bits.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Only actions added to the filter in appLibOnCreate are delivered, and any other
			// action falls through the switch with no effect.
			switch (intentAction) {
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
				case "a4u_config_updated":
					// Re-reading the stored bits lets a refreshed server configuration switch A4U,
					// recommendations, splash and alerts on or off without restarting the
					// activity. The value passed to onCreate is used when no bits are stored.
					server_features = getPrefs().getInt("Feat", default_server_features);
					break;
			}
		}
	}


    protected static final String TAG = "Applib BaseActivity ";

    /**
     * startActivityForResult is called with these codes by InitGooglePlus, and onActivityResult
     * recognises them to call onGooglePlusClicked.
     */
    protected static final int GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE = 986;
    protected static final int GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE = 987;
    /**
     * getGameHelper creates this lazily, and only for subclasses that implement
     * GameHelperListener. Otherwise it stays null, and every sign-in wrapper below checks for
     * that.
     */
    protected GameHelper mGameHelper;
    /**
     * Interstitial timeout in milliseconds. Every call to interstitial(boolean, AdListener, long)
     * overwrites it, so load callbacks always compare against the timeout of the most recent
     * request.
     */
    private long def_timeout=10000;
    /**
     * Stamped when an interstitial request starts. The AdMob and Dalvavel load callbacks subtract
     * it from the current time to decide whether the ad arrived in time.
     */
    private long ads_start_time=0;
    /**
     * While true, onPause, onStop and onDestroy stop the background sound. Paths that open an
     * outside screen (share, offline alert, link buttons) set it to false so the sound keeps
     * playing. onStart, onResume and onRestart set it back to true.
     */
    protected boolean stop_sound=true;

    protected boolean debug;
    /**
     * onCreate sets this false, so onBackPressed ignores presses during the splash. It becomes
     * true once activityContent is shown.
     */
    protected boolean back_enabled =true;
    protected boolean has_focus =true;
    /**
     * When true, onPostResume runs checkA4UandRecom once and then clears the flag. onCreate sets
     * it on the paths that have no splash animation to trigger that check.
     */
    protected boolean a4u_on_post_resume =false;
    /**
     * Set by the interstitial load callbacks. The timeout runnable reads it and reports a failure
     * to the caller's listener only if no callback has arrived yet.
     */
    protected boolean interstitial_done =false;
    /**
     * Container inside splash_exa that receives every setContentView call. It stays hidden until
     * the splash sequence ends.
     */
    protected View activityContent;
    /**
     * Result of the last AdMob banner load. The offline-banner click listener uses it to choose
     * between opening the market and showing the offline alert.
     */
    private boolean ads_loaded;
    /**
     * Server feature bits used whenever the "Feat" preference is absent. They are set from the
     * last argument of the four-argument onCreate.
     */
    private int default_server_features;
    private Handler handler;
    private AppLibTracker tracker;
    private static final String A4U_LAST_UPDATE_TIME = "a4uUptime";
    /**
     * 86,400,000 ms is one day, so the default gap between A4U refreshes is 8,640,000 ms, or 2.4
     * hours. The "UpdateDelay" preference overrides it.
     */
    private static final long DEFAULT_A4U_UPDATE_DELAY = 86400000/10;

    /* Closing Apps */
	private long lastBackPressed;
    private BaseActivityReceiver receiver;

    /**
     * Local feature bits combined into features. isFeatureEnabled requires every bit of its
     * argument, so FEATURE_REMOVE_ADS_ALERT (12 = 8 | 4) counts as enabled only when bit 8 and
     * FEATURE_IAP's bit 4 are both set.
     */
    protected static final int
            FEATURE_INIT_ADBANNER = 1,
            FEATURE_GOOGLE_PLUS = 2,
            FEATURE_IAP = 4,
            FEATURE_REMOVE_ADS_ALERT = 12,
            FEATURE_RATE_US_ALERT = 16,
            FEATURE_A4U_ALERT = 32,
            FEATURE_SERVER_UPDATE_A4U = 64,
            FEATURE_AUTOMATIC_RECOM = 128,
            FEATURE_SHOW_EXA_SPLASH = 256,
            FEATURE_FRONT_A4U_ALERT = 512,
            FEATURE_SIDEMENU = 1024;

    @Deprecated
    protected static final int FEATURE_ALL_FEATURES_ENABLED = -2177;

    /**
     * When FEATURE_IS_PREMIUM_SCREEN is set, onCreate, purchasePremium, purchasePremiumPromo and
     * the billing listener send "Premium" tracker events for entering the screen, clicking buy and
     * completing a purchase.
     */
    protected static final int DEFAULT_MAINSCREEN_FEATURES = 1911,
            FEATURE_IS_PREMIUM_SCREEN = 2048;

    /**
     * Bits of server_features, which are tested separately from the local mask.
     * isAutoRecomEnabled, isRateUsAlertEnabled and isSplashScreenEnabled need the local bit as
     * well. The A4U, FA4U and remove-ads checks also require that ads are not blocked.
     */
    protected static final int
		    SERVER_SETTING_FEATURE_AUTO_RECOM = 1,
            SERVER_SETTING_FEATURE_A4U = 2,
		    SERVER_SETTING_FEATURE_FA4U = 4,
		    SERVER_SETTING_FEATURE_SPLASH = 8,
            SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT = 16,
            SERVER_SETTING_FEATURE_RATE_US_ALERT = 64;

    /**
     * The no-argument onCreate replaces this with FEATURE_INIT_ADBANNER alone. The other overloads
     * store whatever mask the subclass passes.
     */
    private int features = FEATURE_INIT_ADBANNER;

    private static final String INTERSTITIAL_TAG = "APPLIB_INTERSTITIAL_TRIGGER";

    /**
     * Loaded in onCreate, reloaded in onStart and reloaded again when the "a4u_config_updated"
     * broadcast arrives.
     */
    private int server_features;
    private InterstitialAd interstitial;
    private AppLibConfig config;
    private ApplibSideMenuAdapter menuAdapter;
    private ApplibSideMenuHeaderViewHolder headerViewHolder;

    /**
     * Full-screen transparent loader that showLoader shows during interstitial requests.
     * hideLoader dismisses it and nulls it.
     */
    private Dialog pdialog;
    private FrontApp4YouDialog fa4udialog=null;
    protected boolean showRemoveAds=false;

    /**
     * Android Market billing handler helper.
     */
    private BillingHelper billing_helper;
    /**
     * Progress dialog shown while BillingHelper asks for a synchronous connection.
     * onFinishSynchronousConnection dismisses it, and it is cancelled at once when offline.
     */
    private ProgressDialog pDialog;

    /**
     * Dalvavel banner size, computed on first use from the display and orientation and then reused
     * for later banners.
     */
    private SetAdSize VMBanneSize;

	/**
	 * Minimum gap between automatic recommendation runs. It is read from the "AutoRecomTimeout"
	 * preference and defaults to one day in milliseconds.
	 */
	private long getAutoRecomTimeut() {
		return getPrefs().getLong("AutoRecomTimeout", 86400000L);
	}

	/**
	 * GameHelper client bit flags, passed through setRequestedClients into mRequestedClients.
	 * CLIENT_ALL is 15, the four low bits together.
	 */
	public static final int CLIENT_GAMES = 1, CLIENT_PLUS = 2,
			CLIENT_ALL = 15;

	/**
	 * Fallback banner image. It is shown when the AdMob banner fails, hidden when an ad loads or
	 * ads are blocked, and clicking it leads to the market or the offline alert.
	 */
	private ImageView exa;
	protected int mRequestedClients = 1;
	private SharedPreferences prefs;
	private DrawerLayout mDrawerLayout;

	/**
	 * Keys of the side-menu SparseArray, spaced so that the ascending order the adapter needs
	 * matches the menu order. onSideMenuItemClicked switches on these values.
	 */
	public static final int
		SIDEMENU_ELEM_SETTINGS = 1000,
        SIDEMENU_ELEM_REMOVE_ADS = 1100,
		SIDEMENU_ELEM_OTHERAPPS = 1200,
		SIDEMENU_ELEM_SHARE = 1300,
		SIDEMENU_ELEM_ABOUT_US = 1400;


	/**
	 * Adds an AdMob smart banner to the ad layout and starts loading it. Each AdListener callback
	 * is forwarded to the optional adListener set through setAdMobBannerListener. Load results
	 * also toggle the fallback image.
	 */
	private void addAdmobBanner(RelativeLayout layout, String banner_id) {
		AdView adBanner = new AdView(this);
		adBanner.setAdUnitId(banner_id);
		adBanner.setAdSize(AdSize.SMART_BANNER);
		adBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (adListener != null) {
					adListener.onAdClosed();
				}
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// After a failure the fallback image is shown unless the subclass hides it through
				// hideBannerOffline.
				ads_loaded = false;
				logWarn("FAILED TO LOAD ADS: " + errorCode);
				if (exa != null && ! hideBannerOffline()) {
					exa.setVisibility(View.VISIBLE);
				}
				super.onAdFailedToLoad(errorCode);
				if (adListener != null) {
					adListener.onAdFailedToLoad(errorCode);
				}
			}

			@Override
			public void onAdLeftApplication() {
				if (adListener != null) {
					adListener.onAdLeftApplication();
				}
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				ads_loaded = true;
				if (exa != null) {
					exa.setVisibility(View.GONE);
				}
				super.onAdLoaded();
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}

			@Override
			public void onAdOpened() {
				if (adListener != null) {
					adListener.onAdOpened();
				}
				super.onAdOpened();
			}
		});
		layout.addView(adBanner);
		// An exception from loadAd is swallowed, so the banner view stays in the layout and the
		// fallback image keeps its current visibility.
		try {
			adBanner.loadAd(createAdMobBannerRequest());
		} catch (Exception e) {
			// EMPTY
		}
	}

	/**
	 * Unlike the AdMob path, no listener is attached here, so ads_loaded and the fallback image
	 * are not updated for Dalvavel banners.
	 */
	private void addDalvavelBanner(RelativeLayout layout, String publisher_id) {

		AdDisplay addisplay = new AdDisplay(BaseFragmentActivity.this, publisher_id, getVMAdSize());
		layout.addView(addisplay);

	}

	/**
	 * Second stage of setup. It runs after the splash delay, or directly from onCreate when there
	 * is no splash. It sets the sound id, prepares GameHelper, initialises billing, registers the
	 * receiver and builds the side menu. onDestroy unregisters the receiver only if this has run.
	 */
	private void appLibOnCreate() {
		if (this instanceof IBackgroundSoundActivity) {
			Settings.setSoundId(((IBackgroundSoundActivity)this).getBackgroundSoundID());
		}

		stop_sound = true;

        if (this instanceof GameHelper.GameHelperListener) {
            if (mGameHelper == null) {
                getGameHelper();
            }
			// Connects on start only if the user was signed in when onStop last saved
			// "GooglePlusLoggedIN".
			boolean connectOnStart = getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false);
			mGameHelper.setConnectOnStart(connectOnStart);
            mGameHelper.setup((GameHelper.GameHelperListener)this);
        }


		if (isFeatureEnabled(FEATURE_IAP) ) {
			initBilling();

		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
		intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
		intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
		intentFilter.addAction("SHARE_SELECTED");
		intentFilter.addAction("RATE_US_CLICKED");
		intentFilter.addAction("a4u_config_updated");
		receiver = new BaseActivityReceiver();
		// From API 33 a receiver registered at runtime can state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}

		initSideMenu();

	}

	private void bindGooglePlayIAP() {

		if (billing_helper != null) {
			billing_helper.bindService();
		}

	}

	/**
	 * After the Samsung service binds, restores the ad-removal purchase once per install. The
	 * inbox query covers items 1 to 15 dated from a fixed start date up to today, in yyyyMMdd
	 * format. A matching item id sets the ad-blocked flag.
	 */
	private void bindSamsungIAP() {
		if (mIapHelper != null) {
			mIapHelper.bindIapService(new OnIapBindListener() {
				@Override
				public void onBindIapFinished(int i) {
					// The restored flag is written only when the inbox call returns error code 0,
					// so a failed query is retried at the next bind.
					if (!Settings.arePurchasesRestored(getApplicationContext())) {
						String groupID = getSamsungAdblockGroupID();
						Date today = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
						String date = formatter.format(today);
						// Request Item Inbox List
						mIapHelper.getItemInboxList(groupID, 1, 15, "20130101", date, new OnGetInboxListener() {
							@Override
							public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> list) {
								String itemID = getSamsungAdblockItemID();
								if (errorVo.getErrorCode() == 0) {
									for (InboxVo item : list) {
										// Marking ads as blocked and calling initAdBanner removes
										// any banner views and hides the fallback image straight
										// away.
										if (item.getItemId().equals(itemID)) {
											Settings.setAdBlocked(
													getApplicationContext(),
													true);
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
	}


	/**
	 * Posted with a 500 ms delay. It first refreshes A4U data when FEATURE_SERVER_UPDATE_A4U is
	 * on, the app type is 0 or 1, the device is online and the refresh delay has passed. It then
	 * starts recommendation generation when that is enabled and overdue.
	 */
	private void checkA4UandRecom() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFeatureEnabled(FEATURE_SERVER_UPDATE_A4U) && getAppType() < 2) {
					long a4utime = Settings.getPrefs(BaseFragmentActivity.this).getLong(A4U_LAST_UPDATE_TIME, 0);
					// Example: with the last update at time t and the default delay of 8,640,000
					// ms, a check at t + 9,000,000 finds 9,000,000 > 8,640,000 and refreshes. A
					// check at t + 5,000,000 skips the refresh.
					if ((System.currentTimeMillis() - a4utime > getPrefs().getLong("UpdateDelay", DEFAULT_A4U_UPDATE_DELAY))
							&& isOnline()) {
						updateA4U();
					    SharedPreferences.Editor editor = Settings.getPrefs(BaseFragmentActivity.this).edit();
					    // The timestamp records when the download service was started, not when it
					    // finished, so the next attempt waits a full delay either way.
					    editor.putLong(A4U_LAST_UPDATE_TIME, System.currentTimeMillis());
					    editor.apply();
					}
				}

                if (isAutoRecomEnabled() && isOnline()) {
                    if (shouldGenerateRecom()) {
                        generateRecom();
                    }
                }
			}
		}, 500);
	}

	/**
	 * The timestamp is committed synchronously before the service starts, so a later
	 * shouldGenerateRecom call sees the new time.
	 */
	private void generateRecom() {
		getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
		startService(new Intent(this, RecomUpdater.class));
	}

	/**
	 * Portrait passes the screen width first and 90 dp converted to pixels second, and landscape
	 * swaps the two. At density 2.0 the fixed side is 180 px.
	 */
	private SetAdSize getVMAdSize() {
		if (VMBanneSize == null) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				VMBanneSize = new SetAdSize((int) (90 * getResources().getDisplayMetrics().density), outMetrics.widthPixels);
			}
			else {
				VMBanneSize = new SetAdSize(outMetrics.widthPixels, (int) (90 * getResources().getDisplayMetrics().density));
			}
		}
		return VMBanneSize;
	}

	/**
	 * Creates the Google Play billing helper. Its listener maps SKU events onto the Settings
	 * flags, banner refreshes and the subclass purchase hooks.
	 */
	private void initGooglePlayBilling() {
		billing_helper = new BillingHelper(this, getBillingConfig(), new BillingHelper.BillingListener() {

			// The progress dialog is dismissed whether or not the connection succeeded.
			public void onFinishSynchronousConnection(boolean connected) {
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}

			// Each detail is matched against the configured SKUs and routed to its hook. SKUs that
			// match none of them are ignored.
			public void onObtainedSkuDetails(SkuDetails skuDetails) {
				if (skuDetails.getSku().equals(getBillingConfig().getAdBlockSKU())) {
				    obtainedRemoveAdsSkuDetails(skuDetails);
				} else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionSKU())) {
				    obtainedPremiumVersionSkuDetails(skuDetails);
				} else if (skuDetails.getSku().equals(getBillingConfig().getPremiumVersionPromoSKU())) {
				    obtainedPremiumPromoVersionSkuDetails(skuDetails);
				}
			}

			// Every branch stores the new ownership state, true or false, and rebuilds the banner,
			// so losing a purchase brings the ads back. The subclass hook and the tracker event
			// run only when the item was bought.
			public void onPurchaseStateChange(String sku, boolean bought) {
				if (sku.equals(getBillingConfig().getAdBlockSKU())) {
					Settings.setAdBlocked(getApplicationContext(), bought);
					initAdBanner();
					if (bought) adBlockBought();
				} else if (sku.equals(getBillingConfig().getPremiumVersionSKU())) {
					Settings.setPremiumVersion(getApplicationContext(), bought);
					initAdBanner();
					if (bought) {
						premiumVersionBought();
						if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
							AppLibTracker.getInstance(BaseFragmentActivity.this).send("Premium", "PAID", "purchased", 1);
						}
					}
				} else if (sku.equals(getBillingConfig().getPremiumVersionPromoSKU())) {
				    Settings.setPremiumVersionPromo(getApplicationContext(), bought);
				    initAdBanner();
				    if (bought) {
					    premiumVersionPromoBought();
					    if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
						    AppLibTracker.getInstance(BaseFragmentActivity.this).send("Premium", "PAID_PROMO", "purchased", 1);
						}
					}
				}
			}

			// Shows a non-cancelable progress dialog and binds the billing service. When offline
			// it cancels the dialog and shows the offline alert instead.
			public void onRequestSynchronousConnection() {
				pDialog = new ProgressDialog(BaseFragmentActivity.this);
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


    protected static void logWarn(String message) {
	    Log.w(TAG, "AppLib Warning: " + message);
    }

	/**
	 * Only obtains the helper. Binding and the inbox restore happen later in bindSamsungIAP, which
	 * runs from onStart.
	 */
	private void initSamsungAppsBilling() {
		mIapHelper = SamsungIapHelper.getInstance(this, 0);
	}

	/**
	 * Buy adblock item.
	 */
	protected void buyAdblock() {
		// Checks run in order: offline alert, then the already-purchased dialog, then the store
		// purchase for app type 0 (Google Play) or 1 (Samsung). Any other app type does nothing.
		if (isOnline()) {
			if (Settings.isAdBlocked(getApplicationContext())) {
				AlertDialog dialogAlreadyBought = new AlertDialog.Builder(this).create();
				dialogAlreadyBought.setTitle(R.string.applib_billing_already_purchased_title);
				dialogAlreadyBought.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
				dialogAlreadyBought.show();
			} else {
				// getAppType returns 0 when no config exists, so the Google Play flow is the
				// default.
				switch (getAppType()) {
					case 0: {
						purchaseGoogle();
						break;
					}
					case 1: {
						purchaseSamsung();
						break;
					}
				}
			}
		} else {
			showAlertOffline();
		}
	}

	/**
	 * Premium has no Samsung path; purchasePremium uses only the Google Play helper.
	 */
	protected void buyPremium() {
		if (!isOnline()) {
			showAlertOffline();
		} else if (Settings.isPremiumVersion(getApplicationContext())) {
			AlertDialog dialogAlreadyBought = new AlertDialog.Builder(this).create();
			dialogAlreadyBought.setTitle(R.string.applib_billing_already_purchased_title);
			dialogAlreadyBought.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
			dialogAlreadyBought.show();
		} else {
			purchasePremium();
		}
	}

	protected void buyPremiumPromo() {
		if (!isOnline()) {
			showAlertOffline();
		} else if (Settings.isPremiumVersionPromo(getApplicationContext())) {
		    AlertDialog dialogAlreadyBought = new AlertDialog.Builder(this).create();
		    dialogAlreadyBought.setTitle(R.string.applib_billing_already_purchased_title);
		    dialogAlreadyBought.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
		    dialogAlreadyBought.show();
		} else {
		    purchasePremiumPromo();
		}
	}

	/**
	 * When the AdBlock is bought this method will be called.
	 */
	protected void adBlockBought() {
	    // Once ads are removed, the Remove Ads entry no longer applies, so it is dropped from the
	    // drawer.
	    removeSideMenuItem(SIDEMENU_ELEM_REMOVE_ADS);
	}

	protected void addSideMenuItem(int id, ApplibSideMenuItem item) {
		// menuAdapter exists only after initSideMenu ran with FEATURE_SIDEMENU enabled; until
		// then, adding and removing items do nothing.
		if (menuAdapter != null) {
			menuAdapter.addMenuItem(id, item);
		}
	}

	protected String appName() {
	    // Falls back to a fixed name before or without config.
	    if (config == null) return "Rennenia";
		return config.appName();
	}

	protected void beginUserInitiatedSignIn() {
        if (mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        }
    }


	/**
	 * Does nothing when offline. Only app types 0 and 1 have a billing service to bind.
	 */
	protected void bindBillingService() {
		if (isOnline()) {
			switch (getAppType()) {
				case 0: {
					bindGooglePlayIAP();
					break;
				}
				case 1: {
					bindSamsungIAP();
					break;
				}
			}
		}
	}

	protected boolean isAmazonApp() {
		return config != null && config.isAmazonApp();
	}

	protected boolean isSamsungApp() {
		return config != null && config.isSamsungApp();
	}

	private SamsungIapHelper mIapHelper = null; //Samsung

	/**
	 * Subclasses can override this and createAdMobInterstitialRequest to add targeting. Both
	 * default to a plain request.
	 */
	protected AdRequest createAdMobBannerRequest() {
		return createDefaultAdMobReques();
	}

	protected AdRequest createAdMobInterstitialRequest() {
		return createDefaultAdMobReques();
	}

	protected ApplibSideMenuItem createBasicItem(int drawable_id, int string_id) {
		return createBasicItem (drawable_id, string_id, false);
	}

	protected ApplibSideMenuItem createBasicItem(int drawable_id, int string_id, boolean bottomSeparator) {
	    return new ApplibSideMenuItem.Builder(this, drawable_id, string_id)
                                    .setHasSeparatorBelow(bottomSeparator)
                                    .build();
	}

	protected AdRequest createDefaultAdMobReques() {
        return new AdRequest.Builder().build();
	}

    /**
     * Clears the given bits. Example: features 1025 (1 | 1024) with disableFeature(1024) leaves 1.
     */
    protected void disableFeature(int feature) {
        features &= ~feature;
    }

    /**
     * Enable or disable debug logging for GameHelper. Must be called before {@link #onStart()}.
     *
     * @param enabled
     */
    protected void enableDebugLog(boolean enabled) {
        debug = true;
        if (mGameHelper != null) {
            mGameHelper.enableDebugLog(enabled);
        }
    }

    /**
     * Enable or disable debug logging for GameHelper. Must be called before {@link #onStart()}.
     * Note: The \"tag\" param is ignored.
     *
     * @param enabled
     * @param tag
     */
    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }

    /**
     * Sets the given bits in addition to those already enabled.
     */
    protected void enableFeature(int feature){
        features |= feature;
    }

    /**
     * Opens the link from the applib_exa_fblink resource and then calls the onFacebookEntered
     * hook. Offline, it keeps the sound playing and shows the alert instead.
     */
    protected void fblike() {
        if (isOnline()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_fblink))));
            onFacebookEntered();
        }
        else {
            stop_sound = false;
            showAlertOffline();
        }
    }

	protected GoogleApiClient getApiClient() {
        return mGameHelper == null ? null : mGameHelper.getApiClient();
    }

    protected int getAppIconID() {
		return config == null ? R.drawable.ic_launcher : config.getAppIconID();
	}

	protected String getAppStoreLink () {
		return config == null ? "nolink" : config.getAppStoreLink();
	}

	/**
	 * The app type selects the store: 0 for the Google Play paths, 1 for the Samsung paths. It is
	 * 0 when there is no config.
	 */
	protected byte getAppType() {
		return config == null ? (byte) 0 : config.getAppType();
	}


	/**
	 * Uses the localised label resource when one is set, and the plain label otherwise.
	 */
	public String getApplicationName() {
		ApplicationInfo applicationInfo = getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
				: getString(stringId);
	}

	protected AppsForYouConfig getAppsForYouConfig() {
		return config.getAppsForYouConfig();
	}

	/* PUBLIC METHODS FOR DEFAULT VALUES */
	protected AdProvider getBannerProvider() {
		// Fallback provider when no config exists. Any provider code other than "VM" sends
		// initAdBanner and the interstitial down the AdMob path.
		return config == null ? new AdProvider("AM", "BN", "0", def_timeout) : config.getBannerProvider();
	}

	protected int getBannerResID() {
		return config == null ? R.drawable.banner : config.getBannerResID();
	}

	public BillingConfig getBillingConfig() {
		return config.getBillingConfig();
	}

	protected String getDeveloperMail() {
		return config == null ? "rennenia@rennenia.com" : config.getDeveloperEmail();
	}

    protected String getDummyGooglePlusViewLink() {
		return getString(R.string.applib_exa_gplink);
	}

	/** Method added to support Apps with GPG Services on board. It returns the GamHelper object created
	 *  and initialized on the activity. If the GameHelperListener interface is not implemented, the
	 *  method will return null and will log an warning message to the Logcat.
	 * @return GameHelper object
	 */
	public GameHelper getGameHelper() {
		GameHelper result = null;
		if (this instanceof GameHelper.GameHelperListener) {
			if (mGameHelper == null) {
				// Built once, with the clients from setRequestedClients and the current debug
				// flag. Creating it before onCreate sets the clients uses the initial value 1,
				// which is CLIENT_GAMES.
				mGameHelper = new GameHelper(this, mRequestedClients);
				mGameHelper.enableDebugLog(debug);
			}
			result = mGameHelper;
		} else {
			logWarn("This Class is not implementing GameHelperListener " +
					"the method getGameHelper will always return null");
		}
		return result;
	}


	protected String getGooglePlayLink() {
		return config == null ? "nolink" : config.getGooglePlayLink();
	}

    /**
     * Root of the PlusOne container search in onResume. Subclasses can return a smaller view to
     * narrow the search.
     */
    protected View getGooglePlusContainer() {
        return getWindow().getDecorView();
    }

	protected String getGooglePlusLink() {
		return config == null ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
	}

	protected AdProvider getInterstitialProvider() {
		return config == null ? new AdProvider("AM","IN","0", def_timeout) : config.getInterstitialProvider();
	}

	protected String getInvitationId() {
        return mGameHelper == null ? "" : mGameHelper.getInvitationId();
    }

	protected String getMarketLink() {
		return config == null ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
	}

	protected String getMarketUri() {
		return config == null ? getString(R.string.applib_exa_marketlink) : config.getMarketUri();
	}

	/**
	 * Cached on first call, so every later call reuses the same preferences object.
	 */
	protected SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = Settings.getPrefs(getApplicationContext());
		}
		return prefs;
	}

	protected String getSamsungAdblockGroupID() {
		return config == null ? "" : config.getSamsungAdblockGroupID();
	}

	protected String getSamsungAdblockItemID() {
		return config == null ? "" : config.getSamsungAdblockItemID();
	}

	protected String getSamsungAppsLink () {
		return config == null ? "nolink" : config.getSamsungAppsLink();
	}

	protected DrawerLayout getSideMenuDrawer() {
		return mDrawerLayout;
	}

	protected GameHelper.SignInFailureReason getSignInError() {
        return mGameHelper == null ? null : mGameHelper.getSignInError();
    }

	protected String getWindowsPhoneLink() {
	    return config == null ? "nolink" : config.getWindowsPhoneLink();
	}

    protected boolean hasSignInError() {
        return (mGameHelper != null && mGameHelper.hasSignInError());
    }

	/**
	 * Whether the offline banner image should be hidden.
	 * @return
	 */
	protected boolean hideBannerOffline() {
		return false;
	}

	/**
	 * Errors from dismiss are swallowed, for example when the window is already gone. The field is
	 * always cleared, so the next showLoader builds a new dialog.
	 */
	protected void hideLoader() {
		if (pdialog != null) {
			if (pdialog.isShowing()) {
				try{
					pdialog.dismiss();
				}catch (Exception e){
				}

			}
			pdialog = null;
		}
	}

	/**
	 * Builds or swaps the banner in ad_view_layout to match the current provider, and shows or
	 * hides the fallback image. It runs after each setContentView and after every purchase state
	 * change. Only the first child is inspected. A banner of the right type is left as it is, and
	 * ads-blocked removes everything.
	 */
	protected void initAdBanner() {
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
			RelativeLayout ad_layout = (RelativeLayout)findViewById(R.id.ad_view_layout);
			exa = (ImageView) findViewById(R.id.ad_image_exa);
			if (exa != null) {
				exa.setImageResource(getBannerResID());
			}

			if (!isAdBlocked()) {
				final AdProvider bannerProv = getBannerProvider();

				if (ad_layout != null) {
					if (bannerProv.prov.equals("VM")) {

						// Example: the layout already holds an AdMob view and the provider is now
						// "VM", so the layout is cleared and a Dalvavel banner is added. If it
						// already holds an AdDisplay, nothing changes.
						if (ad_layout.getChildCount() > 0) {

							if (ad_layout.getChildAt(0) instanceof AdView) {
								ad_layout.removeAllViews();
								addDalvavelBanner(ad_layout, bannerProv.pubid);
							} else if (ad_layout.getChildAt(0) instanceof AdDisplay) {
								//do nothing
							}

						} else {
							addDalvavelBanner(ad_layout, bannerProv.pubid);
						}

					} else {

						// Mirror of the branch above: an existing AdDisplay is replaced by an
						// AdMob banner, and an existing AdView is kept.
						if (ad_layout.getChildCount() > 0) {

							if (ad_layout.getChildAt(0) instanceof AdView) {
								//do nothing
							} else if (ad_layout.getChildAt(0) instanceof AdDisplay) {
								ad_layout.removeAllViews();
								addAdmobBanner(ad_layout, bannerProv.pubid);
							}

						} else {
							addAdmobBanner(ad_layout, bannerProv.pubid);
						}
					}
				}

				if (exa != null) {
					exa.setOnClickListener(onCreateOfflineBannerClickListener());
				}

			} else {
				//It is AdBlocked
				if (ad_layout != null && ad_layout.getChildCount() > 0) {
					ad_layout.removeAllViews();
				}

				if (exa != null) {
					exa.setVisibility(View.GONE);
				}
			}

			// Runs last so the subclass choice overrides any visibility set above.
			if (hideBannerOffline() && exa != null) {
				exa.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * App types other than 0 and 1 get no billing helper, so the purchase methods that check for
	 * null do nothing.
	 */
	protected void initBilling() {
		switch (getAppType()) {
			case 0: {
				initGooglePlayBilling();
				break;
			}
			case 1: {
				initSamsungAppsBilling();
				break;
			}
		}
	}

	/**
	 * Expects applib_drawer_layout in the current view tree. With FEATURE_SIDEMENU off, the drawer
	 * is only locked closed. Otherwise it fills the list with the portals footer, a header and the
	 * adapter built from onCreateSideMenuList.
	 */
	protected void initSideMenu() {

	    mDrawerLayout = (DrawerLayout) findViewById(R.id.applib_drawer_layout);
	    if (isFeatureEnabled(FEATURE_SIDEMENU)) {
		    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            ListView menu = (ListView) findViewById(R.id.applib_sidemenu_list);

			View listviewPortals = findViewById(R.id.applib_listview_portals);
			// The portals layout is inflated and added as a footer only when the view is not
			// already found, so an existing one is reused.
			if (listviewPortals == null) {
				listviewPortals = getLayoutInflater().inflate(R.layout.applib_portals_layout, menu, false);
				menu.addFooterView(listviewPortals);
			}

            // ============ Button listeners =============
			if (listviewPortals != null) {
				View btnFacebook = findViewById(R.id.button_facebook);
				if (btnFacebook != null) {
					btnFacebook.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							fblike();
						}
					});
				}
			}

            // The holder keeps references to the header views, so setSideMenuHeaderContent and
            // updateSideMenuHeader can restyle them later.
            View headerView = getLayoutInflater().inflate(R.layout.applib_title_element, menu, false);
            if (headerView != null) {
                headerViewHolder = new ApplibSideMenuHeaderViewHolder();
                headerViewHolder.headerContainer = headerView.findViewById(R.id.applib_sidemenu_header_container);
                headerViewHolder.headerLabel = (TextView) headerView.findViewById(R.id.applib_sidemenu_header_text);
                headerViewHolder.headerImage = (ImageView) headerView.findViewById(R.id.applib_sidemenu_header_img);
            }

	        ApplibSideMenuHeader header = onCreateSideMenuHeader();
            if (headerView != null && header != null) {
	            setSideMenuHeaderContent(header);
	            // The header is added only when the list has none, which keeps repeated calls from
	            // stacking headers.
	            if (menu.getHeaderViewsCount() == 0) {
		            menu.addHeaderView(headerView);
	            }
            }


            // Clicks run the adapter's own handling first, then the overridable
            // onSideMenuItemClicked.
            menuAdapter = new ApplibSideMenuAdapter(this, onCreateSideMenuList()) {
                @Override
                public void onItemSideMenuClicked(int id) {
                    super.onItemSideMenuClicked(id);
	                onSideMenuItemClicked(id);
                }
            };
            menu.setAdapter(menuAdapter);

        } else {
		    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    }

	}

	/**
	 * The interstitial overloads all end in interstitial(boolean, AdListener, long). Variants with
	 * showEvery ask Settings.countingTrigger whether this call, counted under the given tag,
	 * should show an ad, so different tags keep separate counts.
	 */
	protected boolean interstitial() {
		return interstitial(false);
	}

	protected boolean interstitial(int showEvery) {
		return interstitial(showEvery, INTERSTITIAL_TAG, false);
	}

	protected boolean interstitial(int showEvery, String tag) {
		return  interstitial(showEvery,tag,false);
	}

	/**
	 * Returns false without any request when the trigger says this call should not show an ad.
	 */
	protected boolean interstitial(int showEvery, String tag, boolean show_loader) {
		if (Settings.countingTrigger(getApplicationContext(), tag, showEvery)) {
			return interstitial(show_loader);
		}
		return false;
	}

	protected boolean interstitial(int showEvery, boolean show_loader) {

		return interstitial(showEvery, INTERSTITIAL_TAG, show_loader);

	}

	protected boolean interstitial(int showEvery, boolean show_loader, long timeout) {
		if (Settings.countingTrigger(getApplicationContext(), INTERSTITIAL_TAG, showEvery)) {
			interstitial(show_loader, null, timeout);
		}
		return false;
	}

	protected boolean interstitial(int showEvery, boolean show_loader, AdListener listener) {
		return interstitial(showEvery, show_loader, INTERSTITIAL_TAG, listener);
	}


	protected boolean interstitial(int showEvery, boolean show_loader, String tag, AdListener listener) {
		if (Settings.countingTrigger(getApplicationContext(), tag, showEvery)) {
			return interstitial(show_loader, listener, def_timeout);
		}
		return false;
	}


	protected boolean interstitial(boolean show_loader) {
		return interstitial(show_loader, null, def_timeout);
	}

	/**
	 * Returns false when ads are blocked or the device is offline. Otherwise it stores the timeout
	 * and schedules a runnable that hides the loader and reports code 7864 if no load callback
	 * came. It then optionally shows the loader, stamps the start time and picks the provider on
	 * the next loop pass. True means a request started, not that an ad was shown.
	 */
	protected boolean interstitial(boolean show_loader, final AdListener listener, final long timeout) {
		if (!Settings.isAdBlocked(getApplicationContext()) && isOnline()) {
			def_timeout = timeout;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideLoader();
					if (listener!=null && !interstitial_done){
						listener.onAdFailedToLoad(7864);
					}
				}
			}, timeout);

			if (show_loader) {
				showLoader();
			}
			// Example: with timeout 10000, a load after 4000 ms is shown. A load after 12000 ms is
			// discarded, because the timeout runnable already fired at 10000.
			ads_start_time=System.currentTimeMillis();
			// Reset before the provider is chosen, so a callback left over from an earlier request
			// is not mistaken for this one.
			interstitial_done=false;
			Handler h = new Handler();
			// Posting defers the provider choice and the ad object creation until the current call
			// returns.
			h.post(new Runnable() {
				@Override
				public void run() {
					AdProvider intprov = getInterstitialProvider();

					if (intprov.prov.equals("VM")) {

						onDalvavelInerstitial(intprov.pubid, listener);

					} else {

						onAdMobInterstitial(intprov.pubid, listener);

					}
				}
			});

			return true;
		}

		return false;
	}


	/**
	 * Depends only on the server bit and the ad-blocked state. isA4UOnBackPressEnabled adds the
	 * local FEATURE_A4U_ALERT check.
	 */
	protected final boolean isA4UEnabled() {
        final int A4U_ENABLED = SERVER_SETTING_FEATURE_A4U;
        return (server_features & A4U_ENABLED) == A4U_ENABLED && ! isAdBlocked() ;
    }

	protected boolean isAdBlocked() {
		return Settings.isAdBlocked(getApplicationContext());
	}

    /**
     * Both sides must agree: the local FEATURE_AUTOMATIC_RECOM bit and the server auto-recom bit.
     */
    protected final boolean isAutoRecomEnabled() {
        final int AUTO_RECOM_ENABLED = SERVER_SETTING_FEATURE_AUTO_RECOM;
        return isFeatureEnabled(FEATURE_AUTOMATIC_RECOM) && (server_features & AUTO_RECOM_ENABLED) == AUTO_RECOM_ENABLED;
    }

    /**
     * Every bit of the argument must be set. Example: features 5 (1 | 4) with isFeatureEnabled(12)
     * gives 5 & 12 = 4, which is not 12, so the result is false.
     */
    protected boolean isFeatureEnabled(int feature)  {
        return (features & feature) == feature;
    }

    private boolean isFA4UEnabled() {
		final int FA4U_ENABLED = SERVER_SETTING_FEATURE_FA4U;
		return (server_features & FA4U_ENABLED) == FA4U_ENABLED && ! isAdBlocked() ;
	}

	protected boolean isOnline() {
		return Settings.isOnline(getApplicationContext());
	}


    /**
     * Uses only the server bit and the ad-blocked state, not the local FEATURE_REMOVE_ADS_ALERT
     * bit.
     */
    protected final boolean isRemoveAdsAlertEnabled() {
        return (server_features & SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT) ==
                SERVER_SETTING_FEATURE_REMOVE_ADS_ALERT && ! isAdBlocked() ;
    }

    protected final boolean isRateUsAlertEnabled() {
        return isFeatureEnabled(FEATURE_RATE_US_ALERT) &&
                (server_features & SERVER_SETTING_FEATURE_RATE_US_ALERT )
                == SERVER_SETTING_FEATURE_RATE_US_ALERT;
    }

	protected final boolean isSplashScreenEnabled() {
		return isFeatureEnabled(FEATURE_SHOW_EXA_SPLASH) &&
				(server_features & SERVER_SETTING_FEATURE_SPLASH )
						== SERVER_SETTING_FEATURE_SPLASH;
	}

	protected boolean isSignedIn() {
        return (mGameHelper != null && mGameHelper.isSignedIn());
    }

	private boolean isA4UOnBackPressEnabled() {
		return isFeatureEnabled(FEATURE_A4U_ALERT) && isA4UEnabled();
	}

	/** When Front 4 u is enabled.
	 *  It is showed automatic on app launch.
	 * @return
	 */
	private boolean isFA4UOnStartupEnabled() {
		return isFeatureEnabled(FEATURE_FRONT_A4U_ALERT) && isFA4UEnabled();
	}

	protected void logDebug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

	protected void makeText(String text, int duration){
		Toast.makeText(this, text, duration).show();
	}

	/**
	 * Empty hooks that the billing listener calls with the price details of each configured SKU.
	 * Subclasses override them to display prices.
	 */
	protected void obtainedRemoveAdsSkuDetails(SkuDetails skuDetails) {

	}

    protected void obtainedPremiumVersionSkuDetails(SkuDetails skuDetails) {

	}

	protected void obtainedPremiumPromoVersionSkuDetails(SkuDetails skuDetails) {

	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Order: the PlusOne hook first, then GameHelper, then Google Play billing. Billing sees
		// the result only for app type 0 and only when data is not null.
		if (requestCode == GOOGLE_PLUS_ONE_PLUS_REQUEST_CODE || requestCode == GOOGLE_PLUS_UNDO_PLUS_REQUEST_CODE) {
			onGooglePlusClicked(requestCode, resultCode == RESULT_OK);
		}

		if (mGameHelper != null) {
		    mGameHelper.onActivityResult(requestCode, resultCode, data);
		}

		if (getAppType() == 0) {

			if (billing_helper != null && data != null) {
				billing_helper.handleActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * A new InterstitialAd is built for every request. Its listener applies the same time window
	 * as the timeout runnable, so each request ends in at most one reported outcome.
	 */
	private void onAdMobInterstitial(String pubid, final AdListener listener) {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(pubid);

		AdRequest ad_request = createAdMobInterstitialRequest();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				logWarn("Interstitial Closed");
				if (listener!=null){
					listener.onAdClosed();
				}
				hideLoader();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				// A failure after the timeout is ignored, because the timeout runnable has already
				// hidden the loader and reported 7864.
				if ((System.currentTimeMillis() - ads_start_time) < def_timeout) {
					interstitial_done=true;
					logWarn("Interstitial Failed To Load ErrocCode:" + i);
					if (listener!=null){
						listener.onAdFailedToLoad(i);
					}
					hideLoader();
				}
			}

			@Override
			public void onAdLeftApplication() {
				logWarn("Interstitial Left Application");
				if (listener!=null){
					listener.onAdLeftApplication();
				}
				hideLoader();
			}

			@Override
			public void onAdLoaded() {
				// A late load still marks the request done and then calls this listener's own
				// onAdFailedToLoad. That method's time check fails again and does nothing, so the
				// late ad is dropped without a second report.
				interstitial_done=true;
				if ((System.currentTimeMillis() - ads_start_time) < def_timeout) {
					interstitial.show();
					if (listener!=null){
						listener.onAdLoaded();
					}
				} else {
					Log.w("Ads Failed", "timeout: " + def_timeout);
					onAdFailedToLoad(7864);
				}
			}
		});

		interstitial.loadAd(ad_request);
	}

	@Override
	public void onBackPressed() {

		// Order of handling: close an open drawer, then show the A4U dialog, which finishes the
		// activity when its close button is pressed, then the press-again rule, then the default
		// behaviour. All presses are ignored while back_enabled is false.
		if (back_enabled) {

			if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {

	            closeSideMenu();

            } else if (isA4UOnBackPressEnabled()) {

	            A4UDialog dialogA4U = new A4UDialog(this) {
		            @Override
		            public void onCloseButton() {
						finish();
		            }

	            };

	            dialogA4U.show();

            } else if (showBackPressAgainMessage()) {
				// Example: the first press at time t shows the toast. A second press at t + 1500
				// is within 2000 ms and exits, while one at t + 2500 shows the toast again.
				if ((System.currentTimeMillis() - lastBackPressed) >= 2000L) {
					lastBackPressed = System.currentTimeMillis();
					// Duration 0 is Toast.LENGTH_SHORT.
					makeText(getString(R.string.back_press_again),0);
				} else {
					super.onBackPressed();
				}

			} else {
				super.onBackPressed();
			}

		}

	}

	protected boolean showBackPressAgainMessage() {
		return false;
	}

	/**
	 * The lint check is suppressed because super.onCreate is called inside the four-argument
	 * overload this delegates to.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle b) {
		onCreate(b, FEATURE_INIT_ADBANNER);
	}

	protected void onCreate(Bundle b, int features) {
		onCreate(b, features, CLIENT_GAMES);
	}

    protected void onCreate(Bundle b, int features, int client) {
        onCreate(b,features,client, default_server_features);
    }

	/**
	 * Sets up the splash screen, the enabled features and the library services.
	 * @param b Activity previous status
	 * @param features System features that the derived object would use
	 * @param client GameHelper clients to request
	 * @param default_server_features Server features used when none are stored
	 */
    protected void onCreate(Bundle b, int features, int client, int default_server_features) {
        super.onCreate(b);
		// Back presses stay blocked until the content becomes visible, either at the 3700 ms step
		// or straight away below.
		back_enabled = false;
        this.features = features;
        this.default_server_features = default_server_features;
		handler = new Handler();
        // The server bits must be loaded before the splash and FA4U checks below read them.
        server_features = getPrefs().getInt("Feat", this.default_server_features);
        setRequestedClients(client);
	    config = AppLibConfig.getInstance(getApplicationContext());

		// super.setContentView is used because this class's override inflates into
		// activityContent, which does not exist until the splash layout is in place.
		super.setContentView(R.layout.splash_exa);
		activityContent = findViewById(R.id.applib_activity_content);
		// The splash runs only when the activity is started from the launcher. Other entries set
		// everything up at once and leave the A4U check to onPostResume.
		if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
			if (isSplashScreenEnabled() ) {

				// FA4U timeline: the splash fades in over 300 ms. At 600 ms the dialog starts
				// loading without being shown and appLibOnCreate runs. At 3000 ms the dialog is
				// shown if it has loaded, and at 3700 ms the content appears.
				if (isFA4UOnStartupEnabled()) {
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(300);
					anim.setFillAfter(true);
					final View view = findViewById(R.id.splash_image);
					view.startAnimation(anim);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadFrontApps4YouDialog(false);
							appLibOnCreate();
						}
					}, 600);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showFrontApps4YouDialog();
						}
					}, 3000);
				} else {

					// Without FA4U, the splash animation plays and checkA4UandRecom runs when it
					// ends, while appLibOnCreate runs 300 ms after onCreate.
					AnimationSet animSet = (AnimationSet) (AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_animation));
					animSet.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							checkA4UandRecom();
						}
					});
					findViewById(R.id.splash_image).startAnimation(animSet);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							appLibOnCreate();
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
				// With no splash, the FA4U dialog is shown as soon as it loads. Without FA4U, the
				// A4U and recommendation check is left to onPostResume.
				if (isFA4UOnStartupEnabled()) {
					loadFrontApps4YouDialog(true);
				} else {
					a4u_on_post_resume = true;
				}
				activityContent.setVisibility(View.VISIBLE);
				appLibOnCreate();
				back_enabled = true;
			}
		} else {
			activityContent.setVisibility(View.VISIBLE);
			appLibOnCreate();
			back_enabled = true;
			a4u_on_post_resume = true;
		}


		// Records that a premium-offer screen was entered. The tracker instance is obtained
		// directly here, whether or not analytics is switched on.
		if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
			AppLibTracker.getInstance(this).send("Premium", "Enter", "Entered", 1);
		}

	}

	protected View.OnClickListener onCreateOfflineBannerClickListener() {
		return new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Not loaded and online opens the market page, and not loaded and offline
					// shows the alert. Loaded and offline shows the alert while keeping the sound.
					// Loaded and online does nothing here.
					if (!ads_loaded) {
						// Check if online
						if (Settings.isOnline(getApplicationContext())) {
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.setData(Uri.parse(getMarketUri()));
							startActivity(intent);
						} else {
							// Show alert in offline case
							Settings.showAlertOffline(BaseFragmentActivity.this);
						}
					} else {
						if (!Settings.isOnline(getApplicationContext())) {
							// Show alert in offline case
							stop_sound = false;
							Settings.showAlertOffline(BaseFragmentActivity.this);
						}
					}
				}
			};
	}


    /**
     * <p>
     * This method is called when the library needs a new ApplibSideMenuHeader.
     * </p>
     * @return the item to be displayed in the header of side menu
     */
    protected ApplibSideMenuHeader onCreateSideMenuHeader() {
        // Placeholder header built from the launcher icon and a sample string. Subclasses override
        // this to brand the drawer.
        return new ApplibSideMenuHeader.Builder(this, R.drawable.ic_launcher, R.string.applib_sample).build();
    }

    /**
	 * <p>
	 * This method is called when the library needs a new SparseArray of menu side,
	 * a array with ApplibSideMenuItem and it's ids.
	 * <p>
	 * Add items to the SparseArray.
	 * For proper menu behaviour content of list
	 * must be Sorted Ascendant.
	 * </p>
	 * @return the SparseArray with SideMenuItem
	 */
	protected SparseArray<ApplibSideMenuItem> onCreateSideMenuList () {
		// Entries are put in ascending key order, as the adapter needs.
		SparseArray<ApplibSideMenuItem> sparseArray = new SparseArray<>();
		sparseArray.put(SIDEMENU_ELEM_SETTINGS, createBasicItem(
				R.drawable.applib_ic_settings, R.string.applib_sidemenu_settings_button, true));
		// Remove Ads appears only when purchases are enabled and ads are not yet blocked.
		if (isFeatureEnabled(FEATURE_IAP) && !Settings.isAdBlocked(this)) {
			sparseArray.put(SIDEMENU_ELEM_REMOVE_ADS, createBasicItem(
					R.drawable.applib_ic_shop, R.string.applib_sidemenu_remove_ads_button));
		}
		sparseArray.put(SIDEMENU_ELEM_OTHERAPPS, createBasicItem(
				R.drawable.applib_ic_other_apps, R.string.applib_sidemenu_otherapps_button));
		sparseArray.put(SIDEMENU_ELEM_SHARE, createBasicItem(
				R.drawable.applib_ic_share_menu, R.string.applib_sidemenu_share_button));
		sparseArray.put(SIDEMENU_ELEM_ABOUT_US, createBasicItem(
				R.drawable.applib_ic_about_us, R.string.applib_sidemenu_about_us_button));
		return sparseArray;
	}

	@Override
	protected void onDestroy() {
		// receiver is null when the activity closes before appLibOnCreate has run, for example
		// during the splash delay.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (stop_sound) {
			Settings.stopSoundBG();
		}

		// Closes the Dalvavel interstitial left from the last request, if one was made.
		if (dalvavelSplashScreen!=null) {
			dalvavelSplashScreen.close();
		}

		super.onDestroy();
	}

    protected void onFacebookEntered() {}

	/**
	 * Tracker events for the free-premium dialog: turned off, cancelled and turned on.
	 */
	public void onFreePremiumDeactivated() {
		AppLibTracker.getInstance(this).send("Premium","FREE","TurnedOFF",1);
	}
	public void onFreePremiumDialogCancel() {
		AppLibTracker.getInstance(this).send("Premium","FREE","Cancelled",1);
	}
	public void onFreePremiumDialogOk() {
		AppLibTracker.getInstance(this).send("Premium","FREE","TurnedOn",1);
	}

    protected void onGooglePlusClicked(int requestCode, boolean connected) {}

    @Override
    protected void onPause() {

	    // Both banner types are handled; pause and resume do nothing if the ad layout has no
	    // banner yet.
	    if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
		    onPauseForBanner();
	    }

		if (stop_sound) {
			Settings.stopSoundBG();
            logDebug("onStop - Sound");
		}

		super.onPause();
    }

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (a4u_on_post_resume) {
			a4u_on_post_resume = false;
			checkA4UandRecom();
		}
	}

	 protected void onPostSetContentView() {
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
			// Offline, no banner is built. Any adListener gets code 8960, and the fallback image
			// is set up unless ads are blocked or the subclass hides it.
			if (isOnline()) {
				initAdBanner();
			} else {
				if (adListener != null) {
					adListener.onAdFailedToLoad(8960); //no conection
				}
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
		// A returning activity stops its sound again on the next pause, even if an outside screen
		// had cleared the flag.
		stop_sound = true;
		super.onRestart();
	}

	@Override
    protected void onResume() {
        super.onResume();

        if ( isFeatureEnabled(FEATURE_GOOGLE_PLUS) ) {
            // Calling run() instead of start() runs the body on the current UI thread, so the new
            // Handler binds to the main looper. The search then runs 1 s later, after the layout
            // is in place.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean found = searchForGooglePlus(getGooglePlusContainer(), Settings.isGooglePlayServicesAvailable(BaseFragmentActivity.this));
                            if (!found) {
                                AppLibConfig.logWarn("Google PlusOneButton not found in layout");
                            }
                        }
                    }, 1000);
                }
            });

            // We should run in the UI
            thread.run();
	    }

		if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
			onResumeForBanner();
	    }

		// Sound restarts only while the window has focus, matching onWindowFocusChanged.
		if (has_focus && !Settings.isMute(this) && this instanceof IBackgroundSoundActivity) {
			Settings.startSoundBGIfIsON(this, ((IBackgroundSoundActivity) this).getBackgroundSoundID());
		}



		// Reset after resuming, so the next pause stops the sound again.
		stop_sound=true;
    }

	/**
	 * Called when the share option has been selected.
	 */
	protected void onShareAppSelected() {

	}

    /**
     * By default only Remove Ads, Other Apps and Share have actions. Settings and About rely on
     * overrides. The drawer is closed after every click.
     */
    protected void onSideMenuItemClicked(int id) {
        switch (id) {
            case SIDEMENU_ELEM_REMOVE_ADS:
                buyAdblock();
                break;
            case SIDEMENU_ELEM_OTHERAPPS:
                otherApps();
                break;
            case SIDEMENU_ELEM_SHARE:
                share();
                break;
        }
        closeSideMenu();
    }

	@Override
	protected void onStart() {
	    // Billing is bound before super.onStart. The server bits are reloaded afterwards, so the
	    // action report uses the latest value.
	    if (isFeatureEnabled(FEATURE_IAP)) {
			bindBillingService();
	    }
        if (mGameHelper != null) mGameHelper.onStart(this);
		stop_sound=true;
		if (Settings.isAnalyticsOn(this, true)) {
			tracker = AppLibTracker.getInstance(this);
			tracker.activityStart(this);
		}
		super.onStart();
		server_features = getPrefs().getInt("Feat", default_server_features);
        if (isAutoRecomEnabled() && isOnline()) {
            new ActionReport(this).send();
        }
	}


	@Override
	protected void onStop() {
	    if (isFeatureEnabled(FEATURE_IAP)) {
	        unbindBillingService();
	    }

		if (stop_sound) {
			Settings.stopSoundBG();
            logDebug("onStop - Sound");
		}

		if (mGameHelper != null) {
			// The saved sign-in state becomes connectOnStart the next time appLibOnCreate runs.
			SharedPreferences sp = getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("GooglePlusLoggedIN", mGameHelper.isSignedIn());
			edit.apply();
			mGameHelper.onStop();
		}

		if (tracker != null) {
			// If analytics was switched off while the screen was running, one last event records
			// that it was turned off. The tracker exists only if analytics was on in onStart.
			if (!Settings.isAnalyticsOn(this, true)) {
				tracker.send("ui_action", "AnalyticsOFF", "TurnedOFF", 0);
			}
		}
        super.onStop();
	}

	/**
	 * Depth-first search for containers with the PlusOne layout id. The loop visits every child
	 * even after a match, so every matching container is set up. With Play services, a real
	 * PlusOneButton is used; without them, the fallback plusOne button opens a link.
	 */
	protected boolean searchForGooglePlus(View view, boolean isAvailable) {
        boolean result = false;

        if (view.getId() == R.id.googleplusonehelperlayout && view instanceof RelativeLayout) {
            RelativeLayout layoutView = (RelativeLayout)view;


            if (isAvailable) {

                PlusOneButton plusone = null;

                // A PlusOneButton already at child index 1 is reused. Otherwise a new one is
                // created, and if creating it throws, the container is left without a button.
                if (layoutView.getChildCount() > 1 && layoutView.getChildAt(1) instanceof PlusOneButton) {
                    plusone = (PlusOneButton) layoutView.getChildAt(1);
                } else {
                    try {
                        plusone = new PlusOneButton(this);
                        layoutView.addView(plusone);
                    } catch (Exception e) {
                    }
                }

                if (plusone != null) {
                    InitGooglePlus init = new InitGooglePlus(plusone);
                    this.runOnUiThread(init);
                    result = true;
                }

            } else {

                // Without Play services, the plain button is made visible, with a grey background
                // when offline. It opens the link only when online.
                Button button = (Button)view.findViewById(R.id.plusOne);
                button.setVisibility(View.VISIBLE);

                if (isOnline()) {
                    button.setBackgroundResource(R.drawable.plus_one_normal);
                } else {
                    button.setBackgroundResource(R.drawable.plus_one_gray);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isOnline()) {
							Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(getDummyGooglePlusViewLink()));
							startActivity(in);
						} else {
							showAlertOffline();
						}
                    }
                });

                result = true;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int children = group.getChildCount();
            for (int i=0; i < children; i++) {
                boolean found = searchForGooglePlus(group.getChildAt(i), isAvailable);
                if (found) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Dalvavel version of the interstitial, with the same time window as the AdMob path. A failure
     * is reported with its own code, 5555. The splash object is kept in a field so onDestroy can
     * close it.
     */
    private void onDalvavelInerstitial(String channel, final AdListener listener) {
		dalvavelSplashScreen = new DalvavelSplashScreen(BaseFragmentActivity.this, channel, new DalvavelSplashScreenListener() {
			@Override
			public void onLoadRequestComplete(DalvavelSplashScreen dalvavelSplashScreen) {
				interstitial_done=true;
				// The callback's dalvavelSplashScreen parameter hides the field of the same name.
				// show() is called on the instance passed in.
				if ((System.currentTimeMillis() - ads_start_time) < def_timeout) {
					dalvavelSplashScreen.show();
					if (listener!=null){
						listener.onAdLoaded();
					}
					hideLoader();
				} else {
					Log.w("Ads Failed", "timeout: "+def_timeout);
					if (listener!=null){
						listener.onAdFailedToLoad(7864);
					}
					hideLoader();
				}
			}

			@Override
			public void onLoadRequestError(DalvavelSplashScreen dalvavelSplashScreen, DalvavelError dalvavelError) {
				// As on the AdMob path, an error after the timeout is ignored because the timeout
				// runnable already reported.
				if ((System.currentTimeMillis() - ads_start_time) < def_timeout) {
					interstitial_done=true;
					logWarn("Interstitial Failed To Load ErrocCode:" + dalvavelError.name());
					if (listener!=null){
						listener.onAdFailedToLoad(5555);
					}
					hideLoader();
				}
			}
		}, false,false,false);

		dalvavelSplashScreen.requestAd();
	}

	private DalvavelSplashScreen dalvavelSplashScreen;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Stores the focus state for onResume, and restarts the sound when focus returns if sound
		// is not muted.
		has_focus = hasFocus;
		if (has_focus && !Settings.isMute(this) && this instanceof IBackgroundSoundActivity) {
			Settings.startSoundBGIfIsON(getApplicationContext(), ((IBackgroundSoundActivity) this).getBackgroundSoundID());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void openSideMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    protected void otherApps() {

        // Opens the market URI for other apps. If no activity can handle it, the error message is
        // chosen by finding a store marker in the exception text, with the Google Play message as
        // the default.
        if(Settings.isOnline(getApplicationContext())){

            Intent otherAppsIntent = new Intent("android.intent.action.VIEW");
            otherAppsIntent.setData(Uri.parse(getMarketUri()));

            try {
                startActivity(otherAppsIntent);
            } catch (Exception e) {

                String exception = "" + e.getMessage();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = getString(R.string.other_apps_failed_gplay);

                // The text is built as "" + getMessage(), so a null message becomes the text
                // "null" and contains() never fails.
                if (exception.contains("samsungapps")) {
                    message = getString(R.string.other_apps_failed_samsung);
                } else if (exception.contains("amzn://")) {
                    message = getString(R.string.other_apps_failed_amazon);
                }

                builder.setMessage(message);

                builder.setTitle(R.string.other_apps_failed_title);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(false);
                builder.show();

            }
        }else{
            Settings.showAlertOffline(this);
        }

    }

    protected void premiumVersionBought() {

    }

    protected void premiumVersionPromoBought() {

    }

    private void purchaseGoogle() {
		if (billing_helper != null) {
			// Called before every purchase flow in the Google Play paths, ahead of the launch.
			billing_helper.flagEndAsync();
			billing_helper.launchPurchaseFlowAdBlock();
		}
	}

	protected void purchasePremium() {
		if (billing_helper != null) {
			billing_helper.flagEndAsync();
			billing_helper.launchPurchaseFlowPremiumVersion();
		}
		if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
			AppLibTracker.getInstance(this).send("Premium", "PAID", "clicked", 1);
		}
	}

	protected void purchasePremiumPromo() {
		if (billing_helper != null) {
			billing_helper.flagEndAsync();
			billing_helper.launchPurchaseFlowPremiumPromoVersion();
		}
		if (isFeatureEnabled(FEATURE_IS_PREMIUM_SCREEN)) {
			AppLibTracker.getInstance(this).send("Premium", "PAID_PROMO", "clicked", 1);
		}
	}

	private void purchaseSamsung() {
		if (mIapHelper != null) {
			final String groupID = getSamsungAdblockGroupID();
			final String itemID = getSamsungAdblockItemID();
			Log.d("DUMP", "buying: \n groupID:"+groupID+" \nItemID:"+itemID);

			// Empty ids, which getSamsungAdblockGroupID and getSamsungAdblockItemID return when
			// there is no config, skip the payment.
			if (!groupID.equals("") && !itemID.equals("")) {

				final OnPaymentListener mPaymentListener = new OnPaymentListener() {
					@Override
					public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
						final int statusCode = errorVo.getErrorCode();
						// Only error code 0 counts as success. The flag is set and the banner is
						// rebuilt at once.
						if (statusCode == 0) {
							Settings.setAdBlocked(getApplicationContext(), true);
							initAdBanner();
						}
					}
				};
				mIapHelper.startPayment(groupID, itemID, true, mPaymentListener);
			}
		}
	}

	protected void reconnectClient() {
	    if (mGameHelper != null)
	     mGameHelper.reconnectClient();
	}

	public void rateUs() {
		Settings.rateUs(this, getApplicationName(), getMarketLink(), getGooglePlayLink(), getDeveloperMail());
	}

    protected void removeSideMenuItem(int id) {
        if (menuAdapter != null) {
            menuAdapter.removeMenuItem(id);
        }
    }

	protected void setAdMobBannerListener(AdListener listener) {
		adListener=listener;
	}

    private AdListener adListener;

    /**
     * Runs on the UI thread through runOnUiThread from searchForGooglePlus. It initialises the
     * button with the configured link and starts its plus-one or undo intents for a result with
     * the matching code.
     */
    protected class InitGooglePlus implements Runnable {
        PlusOneButton plus;
        public InitGooglePlus(PlusOneButton plus) {
            this.plus = plus;
        }

        @Override
        public void run() {
            this.plus.initialize(getGooglePlusLink(), new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                    // Intents with a null action, or with any action other than the two below, are
                    // ignored.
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

	private void setSideMenuHeaderContent(ApplibSideMenuHeader header) {
		headerViewHolder.headerContainer.setBackgroundColor(header.getBackgroundColor());
		headerViewHolder.headerLabel.setText(header.getItemText());
		headerViewHolder.headerLabel.setTextColor(header.getItemTextColor());
		headerViewHolder.headerImage.setImageDrawable(header.getItemIcon());
		// A text size of -1 keeps the size from the layout. Other values are applied in raw
		// pixels.
		if (header.getTextSize() != -1) {
			headerViewHolder.headerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getTextSize());
		}
	}

	private boolean shouldGenerateRecom() {
		long lastGeneration =  getPrefs().getLong("LAST_RECOM_GENERATION", 0);
        // Example: with the default one-day timeout and no stored generation (0), any current time
        // exceeds 86,400,000 ms, so a generation runs.
        return isAutoRecomEnabled() &&
                (System.currentTimeMillis() - lastGeneration) > getAutoRecomTimeut();
	}

	protected void setContainerBackground(int drawableSource) {
        // The argument is passed to setBackgroundColor, so it is read as an ARGB color value.
        findViewById(R.id.applib_main_container).setBackgroundColor(drawableSource);
	}

    @Override
	public void setContentView(int layoutResID) {
		// Every variant replaces whatever is in activityContent and then runs onPostSetContentView
		// to build the banner. They need onCreate to have run first, because activityContent is
		// found there.
		ViewGroup group = (ViewGroup) activityContent;
		group.removeAllViewsInLayout();
		getLayoutInflater().inflate(layoutResID, group, true);
		onPostSetContentView();
	}

	@Override
	public void setContentView(View view) {
		ViewGroup group = (ViewGroup) activityContent;
		group.removeAllViews();
		group.addView(view);
		onPostSetContentView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup group = (ViewGroup) activityContent;
		group.removeAllViews();
		group.addView(view, params);
		onPostSetContentView();
	}

	protected void setDebug(boolean debug) {
		this.debug = debug;
		// The debug flag is passed on to config only when it already exists.
		if (config != null) {
			config.setDebug(debug);
		}
	}


    /**
     * Request that the GameHelper object use the specified clients
     * (see {@link #CLIENT_GAMES} etc). Use a bitwise combination of the
     * clients constants to specify multiple client types.
     * @param requestedClients The clients to request.
     */
    protected void setRequestedClients(int requestedClients) {
        this.mRequestedClients = requestedClients;
    }

	protected void share() {
		// Keeps the sound playing while the share chooser is open.
		stop_sound = false;
		Settings.shareAll(this, appName(), getGooglePlayLink(), getSamsungAppsLink(),
				getAppStoreLink(), getWindowsPhoneLink());
	}

	protected void showAlert(String message) {
        // Does nothing when no GameHelper was created.
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(message).show();
	}

    protected void showAlert(String title, String message) {
        logDebug(title + " " + message);
        if (mGameHelper != null)
            mGameHelper.makeSimpleDialog(title, message).show();
	}

	protected void showAlertOffline() {
        // The offline alert is treated as leaving the screen, so the sound is not stopped on
        // pause.
        stop_sound=false;
		Settings.showAlertOffline(this);
	}

    private void showFrontApps4YouDialog() {
	    // Once a dialog is loaded and ads are not blocked, the splash is cleared and the check
	    // runs when the dialog is dismissed. Otherwise the content is shown, the splash is hidden
	    // and the check runs at once.
	    if (fa4udialog != null && ! isAdBlocked()) {
		    fa4udialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface dialogInterface) {
				    final View vista = findViewById(R.id.splash_image);
				    if (vista != null) {
					    vista.clearAnimation();
					    vista.setVisibility(View.GONE);
					    checkA4UandRecom();
				    }
			    }
		    });
		    if (!isFinishing()) {
			    fa4udialog.show();
			    // Clearing the reference means a second call takes the fallback branch instead of
			    // showing the same dialog again.
			    fa4udialog=null;
		    }
		    // The splash drawable is released as soon as the dialog covers the screen. The view
		    // itself is hidden only on dismiss.
		    final View vista = findViewById(R.id.splash_image);
		    if (vista!=null) {
			    vista.clearAnimation();
			    ((ImageView) vista).setImageDrawable(null);
		    }
	    } else {
		    activityContent.setVisibility(View.VISIBLE);
		    final View vista = findViewById(R.id.splash_image);
		    if (vista != null) {
			    vista.clearAnimation();
			    vista.setVisibility(View.GONE);
		    }
		    checkA4UandRecom();
	    }
    }

	private void loadFrontApps4YouDialog(final boolean show) {
		// Loads the dialog asynchronously. onDialogLoaded stores it and shows it only when show is
		// true. Offline or ad-blocked leaves it null, so showFrontApps4YouDialog takes its
		// fallback branch.
		if (isOnline() && ! isAdBlocked()) {
			new FA4UDataLoader(this, show) {
				@Override
				public void onDialogLoaded(FrontApp4YouDialog dialog, boolean showIt) {
					fa4udialog = dialog;
					if (showIt) showFrontApps4YouDialog();
				}
			}.execute();
		} else {
			fa4udialog=null;
		}
	}

	protected boolean showRemoveAdsAlert() {
        // Shows the store prompt and returns true only when the server allows it and ads are not
        // blocked.
        if (isRemoveAdsAlertEnabled() ) {
            stop_sound = false;
		    Settings.removeAds(this);
            return true;
        }
        return false;
	}

    protected void showWhatsNewDialog(boolean isDarkTheme, String positivo, String negativo, final Intent i_buyprem,
                                        final String shown_pref, int posColor, int negColor) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so the dialog appears once per key until either button
        // writes false.
        if (sp.getBoolean(shown_pref, true)) {

            int theme = isDarkTheme ? R.style.WhatsNewAlertDialogStyleDark : R.style.WhatsNewAlertDialogStyleLight;

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, theme);
            builder.setCancelable(false);
			builder.setView(R.layout.dialog_whats_new_content);
            builder.setPositiveButton(positivo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The flag is committed synchronously, so a quick relaunch does not show the
                    // dialog again.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(shown_pref,false).commit();
                }
            });
            builder.setNegativeButton(negativo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(i_buyprem);
                    dialog.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(shown_pref, false).commit();
                }
            });

            android.support.v7.app.AlertDialog alertDialog = builder.show();
			TextView title = (TextView)alertDialog.findViewById(R.id.dialog_whats_new_title_tv);
			TextView description = (TextView)alertDialog.findViewById(R.id.dialog_whats_new_desc_tv);
			TextView desc_bottom = (TextView)alertDialog.findViewById(R.id.dialog_whats_new_premium_bottom_tv);
			if (isDarkTheme) {
				title.setTextColor(Color.WHITE);
				description.setTextColor(Color.WHITE);
				alertDialog.findViewById(R.id.dialog_whats_new_separator)
						.setBackgroundColor(Color.WHITE);
			} else {
				title.setTextColor(Color.DKGRAY);
				description.setTextColor(Color.DKGRAY);
				alertDialog.findViewById(R.id.dialog_whats_new_separator)
						.setBackgroundColor(Color.DKGRAY);
			}
			// Texts are looked up by resource name at runtime. A missing name makes getIdentifier
			// return 0, getString(0) then throws NotFoundException, and loadString returns "".
			title.setText(loadString(this, "whats_new_dialog_title"));
			description.setText(Html.fromHtml(loadString(this, "whats_new_dialog_description")));
			desc_bottom.setText(loadString(this, "whats_new_premium_bottom_desc"));

            // Failing to color the buttons is only logged. The dialog stays open either way.
            try {
                Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                posButton.setTextColor(posColor);
                Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negButton.setTextColor(negColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	private String loadString(Context ctx, String name){
		String res = "";
		try{
			Resources resources=ctx.getResources();
			// getIdentifier searches this app's package, so the named strings must exist in the
			// app's own resources.
			int id=resources.getIdentifier(name,"string",ctx.getPackageName());
			res = ctx.getString(id);
		}catch(Resources.NotFoundException e){
			//do nothing
		}
		return res;
	}

	protected void signOut() {
		if (mGameHelper != null) {
			mGameHelper.signOut();
		}
	}

    protected void toggleSideMenu() {
	    if (mDrawerLayout != null) {
		    // Does nothing without a drawer, for example if initSideMenu has not yet run.
		    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			    closeSideMenu();
		    } else {
		        openSideMenu();
		    }
	    }
    }

	protected void closeSideMenu() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	protected void unbindBillingService() {
		// Mirrors bindBillingService. App types other than 0 and 1 have nothing to unbind.
		switch (getAppType()) {
			case 0: {
				unbindGooglePlayIAP();
				break;
			}
			case 1: {
				unbindSamsungIAP();
				break;
			}
		}
	}

	private void unbindGooglePlayIAP() {
		if (billing_helper != null)billing_helper.unbindService();
	}

	private void unbindSamsungIAP() {
		if (mIapHelper != null) mIapHelper.dispose();
	}

	protected boolean updateA4U() {
		if (Settings.isOnline(this)) {
			// The store type is passed to the download service as the "APP_TYPE" extra.
			startService(new Intent(this, A4UDownloader.class)
					.putExtra("APP_TYPE", getAppType()));
			return true;
		}
		return false;
	}
	protected void updateSideMenuHeader(ApplibSideMenuHeader header) {
		// headerViewHolder is set only when initSideMenu ran with FEATURE_SIDEMENU enabled.
		// Calling earlier, or with the side menu off, throws.
		if (headerViewHolder == null) {
			throw new IllegalStateException("updateSideMenuHeader(ApplibSideMenuHeader headerItem) called before side menu initialisation");
		}
		if (header == null) {
			throw new IllegalArgumentException("argument: ApplibSideMenuHeader headerItem can not be null");
		}
		setSideMenuHeaderContent(header);
	}


	// PROGRESS
	/**
	 * Shows a full screen loading dialog.
	 */
	protected void showLoader() {
		// A new loader is built only when none is showing, so repeated calls reuse the visible
		// one.
		if (pdialog == null || !pdialog.isShowing() ) {
			pdialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// ColorDrawable(0) is fully transparent, so only the loader layout shows over the
			// screen.
			pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); //Set the background color to transparent
			pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
			pdialog.setCancelable(false);
			pdialog.setContentView(R.layout.loader_layout);
			pdialog.show();
		}
	}

	private void onPauseForBanner() {
		try{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
			// AdMob banners are paused. A Dalvavel banner is refreshed here as well as on resume.
			// A missing ad layout throws inside the try and is only logged.
			if (layout.getChildCount() > 0) {
				if (layout.getChildAt(0) instanceof AdDisplay) {
					((AdDisplay) layout.getChildAt(0)).refreshAd();
				} else if (layout.getChildAt(0) instanceof AdView) {
					((AdView) layout.getChildAt(0)).pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onResumeForBanner() {
		try{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_view_layout);
			if (layout.getChildCount() > 0) {
				// AdMob banners resume here after the pause above. A Dalvavel banner is refreshed
				// again.
				if (layout.getChildAt(0) instanceof AdDisplay) {
					((AdDisplay) layout.getChildAt(0)).refreshAd();
				} else if (layout.getChildAt(0) instanceof AdView) {
					((AdView) layout.getChildAt(0)).resume();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
