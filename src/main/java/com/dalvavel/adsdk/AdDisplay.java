/*
 * Shows rotating ads inside a RelativeLayout by having a background runnable build the next ad,
 * keeping what arrives in the temp fields, and later swapping those into the current fields to
 * display them. Display runs as a chain of main-thread timers: placeAd starts the delay timer,
 * which shows the ad by its type and starts the show timer, which hides it once a successor is
 * ready, after which the interval timer either replays the same ad or calls requestShowAd to swap
 * in the prepared one. A preload timer fetches the successor during the final showing, and a
 * standby timer covers the case where nothing has arrived. The flags isRequestShowAd,
 * isTempAdViewCreated and isDestroying, together with adShowCounter, coordinate these callbacks,
 * while clicks and hits are reported over HTTP on worker threads.
 */
package com.dalvavel.adsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvavel.adsdk.runnables.CreateDalvavelAdAndAdViewRunnable;
import com.dalvavel.adsdk.splashscreen.DalvavelError;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreen;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenListener;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenWithNavigationBar;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AdDisplay extends RelativeLayout {
	/**
	 * Sentinel for the force*Time fields meaning no local override, so the time getters fall back
	 * to the value carried by the current ad.
	 */
	public static final int DEFAULT_TIME = -1;

	/**
	 * Seconds before the end of the show time at which the next ad starts loading; shorter show
	 * times use 80 percent of the show time instead.
	 */
	private static final int PRELOAD_AD_VIEW_TIME_IN_SEC = 15;
	
	/**
	 * The ad view currently attached and shown; it is null while the current ad is a splash screen
	 * or an interstitial, and setStartAnimation and setHideAnimation rely on that to choose their
	 * mode.
	 */
	private View adView;
	/**
	 * The next ad view, built off the main thread and held here until requestShowAd promotes it
	 * through copyAndClearTempObjects.
	 */
	private View tempAdView;
	/**
	 * Non-null only while the standby timer from startCountTimeInCaseError is pending;
	 * requestShowAd checks it to decide between cancelling that wait and swapping ads.
	 */
	private Timer timerForInCaseError;
	private RelativeLayout.LayoutParams relativeLayoutParams;
	/**
	 * Each current/temp pair follows the same rule: creation callbacks fill the temp half and
	 * copyAndClearTempObjects moves it into the current half.
	 */
	private DalvavelAd dalvavelAd, tempDalvavelAd;
	private DalvavelSplashScreen dalvavelSplashScreen, tempDalvavelSplashScreen;
	private InterstitialAd interstitialAd, tempInterstitialAd;
	/**
	 * Set once by destroyAd and never cleared in this class; every delayed runnable checks it so
	 * scheduled timers stop once teardown has begun.
	 */
	private boolean isDestroying = false;
	/**
	 * Recognised values are "defaultAnimation", "alpha" and "translate"; any other value falls
	 * back to a fade.
	 */
	private String animationType = "defaultAnimation";
	/**
	 * XML values other than "BANNER", "DRAWER" and "SLIDER" are turned into "BANNER"; only
	 * "DRAWER" changes the flow, inside requestShowAd.
	 */
	private String adType = "BANNER";
	/**
	 * Created on the first click that opens the landing page in-app and reused for later clicks;
	 * its content is rebuilt on each click.
	 */
	private Dialog landingHtmlDialog;
	private WebView landingWebView;
	/**
	 * Number of pages still loading in landingWebView; when it drops to zero the preloading image
	 * is removed from the dialog.
	 */
	private int running = 0;

	/**
	 * The four force values override what the server sends; SHOW_DEFAULT and -1 mean that the ad's
	 * own value is used.
	 */
	private DalvavelLandingHtml forceLandingHtml = DalvavelLandingHtml.SHOW_DEFAULT;
	private int forceDelayTime = -1;
	private int forceShowTime = -1;
	private int forceIntervalTime = -1;
	
	/**
	 * Counts finished intervals since the last swap; requestShowAd resets it to 0, and it is
	 * compared with the ad's repeat value to decide between replaying the ad and swapping it out.
	 */
	private int adShowCounter;

	/**
	 * Embedded page used when a drawer ad's landing mode is 2; created once and reused across
	 * setupDrawerAd calls.
	 */
	private WebView drawerWebView;
	
	// Js request parameters
	private WebView dalvavelWebView;
	/**
	 * The "url" value that the ad's JavaScript reported, appended after "&" to the click URL;
	 * until it is set it is null, and Java string concatenation then appends the text null.
	 */
	private String webViewParams;

	/**
	 * Set by every creation callback and cleared when requestShowAd swaps ads; startShowTimer uses
	 * it to tell a finished fetch from one that has not yet returned.
	 */
	private boolean isTempAdViewCreated = false;
	/**
	 * When true, a creation callback calls requestShowAd at once on the UI thread; when false, the
	 * new ad waits in the temp fields until the show timer ends.
	 */
	private boolean isRequestShowAd = false;
	
	/**
	 * Built by init or by the seven-argument constructor before createAd runs; later steps read
	 * its debug flag, size and test mode.
	 */
	private DalvavelAdRequest dalvavelAdRequest;
	
	/**
	 * Inflation constructor; passes a default style of 0.
	 */
	public AdDisplay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init must run before createAd because createAd reads the request that init builds from the
	 * attributes.
	 */
	public AdDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		createAd();
	}

	/**
	 * The shorter overloads below fill every missing flag with false.
	 */
	public AdDisplay(Context context, String hash, SetAdSize adSize) {
		this(context, hash, adSize, false, false, false, false);
	}

	public AdDisplay(Context context, String hash, SetAdSize adSize,
			boolean debugMode) {
		this(context, hash, adSize, false, false, debugMode, false);
	}

	public AdDisplay(Context context, String hash, SetAdSize adSize,
			boolean sendNumber, boolean sendCellId) {
		this(context, hash, adSize, sendNumber, sendCellId, false, false);
	}

	public AdDisplay(Context context, String hash, SetAdSize adSize,
			boolean sendNumber, boolean sendCellId, boolean debugMode) {
		this(context, hash, adSize, sendNumber, sendCellId, debugMode, false);
	}

	/**
	 * Programmatic constructor; animationType and adType keep their defaults, "defaultAnimation"
	 * and "BANNER".
	 */
	public AdDisplay(Context context, String hash, SetAdSize madSize,
			boolean msendNumber, boolean msendCellId, boolean debugMode,
			boolean adMobTestMode) {
		super(context);
		dalvavelAdRequest = new DalvavelAdRequest(hash, madSize, msendNumber, msendCellId, debugMode, adMobTestMode);
		createAd();
	}

	/**
	 * Removing this view from its window ends the ad cycle; destroyAd also detaches this view from
	 * its parent in a posted runnable.
	 */
	@Override
	protected void onDetachedFromWindow() {
		destroyAd();
		super.onDetachedFromWindow();
	}
	
	public DalvavelLandingHtml getForceLandingHtml() {
		return forceLandingHtml;
	}

	public void setForceLandingHtml(DalvavelLandingHtml forceLandingHtml) {
		this.forceLandingHtml = forceLandingHtml;
	}

	/**
	 * The override wins unless it is -1, then the ad's delay, then 0 with no ad; for example
	 * forceDelayTime 5 gives 5, while -1 with an ad delay of 3 gives 3.
	 */
	public int getDelayTime() {
		if (forceDelayTime != -1) {
			return forceDelayTime;
		} else if (dalvavelAd != null) {
			return dalvavelAd.getDelay();
		}
		
		return 0;
	}

	/**
	 * The timers multiply this value by 1000, so it is in seconds; passing DEFAULT_TIME restores
	 * the server value.
	 */
	public void setDelayTime(int delayTime) {
		forceDelayTime = delayTime;
	}

	/**
	 * Same precedence as getDelayTime; a result of 0 stops startDelayTimer and startShowTimer from
	 * showing or hiding anything.
	 */
	public int getShowTime() {
		if (forceShowTime != -1) {
			return forceShowTime;
		} else if (dalvavelAd != null) {
			return dalvavelAd.getShow();
		}
		
		return 0;
	}

	public void setShowTime(int showTime) {
		forceShowTime = showTime;
	}

	/**
	 * Same precedence as getDelayTime; the result is the pause in seconds between one showing and
	 * the next.
	 */
	public int getIntervalTime() {
		if (forceIntervalTime != -1) {
			return forceIntervalTime;
		} else if (dalvavelAd != null) {
			return dalvavelAd.getInterval();
		}
		
		return 0;
	}

	public void setIntervalTime(int intervalTime) {
		forceIntervalTime = intervalTime;
	}

	/**
	 * Only Google Mobile Ads views have lifecycle methods to forward; both the shown view and the
	 * pending one are resumed.
	 */
	public void resume() {
		if ((adView != null) && (adView instanceof AdView)) {
			((AdView) adView).resume();
		}
		if ((tempAdView != null) && (tempAdView instanceof AdView)) {
			((AdView) tempAdView).resume();
		}
	}

	public void pause() {
		if ((adView != null) && (adView instanceof AdView)) {
			((AdView) adView).pause();
		}
		if ((tempAdView != null) && (tempAdView instanceof AdView)) {
			((AdView) tempAdView).pause();
		}
	}

	/**
	 * Tears down both Google ad views and closes both splash screens, but unlike destroyAd it does
	 * not set isDestroying or null the fields, so timers that are already scheduled still run.
	 */
	public void destroy() {
		if ((adView != null) && (adView instanceof AdView)) {
			// The view is detached from its parent before being destroyed so the layout no longer
			// holds it.
			ViewParent viewParent = ((AdView) adView).getParent();
			if (viewParent != null && viewParent instanceof ViewGroup) {
				((ViewGroup) viewParent).removeView(adView);
			}
			((AdView) adView).pause();
			((AdView) adView).destroyDrawingCache();
			((AdView) adView).removeAllViews();
			((AdView) adView).destroy();
		}
		if ((tempAdView != null) && (tempAdView instanceof AdView)) {
			ViewParent viewParent = ((AdView) tempAdView).getParent();
			if (viewParent != null && viewParent instanceof ViewGroup) {
				((ViewGroup) viewParent).removeView(tempAdView);
			}
			((AdView) tempAdView).pause();
			((AdView) tempAdView).destroyDrawingCache();
			((AdView) tempAdView).removeAllViews();
			((AdView) tempAdView).destroy();
		}

		if (dalvavelSplashScreen != null) {
			dalvavelSplashScreen.close();
		}

		if (tempDalvavelSplashScreen != null) {
			tempDalvavelSplashScreen.close();
		}
	}

	/**
	 * Reads custom attributes from the app's own resource namespace; with null attrs nothing is
	 * set, including dalvavelAdRequest.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			final String XML_NS = "http://schemas.android.com/apk/res/"
					+ getContext().getPackageName();
			String hash = attrs.getAttributeValue(XML_NS, "hash");
			String adType = attrs.getAttributeValue(XML_NS, "adType");
			String animationType = attrs.getAttributeValue(XML_NS,
					"animationType");
			String adSize_param = attrs.getAttributeValue(XML_NS,
					"dalvavelAdSize");
			// The second custom dimension is read from the customAdLandscapeWidth attribute; a
			// custom size is used only when both values are non-zero.
			int customAdWidth = attrs.getAttributeIntValue(XML_NS,
					"customAdPortraitWidth", 0);
			int customAdHeight = attrs.getAttributeIntValue(XML_NS,
					"customAdLandscapeWidth", 0);

			boolean fillScreenWidth = attrs.getAttributeBooleanValue(XML_NS,
					"fillScreenWidth", false);

			// The stored integer is mapped back to an enum constant below; a value that matches no
			// constant leaves forceLandingHtml at SHOW_DEFAULT.
			int forceLandingHtmlValue = attrs.getAttributeIntValue(XML_NS,
					"forceLandingHtml", DalvavelLandingHtml.SHOW_DEFAULT.getValue());
			
			// A missing attribute yields DEFAULT_TIME, so server values are kept unless the layout
			// sets a time.
			forceDelayTime = attrs.getAttributeIntValue(XML_NS,
					"delayTime", DEFAULT_TIME);
			
			forceShowTime = attrs.getAttributeIntValue(XML_NS,
					"showTime", DEFAULT_TIME);

			forceIntervalTime = attrs.getAttributeIntValue(XML_NS,
					"intervalTime", DEFAULT_TIME);
			
			if (forceLandingHtmlValue == DalvavelLandingHtml.SHOW_DEFAULT.getValue()) {
				forceLandingHtml = DalvavelLandingHtml.SHOW_DEFAULT;
			} else if (forceLandingHtmlValue == DalvavelLandingHtml.SHOW_INSIDE_APP.getValue()) {
				forceLandingHtml = DalvavelLandingHtml.SHOW_INSIDE_APP;
			} else if (forceLandingHtmlValue == DalvavelLandingHtml.SHOW_INSIDE_APP.getValue()) {
				forceLandingHtml = DalvavelLandingHtml.SHOW_INSIDE_APP;
			} else if (forceLandingHtmlValue == DalvavelLandingHtml.SHOW_INSIDE_APP_BROWSER.getValue()) {
				forceLandingHtml = DalvavelLandingHtml.SHOW_INSIDE_APP_BROWSER;
			}
			
			// Size precedence: fillScreenWidth, then a custom size, then a named size (unknown
			// names become MEDIUM), then LARGE; the 100x100 starting value is replaced on every
			// path.
			SetAdSize adSize = new SetAdSize(100, 100);
			if (fillScreenWidth) {
				Display display = ((WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay();

				int width = 0;
				int height = 0;

				// Before API 13 Display has no getSize, so the older getters are used.
				if (Build.VERSION.SDK_INT < 13) {
					width = display.getWidth(); // deprecated
					height = display.getHeight();
				} else {
					Point size = new Point();
					display.getSize(size);
					width = size.x;
					height = size.y;
				}

				// Set a size that will fill the screen
				adSize = new SetAdSize(width, height);

				// In landscape, swap the width and the height
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// For example, a display reporting 1920 by 1080 while in landscape yields
					// SetAdSize(1080, 1920).
					adSize = new SetAdSize(height, width);
				}
				
			} else if (customAdWidth != 0 && customAdHeight != 0) {
				adSize = new SetAdSize(customAdWidth, customAdHeight);
			} else if (adSize_param != null) {
				if (adSize_param.equals("XX_LARGE")) {
					adSize = SetAdSize.XX_LARGE;
				} else if (adSize_param.equals("X_LARGE")) {
					adSize = SetAdSize.X_LARGE;
				} else if (adSize_param.equals("LARGE")) {
					adSize = SetAdSize.LARGE;
				} else if (adSize_param.equals("LARGE_HIGH")) {
					adSize = SetAdSize.LARGE_HIGH;
				} else if (adSize_param.equals("MEDIUM")) {
					adSize = SetAdSize.MEDIUM;
				} else if (adSize_param.equals("MEDIUM_HIGH")) {
					adSize = SetAdSize.MEDIUM_HIGH;
				} else if (adSize_param.equals("SMALL")) {
					adSize = SetAdSize.SMALL;
				} else if (adSize_param.equals("SMALL_HIGH")) {
					adSize = SetAdSize.SMALL_HIGH;
				} else if (adSize_param.equals("HANDLE")) {
					adSize = SetAdSize.HANDLE;
				} else if (adSize_param.equals("TOWER")) {
					adSize = SetAdSize.TOWER;
				} else if (adSize_param.equals("TOWER_LARGE")) {
					adSize = SetAdSize.TOWER_LARGE;
				} else if (adSize_param.equals("XX_LARGE_HIGH")) {
					adSize = SetAdSize.XX_LARGE_HIGH;
				} else {
					adSize = SetAdSize.MEDIUM;
				}
			} else {
				adSize = SetAdSize.LARGE;
			}

			boolean sendNumber_atr = attrs.getAttributeBooleanValue(XML_NS,
					"sendNumber", false);
			boolean sendCellId_atr = attrs.getAttributeBooleanValue(XML_NS,
					"sendCellId", false);
			boolean debugMode_atr = attrs.getAttributeBooleanValue(XML_NS,
					"debugMode", false);
			boolean adMobTestMode_atr = attrs.getAttributeBooleanValue(XML_NS,
					"adMobTestMode", false);

			if (animationType != null) {
				this.animationType = animationType;
			}

			// A missing hash attribute is sent as an empty string, not as null.
			String saveHash = "";
			if (hash != null) {
				saveHash = hash;
			}
			dalvavelAdRequest = new DalvavelAdRequest(saveHash, adSize, sendNumber_atr, sendCellId_atr, debugMode_atr, adMobTestMode_atr);
			if (dalvavelAdRequest.getAdSize() != null) {
				if (debugMode_atr) {
					Log.i("Dalvavel", "Ad size is not null");
				}
			} else {
				if (debugMode_atr) {
					Log.i("Dalvavel", "Ad size is null");
				}
			}

			// Anything other than the three known types, or no attribute at all, falls back to
			// "BANNER".
			if (adType != null) {
				if (adType.equals("BANNER") || adType.equals("DRAWER")
						|| adType.equals("SLIDER")) {
					this.adType = adType;
				} else {
					this.adType = "BANNER";
				}
			} else {
				this.adType = "BANNER";
			}
		}
	}

	/**
	 * Entry point of each cycle, called by the constructors, refreshAd and refreshDrawerAd;
	 * setting isRequestShowAd makes the fetched ad appear as soon as it arrives instead of waiting
	 * for a show timer.
	 */
	private void createAd() {
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A verb value of -1 is RelativeLayout's TRUE, centring each ad view added with these
		// params.
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		isRequestShowAd = true;
		createDalvavelAdAndAdView();
	}

	/**
	 * Does nothing when CheckNetwork reports no connection; otherwise starts a new fetch that
	 * replaces the current ad once it arrives.
	 */
	public void refreshAd() {
		CheckNetwork checkNetwork = new CheckNetwork();
		if (checkNetwork.isAvaiable(getContext())) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "manual refresh started");
			}
			createAd();
		}
	}

	/**
	 * Teardown is posted to the main looper, so this can be called from any thread; the
	 * isDestroying guard makes repeated calls run the teardown only once.
	 */
	public void destroyAd() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (!isDestroying && this != null) {
					isDestroying = true;
					destroyWebView(drawerWebView);
					destroyWebView(landingWebView);
					destroyWebView(dalvavelWebView);
					
					if (landingHtmlDialog != null) {
						landingHtmlDialog.dismiss();
					}

					// A splash screen is shown only while adView is null, so it is closed only in
					// that state.
					if (adView == null && dalvavelSplashScreen != null) {
						dalvavelSplashScreen.close();
						dalvavelSplashScreen = null;
					}

					removeAllViews();

					// Detaches this AdDisplay from its own parent after its children are removed.
					if (getParent() != null
							&& getParent() instanceof ViewGroup) {
						((ViewGroup) getParent()).removeView(AdDisplay.this);
					}
					if ((adView != null) && (adView instanceof AdView)) {
						if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
							Log.i("Dalvavel", "Destroy admob");
						}

						ViewParent viewParent = ((AdView) adView).getParent();
						if (viewParent != null
								&& viewParent instanceof ViewGroup) {
							((ViewGroup) viewParent).removeView(adView);
						}
						((AdView) adView).pause();
						((AdView) adView).destroyDrawingCache();
						((AdView) adView).removeAllViews();
						((AdView) adView).destroy();
					}

					if ((tempAdView != null) && (tempAdView instanceof AdView)) {
						if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
							Log.i("Dalvavel", "Destroy admob");
						}

						ViewParent viewParent = ((AdView) tempAdView)
								.getParent();
						if (viewParent != null
								&& viewParent instanceof ViewGroup) {
							((ViewGroup) viewParent).removeView(tempAdView);
						}
						((AdView) tempAdView).pause();
						((AdView) tempAdView).destroyDrawingCache();
						((AdView) tempAdView).removeAllViews();
						((AdView) tempAdView).destroy();
					}

					// Clears both halves of the view and ad pairs; the interstitial fields are
					// left unchanged.
					tempAdView = null;
					tempDalvavelAd = null;

					adView = null;
					dalvavelAd = null;
				}
			}
		});
	}
	

	/**
	 * Stops and blanks the page before detaching and destroying it; a null WebView is skipped, and
	 * a NullPointerException raised during the teardown is swallowed.
	 */
	private void destroyWebView(WebView webView){
	    try {
	    	if (webView != null){
		    	webView.stopLoading();
		    	webView.clearView();
		    	webView.clearCache(true);
		    	webView.clearHistory();
		    	webView.loadUrl("about:blank");
		    	webView.freeMemory(); 
		    	// The view is removed from its parent before destroy() so the layout does not keep
		    	// a destroyed WebView.
		    	if(webView.getParent() != null && (webView.getParent() instanceof ViewGroup)) {
		    		((ViewGroup)webView.getParent()).removeView(webView);
		    	}
				webView.destroy();
	    	}
		} catch (NullPointerException e) {
			 
		}
	}

	/**
	 * Builds the next ad on a new thread; the overridden callbacks run on that thread, so they
	 * only store results in temp fields and hop to the UI thread through the context, which must
	 * be an Activity, before showing anything.
	 */
	private void createDalvavelAdAndAdView() {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i("Dalvavel", "Start create dalvavel ad and adView");
		}

		CreateDalvavelAdAndAdViewRunnable runnable = new CreateDalvavelAdAndAdViewRunnable(
				getContext(), dalvavelAdRequest, forceLandingHtml) {

			// Stores the ad model even while destroying; it reaches dalvavelAd only through
			// copyAndClearTempObjects.
			@Override
			public void onDalvavelAdCreated(DalvavelAd dalvavelAd) {
				super.onDalvavelAdCreated(dalvavelAd);
				tempDalvavelAd = dalvavelAd;
			}

			// Ignored once teardown has begun; otherwise the view waits in tempAdView and is shown
			// at once only if a show was already requested.
			@Override
			public void onAdViewCreated(View adView) {
				super.onAdViewCreated(adView);

				if (!isDestroying) {
					tempAdView = adView;
					isTempAdViewCreated = true;

					if (AdDisplay.this.dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "isRequestShowAd: " + isRequestShowAd);
					}
					if (isRequestShowAd) {
						((Activity) AdDisplay.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestShowAd();
							}
						});
					}
				}
			}

			// Interstitials are held in their own temp field but set the same creation flag as
			// views.
			@Override
			public void onInterstitialAdCreated(InterstitialAd interstitialAd) {
				super.onInterstitialAdCreated(interstitialAd);
				if (!isDestroying) {
					tempInterstitialAd = interstitialAd;
					isTempAdViewCreated = true;

					if (AdDisplay.this.dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "isRequestShowAd: " + isRequestShowAd);
					}
					if (isRequestShowAd) {
						((Activity) AdDisplay.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestShowAd();
							}
						});
					}
				}
			}

			// Clears tempAdView so that requestShowAd, which checks views first, takes the
			// splash-screen branch.
			@Override
			public void onDalvavelSplashScreenCreated(
					DalvavelSplashScreen dalvavelSplashScreen) {
				super.onDalvavelSplashScreenCreated(dalvavelSplashScreen);
				if (!isDestroying) {
					tempAdView = null;
					tempDalvavelSplashScreen = dalvavelSplashScreen;
					isTempAdViewCreated = true;

					if (AdDisplay.this.dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "isRequestShowAd: " + isRequestShowAd);
					}
					if (isRequestShowAd) {
						((Activity) AdDisplay.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestShowAd();
							}
						});
					}
				}
			}

			// After a parse failure a fresh fetch is retried 30 seconds later, on the UI thread;
			// each failure starts its own Timer thread.
			@Override
			public void onDalvavelAdParseError() {
				super.onDalvavelAdParseError();

				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						((Activity) AdDisplay.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								createDalvavelAdAndAdView();
							}
						});
					}
				}, 30 * 1000);
			}

			// Same 30-second retry when the fetch reports that the app is in the background.
			@Override
			public void onDalvavelAdInBackground() {
				super.onDalvavelAdInBackground();

				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						((Activity) AdDisplay.this.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								createDalvavelAdAndAdView();
							}
						});
					}
				}, 30 * 1000);
			}
		};

		// Run on separate thread to don't freeze main thread
		new Thread(runnable).start();
	}

	/**
	 * Waits the delay, shows the current ad according to its type, sends a hit and starts the show
	 * timer, plus the preload timer when the ad will actually be shown.
	 */
	private void startDelayTimer() {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i("Dalvavel", "Start delay timer");
		}

		int delay = 0;
		// Only positive delays are used; zero or negative values show the ad immediately.
		if (dalvavelAd != null && getDelayTime() > 0) {
			delay = getDelayTime();
		}

		// new Handler() binds to the calling thread's looper, which is the main thread on every
		// path that reaches here.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroying) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "Run after delay");
					}

					// The hit is sent on every run of this timer, including replays of the same
					// ad.
					sendHitReportInThread();

					// Nothing is displayed when the show time or the ad's close value is 0, but
					// the show timer below still starts.
					if (dalvavelAd != null && getShowTime() != 0) {
						// The first matching case wins: an ad view, then a splash screen, then an
						// interstitial.
						if (adView != null && dalvavelAd.getClose() != 0) {
							if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_AD_TYPE
									&& (adView instanceof AdView)
									&& dalvavelAd.getPublisherId() != null)
							{
								if (dalvavelAd != null
										&& dalvavelAd.isDebugMode()) {
									Log.i("Dalvavel", "Request admob");
								}
								// A 1 ms fade, unlike the 3-second animation used for the other ad
								// type, makes the Google view appear at once.
								adView.setVisibility(View.VISIBLE);
								Animation animation = new AlphaAnimation(0.0f,
										1.0f);
								animation.setDuration(1);
								adView.startAnimation(animation);

								AdRequest.Builder builder = new AdRequest.Builder();

								// In test mode the emulator and two fixed device identifiers are
								// registered as test devices on the request builder.
								if (dalvavelAdRequest.isAdMobTestMode()) {
									// Add test devices if test mode is
									// enabled.
									builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
									builder.addTestDevice("6EBF40FE67575DF319A749EACE9EB081");
									builder.addTestDevice("4478E2F44F4ADF56516DA9273D968091");
								}

								builder.build();
								// A size is assigned only when the AdView has none; otherwise the
								// existing size is only logged.
								if (((AdView) adView).getAdSize() == null) {
									((AdView) adView)
											.setAdSize(dalvavelAdRequest.getAdSize()
													.getAdmobSize());
								} else {
									if (dalvavelAd != null
											&& dalvavelAd.isDebugMode()) {
										Log.i("View",
												"Admob size "
														+ ((AdView) adView)
																.getAdSize());
									}
								}
								AdView view = (AdView) adView;
								Pinkamena.DianePie();
							} else if (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_AD_TYPE) {
								if (dalvavelAd != null
										&& dalvavelAd.isDebugMode()) {
									Log.i("Dalvavel", "Show dalvavel ad");
								}
								adView.setVisibility(View.VISIBLE);
								setStartAnimation();
							} else {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												createDalvavelAdAndAdView();
											}
										});
							}
						} else if (dalvavelSplashScreen != null
								&& dalvavelAd.getClose() != 0) {
							// Splash screens are shown only while the app is in the foreground; in
							// the background this showing is skipped but the timers continue.
							if (isAppOnForeground(getContext())) {
								if (dalvavelAd != null
										&& dalvavelAd.isDebugMode()) {
									Log.i("Dalvavel",
											"Show Dalvavel Splash Screen");
								}
								DalvavelSplashScreen screen = dalvavelSplashScreen;
								Pinkamena.DianePie();
							} else {
								if (dalvavelAd != null
										&& dalvavelAd.isDebugMode()) {
									Log.i("DalvavelSDK",
											"App in Background. Splash Screen not show.");
								}
							}
						} else if (interstitialAd != null
								&& dalvavelAd.getClose() != 0) {
							// An interstitial is used right away when it has loaded; otherwise a
							// listener waits for onAdLoaded. In the background nothing happens.
							if (isAppOnForeground(getContext())) {
								if (interstitialAd.isLoaded()) {
									InterstitialAd ad = interstitialAd;
									Pinkamena.DianePie();
								} else {
									interstitialAd
											.setAdListener(new AdListener() {
												@Override
												public void onAdLoaded() {
													InterstitialAd ad = interstitialAd;
													Pinkamena.DianePie();
												}
											});
								}
							}
						}
					}
					// The show timer starts on every path, so the cycle continues even when
					// nothing was displayed.
					startShowTimer();

					// The preload is scheduled under the same conditions that allowed the ad to be
					// shown.
					if ((dalvavelAd != null)
							&& (getShowTime() != 0)
							&& dalvavelAd.getClose() != 0) {
						startPreloadNextAdTimer();
					}

				}
			}
		}, delay * 1000);
	}

	/**
	 * Preloads only during the last showing of the current ad: with repeat 2, adShowCounter is 0,
	 * 1 and then 2 across three showings, and only at 2 does repeat <= adShowCounter hold. A
	 * repeat of -1 never preloads.
	 */
	private void startPreloadNextAdTimer() {
		// 15 seconds before the show time ends - or 80% of the show time (if the show time is 15 seconds or less)
		if (dalvavelAd != null && dalvavelAd.getRepeat() != -1
				&& dalvavelAd.getRepeat() <= adShowCounter ) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "Start preload next ad timer");
			}
			
			int preloadNextAdTimeInSec = 0;
			if (dalvavelAd != null) {
				// Show 40 s gives 40 - 15 = 25 s; show 10 s gives -5, so round(10 * 0.80) = 8 s is
				// used.
				preloadNextAdTimeInSec = getShowTime()-PRELOAD_AD_VIEW_TIME_IN_SEC;
				 
				if (preloadNextAdTimeInSec <= 0) {
					preloadNextAdTimeInSec = (int) Math.round((getShowTime()*0.80));
					 
				}
			}
			
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isDestroying) {
						createDalvavelAdAndAdView();
					}
				}
			}, preloadNextAdTimeInSec * 1000);
		}
	}
	
	/**
	 * After the show time, hides the ad if a successor is ready; otherwise it either starts a new
	 * fetch or waits on the standby timer.
	 */
	private void startShowTimer() {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i("Dalvavel", "Start show timer");
		}

		int show = 0;
		if (dalvavelAd != null && getShowTime() > 0) {
			show = getShowTime();
		}

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroying) {
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "Run after show");
					}

					// Same gate as in startDelayTimer; with show time or close equal to 0 this
					// timer ends the cycle, since no further timer is started.
					if ((dalvavelAd != null) && (getShowTime() != 0)
							&& dalvavelAd.getClose() != 0) {
						// A successor counts as ready only as a view or a splash screen; a pending
						// interstitial alone fails this test and falls into the next branch.
						if ((tempAdView != null || tempDalvavelSplashScreen != null) && isTempAdViewCreated) {
							// Google views are hidden with a 1 ms fade and go straight to the
							// interval; other modes go through setHideAnimation, which starts the
							// interval once its animation ends.
							if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_AD_TYPE && adView != null) {
								adView.setVisibility(View.GONE);

								Animation animation = new AlphaAnimation(1.0f, 0.0f);
								animation.setDuration(1);
								adView.startAnimation(animation);

								startIntervalTimer();
							} else {
								setHideAnimation();
							}
						} else if (isTempAdViewCreated) {
							// The creation flag is set but no view or splash is pending, so a new
							// fetch is started with an immediate show.
							isRequestShowAd = true;
							createDalvavelAdAndAdView();
						} else if (!isTempAdViewCreated) {
							// Nothing has arrived yet, so the standby timer takes over.
							startCountTimeInCaseError();
						}
					}
				}
			}
		}, show * 1000);
	}

	/**
	 * After the interval, counts the finished showing; repeat -1 replays the current ad forever, a
	 * counter at or below repeat replays it again, and anything else hands over to requestShowAd.
	 */
	private void startIntervalTimer() {
		int interval = 0;
		if (dalvavelAd != null && getIntervalTime() > 0) {
			interval = getIntervalTime();
		}

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroying) {
					adShowCounter++;
					if (dalvavelAdRequest.isDebugMode()) {
						Log.i("Dalvavel", "Run after interval, adShowCounter = " + adShowCounter );
					}

					// For example, with repeat 1 the first interval makes the counter 1 and
					// replays the ad, and the second makes it 2 and swaps.
					if (dalvavelAd != null && dalvavelAd.getRepeat() == -1) {
						placeAd();
					} else if (dalvavelAd != null
							&& dalvavelAd.getRepeat() >= adShowCounter) {
						placeAd();
					} else {
						if (dalvavelAd != null) {
							// requestShowAd swaps in the prepared ad if one exists, or otherwise
							// flags that the next ad should be shown as soon as it arrives.
							requestShowAd();
						}
					}
				}
			}
		}, interval * 1000);
	}

	/**
	 * Promotes every temp field to its current counterpart and empties the temp fields, destroying
	 * the outgoing Google view first; when only a splash or interstitial was pending, adView
	 * becomes null.
	 */
	private void copyAndClearTempObjects() {
		if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
			Log.i("Dalvavel", "adView class: " + adView);
		}
		if (adView != null) {
			// Removes the view from this layout first; the parent check below covers a view that
			// sits in another parent.
			removeView(adView);

			if ((adView != null) && (adView instanceof AdView)) {
				if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
					Log.i("Dalvavel", "Destroy admob");
				}
				ViewParent viewParent = ((AdView) adView).getParent();
				if (viewParent != null && viewParent instanceof ViewGroup) {
					((ViewGroup) viewParent).removeView(adView);
				}
				((AdView) adView).pause();
				((AdView) adView).destroyDrawingCache();
				((AdView) adView).removeAllViews();
				((AdView) adView).destroy();
			}
			adView = null;
		}

		adView = tempAdView;
		tempAdView = null;

		dalvavelAd = tempDalvavelAd;
		tempDalvavelAd = null;
		
		dalvavelSplashScreen = tempDalvavelSplashScreen;
		tempDalvavelSplashScreen = null;
		
		interstitialAd = tempInterstitialAd;
		tempInterstitialAd = null;
	}

	/**
	 * Shows whatever is pending, checking the view, then the splash screen, then the interstitial.
	 * While the standby timer runs, that timer is cancelled and the current ad is hidden instead,
	 * leaving the swap to a later call.
	 */
	private void requestShowAd() {
		if (dalvavelAdRequest.isDebugMode()) {
			Log.i("Dalvavel", "Request show ad");
		}

		if (tempAdView != null) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "Request normal ad");
			}

			// Remove in case error timer if it doesn't dead
			if (timerForInCaseError != null) {
				timerForInCaseError.cancel();
				timerForInCaseError = null;
				setHideAnimation();
			} else {
				// Clearing both flags makes the next fetched ad wait for a show timer, and
				// resetting the counter restarts the repeat count for the new ad.
				isRequestShowAd = false;
				isTempAdViewCreated = false;
				adShowCounter = 0;

				copyAndClearTempObjects();
				// Must follow the swap because it loads the JavaScript of the ad that has just
				// become current.
				runJavascriptInWebview();

				// Drawer ads follow their own refresh cycle in setupDrawerAd instead of placeAd.
				if (adType.equals("DRAWER")) {
					setupDrawerAd();
				} else {
					if (adView != null) {
						// Splash-type ads are not added as children of this layout.
						if (dalvavelAd != null && dalvavelAd.getAdType() != DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE) {
							addView(adView, relativeLayoutParams);
						}
						placeAd();

						if (dalvavelAd != null
								&& dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_AD_TYPE) {
							// Only native ads get the click handler; Google views handle their own
							// clicks.
							setListener();
						}
					}
				}
			}
		} else if (tempDalvavelSplashScreen != null) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "Request splash screen ad");
			}

			// Remove in case error timer if it doesn't dead
			if (timerForInCaseError != null) {
				timerForInCaseError.cancel();
				timerForInCaseError = null;
				setHideAnimation();
			} else {
				isRequestShowAd = false;
				isTempAdViewCreated = false;
				adShowCounter = 0;

				copyAndClearTempObjects();
				runJavascriptInWebview();

				placeAd();
			}
		} else if (tempInterstitialAd != null) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "Request interstitial ad");
			}

			// Remove in case error timer if it doesn't dead
			if (timerForInCaseError != null) {
				timerForInCaseError.cancel();
				timerForInCaseError = null;
				setHideAnimation();
			} else {
				isRequestShowAd = false;
				isTempAdViewCreated = false;
				adShowCounter = 0;

				copyAndClearTempObjects();
				runJavascriptInWebview();

				placeAd();
			}
		} else {
			// No ad is pending, so the next creation callback will call this method again.
			isRequestShowAd = true;
		}
	}

	/**
	 * Precondition: dalvavelAd is non-null, which startShowTimer checks before calling. A standby
	 * value of -1 disables the wait; for example, 2 minutes gives 2 * 60 * 1000 = 120000 ms.
	 */
	private void startCountTimeInCaseError() {
		if (dalvavelAd.getInCaseErrorStandbyTimeInMin() != -1) {
			if (dalvavelAdRequest.isDebugMode()) {
				Log.i("Dalvavel", "Start count time in case error");
			}

			// With this flag set, an ad that arrives during the wait calls requestShowAd, which
			// finds the timer running and cancels it.
			isRequestShowAd = true;
			timerForInCaseError = new Timer();
			timerForInCaseError
					.schedule(new TimerTask() {
						@Override
						public void run() {

							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (dalvavelAdRequest.isDebugMode()) {
												Log.i("Dalvavel", "Run after in case error timer end");
											}

											// Timer come to end
											isRequestShowAd = true;
											// Clearing the field lets the next requestShowAd take
											// its swap branch instead of the cancel branch.
											timerForInCaseError = null;

											setHideAnimation();
										}
									});

						}
					}, dalvavelAd.getInCaseErrorStandbyTimeInMin() * 60 * 1000);
		}
	}

	/**
	 * Shows a drawer ad, either as the landing page in an embedded WebView (landing mode 2,
	 * without the force override) or as the ad view with the click handler, then schedules
	 * refreshDrawerAd.
	 */
	private void setupDrawerAd() {
		sendHitReportInThread();

		if (dalvavelAd.getLandingHtml() == 2) {
			try {
				if (drawerWebView == null) {
					drawerWebView = new WebView(getContext());
				}

				drawerWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (dalvavelAdRequest.isDebugMode()) {
							Log.i("Page start", "on page start");
						}
						// Links marked target=_blank open in an external app; every other link
						// loads in place, and returning true tells the WebView the load has been
						// handled.
						if (url.contains("target=_blank")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							view.getContext().startActivity(intent);
						} else {
							view.loadUrl(url);
						}
						return true;
					}
				});

				drawerWebView.getSettings().setJavaScriptEnabled(true);
				drawerWebView.loadUrl(dalvavelAd.getLandingUrl());

				// A reused WebView may still be attached from a previous setup, so it is detached
				// before being added again.
				if (drawerWebView.getParent() instanceof ViewGroup) {
					((ViewGroup) drawerWebView.getParent()).removeView(drawerWebView);
				}
				addView(drawerWebView);

				// The first refresh waits one full cycle; for example, interval 30, show 20 and
				// delay 5 give 55 seconds.
				final Handler drawerHandler = new Handler();
				drawerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isDestroying) {
							refreshDrawerAd(dalvavelAd, dalvavelAd.getRepeat());
						}
					}
				}, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Non-page drawer ads are shown as the ad view, and clicks go through setListener.
			addView(adView, relativeLayoutParams);

			setListener();

			final Handler drawerHandler = new Handler();
			drawerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isDestroying) {
						refreshDrawerAd(dalvavelAd, dalvavelAd.getRepeat());
					}
				}
			}, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);
		}
	}

	/**
	 * Installs the click handler on this whole layout; each click reports the click, then opens
	 * the landing page in the mode the ad gives unless forceLandingHtml overrides it.
	 */
	private void setListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendClickReport();	
				
				if (dalvavelAdRequest.isDebugMode()) {
					Log.i("Dalvavel - redirect", dalvavelAd
							.getLandingUrl());
				}

				int landingHtml = dalvavelAd.getLandingHtml();
				
				// Any forced value other than SHOW_DEFAULT replaces the mode sent by the server.
				if (!forceLandingHtml.equals(DalvavelLandingHtml.SHOW_DEFAULT)) {
					landingHtml = forceLandingHtml.getValue();
				}
				
				// Mode 3 opens a splash screen with a navigation bar; mode 1 uses the in-app
				// dialog below; any other value hands the URL to an external app.
				if (landingHtml == 3) {
					DalvavelSplashScreenListener dalvavelSplashScreenListener = new DalvavelSplashScreenListener() {
						
						@Override
						public void onLoadRequestError(
								DalvavelSplashScreen dalvavelSplashScreen,
								DalvavelError dalvavelError) {
							Pinkamena.DianePie();
						}
						
						@Override
						public void onLoadRequestComplete(
								DalvavelSplashScreen dalvavelSplashScreen) {
						}
					};
					
					DalvavelSplashScreenWithNavigationBar dalvavelSplashScreenWithNavigationBar = 
							new DalvavelSplashScreenWithNavigationBar(
									getContext(), dalvavelAd, dalvavelSplashScreenListener, dalvavelAdRequest.isDebugMode());
					Pinkamena.DianePie();
				} else if (landingHtml == 1) {
					try {
						// The dialog is created once without a title bar; its content is rebuilt
						// on every click.
						if (landingHtmlDialog == null) {
							landingHtmlDialog = new Dialog(getContext());
							landingHtmlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						}

						FrameLayout mFrameLayout = new FrameLayout(getContext()); 

						final RelativeLayout mRelativeLayout = new RelativeLayout(getContext());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						LinearLayout.LayoutParams paramsbar = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						paramsbar.gravity = Gravity.CENTER;
						ImageView image = new ImageView(getContext());
						// Ids 101 and 102 let the page listener find and remove the placeholder
						// image with findViewById.
						image.setId(102);
						// The cast requires adView to be a DalvavelAdView, whose preloading bitmap
						// fills the dialog until the page loads.
						image.setImageBitmap(((DalvavelAdView)adView).getPreloadingBitmap());
						image.setLayoutParams(paramsbar);

						Button mButton = new Button(getContext());
						mButton.setBackgroundColor(Color.parseColor("#70000000"));
						mButton.setTextColor(Color.parseColor("#ffffff"));
						mButton.setHeight(50);
						mButton.setWidth(50);
						mButton.setText("X");

						mButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								landingHtmlDialog.cancel();
							}
						});
						// The previous landing page is torn down before a new WebView replaces it.
						if (landingWebView != null) {
							destroyWebView(landingWebView);
						}
						landingWebView = new WebView(getContext());
						landingWebView.setId(101);

						landingWebView.getSettings().setJavaScriptEnabled(true);
						landingWebView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								// For example, the first load sets running to 1 in onPageStarted,
								// and onPageFinished brings it to 0, which removes the
								// placeholder.
								running--;
								if (running == 0) {
									mRelativeLayout.removeView(mRelativeLayout.findViewById(102));
								}

								super.onPageFinished(view, url);
							}


							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								// Ensures a page load counts as at least one pending load even
								// when it did not pass through shouldOverrideUrlLoading.
								running = Math.max(running, 1);
								super.onPageStarted(view, url, favicon);
							}


							@Override
							public boolean shouldOverrideUrlLoading(WebView view,
									String url) {
								// Redirected or clicked links count as an extra pending load
								// before they start.
								running++;

								if (url.contains("target=_blank")) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									view.getContext().startActivity(intent);
								} else {
									view.loadUrl(url);
								}
								return true;
							}

						});
						landingWebView.loadUrl(dalvavelAd.getLandingUrl());

						// Child indices set the stacking: the image at the bottom, the page above
						// it, and the close button on top.
						mRelativeLayout.addView(image, 0); 
						
						if(landingWebView.getParent() != null && (landingWebView.getParent() instanceof ViewGroup)) {
				    		((ViewGroup)landingWebView.getParent()).removeView(landingWebView);
				    	}
						
						mRelativeLayout.addView(landingWebView, 1); 
						mRelativeLayout.addView(mButton, 2, params);		          
						mFrameLayout.addView(mRelativeLayout, params2);

						landingHtmlDialog.setContentView(mFrameLayout);

						landingHtmlDialog.show();
						
						image.setVisibility(VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Default mode: the landing URL is handed to whatever app handles ACTION_VIEW.
					String url = dalvavelAd.getLandingUrl();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					getContext().startActivity(i);
				}
			}
		});
	}

	/**
	 * Brings the current ad in: a splash screen when there is no ad view, otherwise a 3-second
	 * fade or slide; the slide starts twice the view height below, for example 100 px for a 50 px
	 * view.
	 */
	private void setStartAnimation() {
		if (adView == null && dalvavelSplashScreen != null) {
			if (isAppOnForeground(getContext())) {
				DalvavelSplashScreen screen = dalvavelSplashScreen;
				Pinkamena.DianePie();
			}
		} else if (adView != null) {
			if (animationType.equals("defaultAnimation")
					|| animationType.equals("alpha")) {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			} else if (animationType.equals("translate")) {
				Animation animation = new TranslateAnimation(0, 0,
						adView.getHeight() * 2, 0);
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			} else {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			}
		}
	}

	/**
	 * Takes the current ad out and then starts the interval timer: after 500 ms for a splash
	 * screen or interstitial, or after the 3-second exit animation for a view.
	 */
	private void setHideAnimation() {
		if (adView == null && dalvavelSplashScreen != null) {
			dalvavelSplashScreen.close();
			dalvavelSplashScreen = null;

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startIntervalTimer();
				}
			}, 500);

		} else if (adView == null && interstitialAd != null) {
			// Dropping the interstitial reference marks its showing as finished.
			interstitialAd = null;
			
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startIntervalTimer();
				}
			}, 500);
		} else if (adView != null) {
			AnimationListener animationListener = new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
						Log.i("Dalvavel",
								"Animation finished, hiding ad banner.");
					}

					// The view is removed and adView nulled on the main looper after the animation
					// ends, so the next showing sees no old view.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							if (adView != null) {
								adView.setVisibility(View.GONE);
								removeView(adView);
								adView = null;
							}
							startIntervalTimer();
						}
					});
				}
			};

			// Exit animations mirror setStartAnimation: a fade to 0 or a slide down by twice the
			// view height.
			if (animationType.equals("defaultAnimation")
					|| animationType.equals("alpha")) {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setAnimationListener(animationListener); 
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			} else if (animationType.equals("translate")) {
				Animation animation = new TranslateAnimation(0, 0, 0,
						adView.getHeight() * 2);
				animation.setAnimationListener(animationListener);
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			} else {
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setAnimationListener(animationListener);
				animation.setDuration(3000);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				adView.startAnimation(animation);
			}
		}
	}

	/**
	 * Counts down drawer refreshes, one cycle of interval plus show plus delay per step; -1 stops
	 * the countdown, and 0 fetches a new ad. For example, repeats 2 with a 55 s cycle, reached 55
	 * s after setupDrawerAd, calls createAd at 220 s.
	 */
	private void refreshDrawerAd(final DalvavelAd currentAd,
			final int nrOfRepeats) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroying) {
					if (nrOfRepeats == -1) {
						// do nothing
					} else if (nrOfRepeats > 0) {
						refreshDrawerAd(currentAd, nrOfRepeats - 1);
					} else {
						createAd();
					}
				}
			}
		}, (getIntervalTime() + getShowTime() + getDelayTime()) * 1000);
	}

	/**
	 * True only when a running process named like this package has foreground importance; a null
	 * process list counts as background.
	 */
	private boolean isAppOnForeground(Context context) {
		boolean foreground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			final String packageName = context.getPackageName();
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					foreground = true;
					break;
				}
			}
		}

		return foreground;
	}

	/**
	 * Hides the view so that the delay timer, which makes it visible again, controls when it
	 * reappears.
	 */
	private void placeAd() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		startDelayTimer();
	}

	/**
	 * Not validated; takes effect at the next show or hide animation.
	 */
	public void setAnimationType(String animationType) {
		this.animationType = animationType;
	}

	/**
	 * Not validated, unlike the XML attribute; it is read the next time requestShowAd swaps an ad
	 * in.
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * Reads the stored cookie from private preferences, or an empty string when none is saved; it
	 * is sent as the Cookie header on hits and clicks.
	 */
	private String getCookie() {
		SharedPreferences settings = getContext().getSharedPreferences("dalvavelCookie", Context.MODE_PRIVATE);

		String cookie = settings.getString("cookie", "");
		return cookie;
	}

	/**
	 * Loads the ad's JavaScript into a hidden WebView that is created once. When the page
	 * finishes, DalvavelWebViewClient passes the body text back through the HTMLOUT interface into
	 * webViewParams.
	 */
	private void runJavascriptInWebview() {
		if (dalvavelWebView == null) {
			dalvavelWebView = new WebView(getContext());
		}
		
		// The HTMLOUT interface is registered only on API 17 and later, so on older versions
		// webViewParams is not set by this path.
		if (Build.VERSION.SDK_INT >= 17) {
			dalvavelWebView.addJavascriptInterface(new DalvavelJavaScriptInterface(), "HTMLOUT");
		}
		dalvavelWebView.getSettings().setJavaScriptEnabled(true);

		dalvavelWebView.setWebViewClient(new DalvavelWebViewClient());
		
		if (dalvavelAd != null && !isDestroying) {
			dalvavelWebView.loadDataWithBaseURL(null, dalvavelAd
				.getJavascriptSource(), "text/html", "utf-8", null);
		}
	}

	/**
	 * Bridge object exposed to page JavaScript under the name HTMLOUT.
	 */
	private class DalvavelJavaScriptInterface {
		/**
		 * The WebView calls this on a background thread with the page body; text that is not a
		 * JSON object is ignored, and a missing "url" key keeps the earlier value.
		 */
		@JavascriptInterface
		public void processHTML(String html) {
			dalvavelAdRequest.isDebugMode();
			try {
				if (html != "" && html != null) {
					JSONObject jsonObject = new JSONObject(html);
					if (jsonObject.has("url")) {
						webViewParams = jsonObject.getString("url");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Lets the WebView follow navigations itself and, after each page load, injects a call that
	 * sends the body to HTMLOUT.
	 */
	private class DalvavelWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dalvavelAdRequest.isDebugMode();

			// Passes the innerHTML of the first body element, which processHTML expects to be
			// JSON.
			view.loadUrl("javascript:HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML)");
			super.onPageFinished(view, url);
		}
	}

	// Send click on ad
	private void sendClickReport() {
		// Run on separate thread to don't freeze main thread
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Sends a GET to the click URL with "&" and webViewParams appended, for example
				// "c?x=1" and "p=2" become "c?x=1&p=2"; the response is ignored and failures are
				// only printed.
				try {
					if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
						Log.i("DalvavelClick", "Sending click url: " + dalvavelAd.getClick() + "&" + webViewParams);
					}

					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					request.addHeader("Cookie", getCookie());
					
					request.setURI(new URI(dalvavelAd.getClick() + "&" + webViewParams));

					client.execute(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
	
	// Send ad hit
	private void sendHitReportInThread() {
		// Run on separate thread to don't freeze main thread
		Thread thread = new Thread() {
			// Runs on a worker thread so the network call stays off the main thread; it reads
			// dalvavelAd when it runs.
			@Override
			public void run() {
				try {
					// The hit is requested only while the app is in the foreground; the response
					// is not read and failures are only printed.
					if (isAppOnForeground(getContext())) {
						
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet();
						request.addHeader("Cookie", getCookie());
						if (dalvavelAdRequest.isDebugMode()) {
							Log.i("Dalvavel", "Sending cookie");
						}
						request.setURI(new URI(dalvavelAd.getHit()));

						client.execute(request);
						
						if (dalvavelAdRequest.isDebugMode()) {
							Log.i("DalvavelClick",
									"Sending hit: " + dalvavelAd.getHit());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
}
