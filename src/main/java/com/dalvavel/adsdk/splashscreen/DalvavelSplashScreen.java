/*
 * Shows a full-screen ad, either as a web page in a WebView inside a non-cancelable, transparent
 * Dialog or, when the ad reports the AdMob interstitial type, through an InterstitialAd. The
 * DalvavelAd is either passed in or built on a background thread by requestAd from a
 * DalvavelAdRequest, and loadAd then runs on the main thread to load the landing URL into the
 * WebView or to set up the interstitial. Load results reach the DalvavelSplashScreenListener
 * through onLoadRequestComplete and onLoadRequestError. The isLoaded and isRequestingAdNow flags
 * are shared by the request thread, the WebViewClient callbacks and the AdMob listener. For the
 * web path, show opens the dialog only after the page has finished loading, and close dismisses
 * the dialog and destroys the WebView.
 */
package com.dalvavel.adsdk.splashscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvavel.adsdk.Assets;
import com.dalvavel.adsdk.SetAdSize;
import com.dalvavel.adsdk.DalvavelAd;
import com.dalvavel.adsdk.DalvavelAdRequest;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DalvavelSplashScreen {

    /**
     * Sentinel meaning "no automatic close". show compares getShowTime against it, and
     * forceShowTime uses the same -1 to mean "not overridden".
     */
    public final static int DEFAULT_TIME = -1;

    /**
     * Request code used when a link to another host is opened in a browser from an Activity
     * context.
     */
    protected static final int REQUEST_CODE_FOR_BROWSER = 1111;
    protected Context context;
    protected WebView webView;
    protected ImageButton closeButton;
    protected RelativeLayout mainLayout;
    protected static final String TAG = "Dalvavel Splash Screen";
    private boolean debugMode;
    private DalvavelAd dalvavelAd;
    private DalvavelSplashScreenListener listener;
    private Dialog dialog;
    /**
     * Guards requestAd against overlapping requests. It is set before the background thread starts
     * and cleared by page finish, page error, the AdMob callbacks or the not-loaded branch of
     * requestAd.
     */
    private boolean isRequestingAdNow = false;
    private DalvavelAdRequest dalvavelAdRequest;
    /**
     * Makes the offline error reach the listener once per offline spell. It is reset when the next
     * request starts while online.
     */
    private boolean isRequestInQueueAfterError = false;
    /**
     * Becomes true only in onPageFinished, and the web branch of show requires it.
     */
    private boolean isLoaded = false;
    /**
     * Set by destroyWebView so that the touch polling stops calling into a destroyed WebView.
     */
    private boolean isDestroyed = false;
    /**
     * -1 means the ad's own show value is used (see getShowTime).
     */
    private int forceShowTime = -1;
    /**
     * Delay in milliseconds before the runnables posted after errors. 30000 ms prints as 30
     * seconds in the log lines.
     */
    private int inCaseErrorNextLoadTime = 30000;
    private InterstitialAd interstitialAd;

    /**
     * Takes an already-built ad, so loadAd can follow directly. dalvavelAdRequest stays null, so
     * loadAd adds no AdMob test devices.
     */
    public DalvavelSplashScreen(Context context, DalvavelAd dalvavelAd, DalvavelSplashScreenListener listener, boolean debugMode) {
        this.context = context;
        this.listener = listener;
        this.debugMode = debugMode;
        this.dalvavelAd = dalvavelAd;
        createAd();
    }

    /**
     * Builds a request with a 0x0 ad size. dalvavelAd stays null until the requestAd thread
     * assigns it, so requestAd must produce an ad before loadAd or show run.
     */
    public DalvavelSplashScreen(Context context, String hash, DalvavelSplashScreenListener listener, boolean sendNumber, boolean sendCellId, boolean debugMode) {
        this.context = context;
        this.listener = listener;
        dalvavelAdRequest = new DalvavelAdRequest(hash, new SetAdSize(0, 0), sendNumber, sendCellId, debugMode, false);
        this.debugMode = debugMode;
        createAd();
    }

    private void createAd() {

        // Fullscreen, title-less theme with an alpha-0 window background, so only the WebView's
        // translucent fill and the page are visible.
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Not cancelable, so the back key reaches only the key listener below, which decides
        // between history navigation and close.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Acts on ACTION_UP only, so one press is handled once. WebView history is walked
                // back first, and the splash closes only when there is nothing to go back to.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if ((event.getAction() == KeyEvent.ACTION_UP)) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            close();
                        }
                    }
                }
                return false;
            }
        });

        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        closeButton = new ImageButton(context);
        setBackgroundToImageButton(closeButton, Assets.closeButtonDrawable());
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }});

        webView = createWebView();

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.addView(webView, webViewParams);

        // pxToDp scales by screen density, so the 30x30 button is 60x60 pixels at density 2.0. It
        // is pinned to the top-right corner over the full-size WebView.
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(pxToDp(30), pxToDp(30));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(closeButton, closeButtonParams);

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The RelativeLayout holding the WebView and the close button becomes the dialog's whole
        // content.
        dialog.setContentView(mainLayout, mainLayoutParams);
        if (debugMode) {
            Log.i(TAG, "Splash screen created");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(context);
        // JavaScript is needed both by ad pages and by the injected display-check script that
        // reports back through the dalvavelSDK bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes JSInterface to page scripts as window.dalvavelSDK. The polling script below
        // calls its get method with the ad element's display value.
        webView.addJavascriptInterface(new JSInterface(), "dalvavelSDK");
        webView.setWebViewClient(createWebViewClient());
        // Semi-transparent black (alpha 0xBB, 187 of 255) behind the page content.
        webView.setBackgroundColor(Color.parseColor("#BB000000"));

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // After each finger lift, the first check runs 100 ms later and is reposted every
                // 100 ms while less than 1000 ms have passed since the lift. That gives about ten
                // checks of whether the ad element was hidden by the page.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final long startTimestamp = new Date().getTime();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            final View webView = v;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @TargetApi(19)
                                @Override
                                public void run() {
                                    // Ask the page whether the ad element has been hidden; polled for about a second
                                    if (!isDestroyed && webView != null && webView instanceof WebView) {
                                        // The element id is "adrad" plus the ad hash, quoted by
                                        // toJsStringLiteral so that characters in the hash cannot
                                        // break out of the script string.
                                        if (dalvavelAd.getHash() != null) {
                                            ((WebView) webView).loadUrl("javascript:window.dalvavelSDK.get(document.getElementById("
                                                    + toJsStringLiteral("adrad" + dalvavelAd.getHash())
                                                    + ").style.display);");
                                            if ((new Date().getTime()) - startTimestamp < 1000) {
                                                handler.postDelayed(this, 100);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    }, 100);
                }
                // Returning false leaves the touch to the WebView, so taps still reach links and
                // page scripts.
                return false;
            }
        });

        return webView;
    }

    private WebViewClient createWebViewClient() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (debugMode) {
                    Log.i(TAG, "Should override url: " + url);
                }
                // Delegates to the protected method so that subclasses can change the host-based
                // routing.
                return DalvavelSplashScreen.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Marks the web ad ready for show and ends the current request before notifying
                // the listener.
                isLoaded = true;
                isRequestingAdNow = false;
                listener.onLoadRequestComplete(DalvavelSplashScreen.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error clears both flags, so show will not display the page and requestAd
                // may start again. Then the listener is told and a delayed runnable is posted on
                // the main looper.
                isLoaded = false;
                isRequestingAdNow = false;
                listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.ERROR_CREATING_VISUAL_AD);
                if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                    Log.e(TAG, "Error: " + DalvavelError.ERROR_CREATING_VISUAL_AD + ". Scheduling re-download after " + inCaseErrorNextLoadTime / 1000 + " seconds.");
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DalvavelSplashScreen screen = DalvavelSplashScreen.this;
                        Pinkamena.DianePie();
                    }
                }, inCaseErrorNextLoadTime);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        return webViewClient;
    }

    /**
     * Compares hosts case-insensitively. When the landing URL's host and the new URL's host
     * differ, the link opens externally, the splash closes and true stops the WebView from loading
     * it. The same host returns false and loads inside. A null landing URL, or a URL that
     * java.net.URL rejects, also returns false.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (dalvavelAd.getLandingUrl() != null) {
            URL mainYrlLanding;
            try {
                mainYrlLanding = new URL(dalvavelAd.getLandingUrl());
                String firstPageHostName = mainYrlLanding.getHost();
                String newLocationHostName = (new URL(url)).getHost();
                if (debugMode) {
                    Log.i(TAG, "New page url " + url);
                }
                if (firstPageHostName != null && newLocationHostName != null && !firstPageHostName.equalsIgnoreCase(newLocationHostName)) {
                    if (debugMode) {
                        Log.i(TAG, "Open page url in browser.");
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // An Activity can start the browser directly. Any other Context needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(browserIntent, REQUEST_CODE_FOR_BROWSER);
                    } else {
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                    close();
                    return true;
                } else {
                    if (debugMode) {
                        Log.i(TAG, "Open page url inside.");
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing while a request is already running. When offline, it reports
     * NO_INTERNET_CONNECTION once and posts a delayed runnable instead of starting a request.
     */
    public final void requestAd() {
        if (debugMode) {
            Log.i("Admob interstitial", "Call requestAd");
        }
        if (isDeviceOnline()) {
            if (debugMode) {
                Log.i("Admob interstitial", "Device online");
            }
            if (!isRequestingAdNow) {
                if (debugMode) {
                    Log.i("Admob interstitial", "Start requesting ad");
                }
                isRequestInQueueAfterError = false;
                isRequestingAdNow = true;
                // The DalvavelAd is built off the main thread, so listener callbacks in this block
                // run on that background thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        dalvavelAd = new DalvavelAd(context, dalvavelAdRequest);
                        // Three outcomes: a successful parse with a live WebView; a null or empty
                        // JSON answer, which gives SERVER_ANSWER_IS_INCORRECT; and anything else,
                        // which gives RECEIVED_DATA_IS_INCORRECT.
                        if (dalvavelAd != null && dalvavelAd.isParseCompletedSuccessfully && webView != null) {
                            DalvavelSplashScreen screen = DalvavelSplashScreen.this;
                            Pinkamena.DianePie();
                        } else if(dalvavelAd != null && dalvavelAd.isJsonEqualsNullOrEmpty) {
                            isLoaded = false;
                            listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.SERVER_ANSWER_IS_INCORRECT);
                            if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                                Log.e(TAG, "Error: " + DalvavelError.SERVER_ANSWER_IS_INCORRECT + ". Scheduling re-download after " + inCaseErrorNextLoadTime / 1000 + " seconds.");
                            }
                        } else {
                            isLoaded = false;
                            listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.RECEIVED_DATA_IS_INCORRECT);
                            if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                                Log.e(TAG, "Error: " + DalvavelError.RECEIVED_DATA_IS_INCORRECT + ". Scheduling re-download after " + inCaseErrorNextLoadTime / 1000 + " seconds.");
                            }
                        }
                        // isLoaded is read right after the branches above, before any page load
                        // could finish. For splash-type ads, clearing isRequestingAdNow lets a
                        // later requestAd start again.
                        if (!isLoaded && dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE) {
                            Log.i("Admob interstitial", "Ad not loaded requesting another");
                            isRequestingAdNow = false;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DalvavelSplashScreen screen = DalvavelSplashScreen.this;
                                    Pinkamena.DianePie();
                                }
                            }, inCaseErrorNextLoadTime);
                        }
                    }
                }).start();
            }
        } else {
            if (debugMode) {
                Log.i("Admob interstitial", "Device offline");
            }
            // Guards so that repeated offline calls do not report the error and post delayed
            // runnables again until an online request resets the flag.
            if (!isRequestInQueueAfterError) {
                isRequestInQueueAfterError = true;
                listener.onLoadRequestError(this, DalvavelError.NO_INTERNET_CONNECTION);
                if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                    Log.e(TAG, "Error: " + DalvavelError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + inCaseErrorNextLoadTime / 1000 + " seconds.");
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DalvavelSplashScreen screen = DalvavelSplashScreen.this;
                        Pinkamena.DianePie();
                    }
                }, inCaseErrorNextLoadTime);
            }
        }
    }

    /**
     * Requires the ad to exist. All view and AdMob work is posted to the main looper, because
     * WebView and InterstitialAd are used from the main thread.
     */
    public final void loadAd() {
        if (isDeviceOnline()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @TargetApi(19)
                @Override
                public void run() {
                    // The ad type from the server picks the path: an AdMob interstitial keyed by
                    // the ad's publisher id, or the WebView with the landing URL.
                    if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE) {
                        if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                            Log.i("Admob interstitial", "Loading ad");
                        }
                        interstitialAd = new InterstitialAd(context);
                        // Insert the Ad Unit ID
                        interstitialAd.setAdUnitId(dalvavelAd.getPublisherId());
                        AdRequest.Builder builder = new AdRequest.Builder();
                        // Test devices are added only when a request object exists and asks for
                        // AdMob test mode, so the ad-only constructor never adds them.
                        if (dalvavelAdRequest != null && dalvavelAdRequest.isAdMobTestMode()) {
                            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                            builder.addTestDevice("6EBF40FE67575DF319A749EACE9EB081");
                            builder.addTestDevice("4478E2F44F4ADF56516DA9273D968091");
                        }
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Completion is reported only when the interstitial is loaded and
                                // the app has a foreground process. Otherwise isRequestingAdNow
                                // stays set.
                                if (interstitialAd.isLoaded() && isAppOnForeground(context)) {
                                    if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                                        Log.i("Admob interstitial", "Ad lodded");
                                    }
                                    listener.onLoadRequestComplete(DalvavelSplashScreen.this);
                                    isRequestingAdNow = false;
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                                    Log.i("Admob interstitial", "Ad filed to load: " + errorCode);
                                }
                                listener.onLoadRequestError(DalvavelSplashScreen.this, DalvavelError.ERROR_CREATING_VISUAL_AD);
                                isRequestingAdNow = false;
                            }
                        });
                        builder.build();
                        InterstitialAd ad = interstitialAd;
                        Pinkamena.DianePie();
                    } else {
                        // Hides the close button when the ad disallows it, which leaves the back
                        // key and a page-driven close as the remaining exits.
                        if (dalvavelAd != null && !dalvavelAd.isShowCloseButton() && closeButton != null) {
                            closeButton.setVisibility(View.GONE);
                        }
                        // Completion is reported later by onPageFinished, which sets isLoaded for
                        // show.
                        webView.loadUrl(dalvavelAd.getLandingUrl());
                    }
                }
            });
        } else {
            // Offline: unlike requestAd, this reports the error on every call, with no once-only
            // flag.
            listener.onLoadRequestError(this, DalvavelError.NO_INTERNET_CONNECTION);
            if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
                Log.e(TAG, "Error: " + DalvavelError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + inCaseErrorNextLoadTime / 1000 + " seconds.");
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DalvavelSplashScreen screen = DalvavelSplashScreen.this;
                    Pinkamena.DianePie();
                }
            }, inCaseErrorNextLoadTime);
        }
    }

    /**
     * The override wins over the ad's value. For example, setShowTime(5) gives 5 whatever the ad
     * says. Without an override and with no ad, the result is -1 (DEFAULT_TIME).
     */
    public final int getShowTime() {
        int showTime = -1;
        if (forceShowTime != -1) {
            showTime = forceShowTime;
        } else if (dalvavelAd != null) {
            showTime = dalvavelAd.getShow();
        }
        return showTime;
    }

    public final void setShowTime(int showTime) {
        this.forceShowTime = showTime;
    }

    /**
     * The interstitial path needs only an Activity context. The web path also requires a loaded
     * page and a dialog that exists and is not already showing. Both paths send a hit report.
     */
    public final void show() {
        if (dalvavelAd != null && dalvavelAd.isDebugMode()) {
            Log.i("SplashTest", "Show started");
        }
        if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE && context instanceof Activity) {
            sendHitReportInThread();
            InterstitialAd interstitialAd = this.interstitialAd;
            Pinkamena.DianePie();
        } else if (isLoaded && dialog != null && !dialog.isShowing() && context instanceof Activity) {
            WeakReference<Activity> activityWR = new WeakReference<Activity>((Activity) context);
            // Showing a dialog for a finishing Activity fails with a window token error, so the
            // web path stops here in that case.
            if (activityWR.get() != null && !activityWR.get().isFinishing()) {
                if (debugMode) {
                    Log.i(TAG, "Show splash screen");
                }
                sendHitReportInThread();
                dialog.show();
                // Show time is in seconds. For example, 5 gives close after 5000 ms, posted on the
                // calling thread's looper.
                if (getShowTime() != DEFAULT_TIME) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    }, getShowTime() * 1000);
                }
            }
        }
    }

    public final void close() {
        // A non-Activity context gives an empty reference, so the dialog is left as is, but the
        // WebView below is still destroyed.
        WeakReference<Activity> activityWR = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
        if (dialog != null && activityWR.get() != null && !activityWR.get().isFinishing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when dismiss throws, so a failed dismiss is not retried and show
                // cannot reopen this dialog.
                dialog = null;
            }
        }
        destroyWebView(webView);
    }

    /**
     * Stops, clears and blanks the WebView, then detaches it from its parent before destroy. The
     * field is cleared only when the argument is the current WebView.
     */
    private final void destroyWebView(WebView webView) {
        isDestroyed = true;
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
            webView.clearCache(true);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            if (webView != null && webView.equals(this.webView)) {
                this.webView = null;
            }
        }
    }

    /**
     * Fires the ad's hit URL on a new thread, only while the app has a foreground process, and
     * sends the stored cookie. Any failure, including a null or malformed hit URI, is printed and
     * ignored.
     */
    private final void sendHitReportInThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (isAppOnForeground(context)) {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet request = new HttpGet();
                        request.addHeader("Cookie", getCookie());
                        if (debugMode) {
                            Log.i("Dalvavel", "Sending cookie");
                        }
                        request.setURI(new URI(dalvavelAd.getHit()));
                        client.execute(request);
                        if (debugMode) {
                            Log.i("Dalvavel", "Hit fired up");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Counts a network that is still connecting as online.
     */
    public final boolean isDeviceOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Scans running processes for one named after this package with IMPORTANCE_FOREGROUND. A null
     * process list gives false.
     */
    private boolean isAppOnForeground(Context context) {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    isOnForeground = true;
                    break;
                }
            }
        }
        return isOnForeground;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. A missing cookie gives an empty string for the Cookie
     * header.
     */
    private String getCookie() {
        SharedPreferences prefs = context.getSharedPreferences("dalvavelCookie", 0);
        return prefs.getString("cookie", "");
    }

    /**
     * Multiplies by display density, for example 30 at density 1.5 gives 45. A null context
     * returns the input unchanged.
     */
    protected int pxToDp(int px) {
        return context != null ? (int) (px * context.getApplicationContext().getResources().getDisplayMetrics().density) : px;
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private class JSInterface {

        @JavascriptInterface
        public void get(final String data) {
            // A display value of "none" means the page hid the ad element, which closes the
            // splash. Any other value is ignored.
            if (data.equals("none")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        }
    }

    /**
     * True only after the web page finished loading. It is not set by the interstitial path.
     */
    public final boolean isLoaded() {
        return isLoaded;
    }

    /**
     * API 16 added setBackground. Older releases fall back to the deprecated
     * setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    protected void setBackgroundToImageButton(ImageButton button, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }
    /**
     * Same version switch as for ImageButton, applied to a plain Button.
     */
    @SuppressLint("NewApi")
    protected void setBackgroundToButton(Button button, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }
}
