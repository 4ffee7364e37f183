/*
 * Runs Mobile Ads SDK banners, interstitials and rewarded ads for one Activity, with
 * preference-backed rules that decide when an interstitial may be tried. showRewardedAd arms a
 * 10-second timeout and then loads a rewarded ad. On the first request, judged by a stored flag,
 * it loads an interstitial through loadInterstitial instead. Any load or show outcome sets
 * adFinished, which the timeout checks before it reports failure. The wantsToShow and adFinished
 * flags and the single handler are shared by all these callbacks, so each new request cancels any
 * earlier timeout. showInterstitial only decides whether the caller's InterstitialHandler may try
 * to show one; the shared InterstitialAdListener then gets the load, open and close events, which
 * clear interstitialLoading and stamp the timing preferences.
 */
package app.ride;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.config.AppUtils;
import listeners.AdListener2;
import listeners.RewardCallback;

//AdMob implementation of banners, interstitials and rewarded ads
public class AdMobManager extends AdManager {
    private final String logTag = "AdsManager";
    private AdView bannerView;
    /**
     * Blocks overlapping showInterstitial attempts; it is cleared on open, close or load failure,
     * or 500 ms after a skipped timed attempt.
     */
    boolean interstitialLoading = false;
    private final String oneTimeInterstitialKey = "SKI_ONE_TIME_INTERSTITIAL";
    private final String firstInterstitialKey = "SKI_FIRST_INTERSTITIAL";
    private final String interstitialCounterKey = "SKI_INTERSTITIAL_COUNTER";
    private final String lastInterstitialTimeKey = "last_interstitial_time";
    /**
     * Gap required between interstitials once the first one is recorded: 3 × 60 × 1000 = 180000
     * ms.
     */
    private final long interstitialIntervalMs = 3 * 60 * 1000; // 3 minutes
    RewardedAd rewardedAd;
    /**
     * -1 means no rewarded load is pending; a load that fails, or that succeeds while a show is
     * wanted, resets it to -1.
     */
    long lastRewardRequestTime = -1;
    /**
     * Set when a rewarded ad appears; a dismissal within 3000 ms of this time skips the reward.
     */
    long lastRewardShowTime = -1;
    /**
     * Set by showRewardedAd and cleared by the timeout; load callbacks show their ad only while it
     * is true, so an ad that arrives after the timeout is not shown.
     */
    public boolean wantsToShow = false;
    /**
     * Static, so once InitListener sets it, no later manager initializes the SDK again; managers
     * built before it is set still call initialize.
     */
    static boolean initialized = false;
    /**
     * Bound to the looper of the constructing thread; every removeCallbacksAndMessages(null) on it
     * cancels the pending reward timeout.
     */
    Handler handler = new Handler();
    /**
     * True once the current reward request has an outcome; the timeout only reports failure while
     * it is false.
     */
    public boolean adFinished = false;
    Activity activity;
    /**
     * One listener instance serves every interstitial attempt; showInterstitial overwrites its
     * position and callback before each try.
     */
    private PendingInterstitial interstitialCallback = new  InterstitialAdListener(this);

    public AdMobManager(Activity activity) {
        super(activity);
        this.activity = activity;
        initAds();
    }

    final  SharedPreferences getPrefs(){
        return SettingsPrefs.getPreferences(activity);
    }

    /**
     * Runs 10 s after showRewardedAd. If nothing has set adFinished by then, the show is abandoned
     * and failure is reported, so the caller's loading indicator is hidden.
     */
    private void onRewardTimeout(RewardCallback rewardCallback){

        if(!adFinished){
            wantsToShow = false;
            rewardCallback.onFailed();
            rewardCallback.hideLoading();

        }
    }

    /**
     * Implemented by the caller that actually holds the interstitial. tryShow returns whether it
     * started showing with the given listener, and notifyStatus hands the position back when the
     * ad loads or fails to load.
     */
    public interface InterstitialHandler {
        boolean tryShow(AdListener listener);
        void notifyStatus(int position);
    }

    private void clearInterstitialFlag(){
        interstitialLoading = false;
    }
    /**
     * Serves as the fallback for rewarded ads: the RewardCallback is rewarded when the
     * interstitial is dismissed, so watching it counts like a rewarded view. The loaded ad is
     * shown only if wantsToShow is still true.
     */
    public void loadInterstitial(String unit, RewardCallback rewardCallback) {
        final RewardCallback callback = rewardCallback;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,unit, adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                super.onAdLoaded(mInterstitialAd);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        callback.onRewarded();
                        callback.hideLoading();
                        adFinished = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);

                        callback.onFailed();
                        callback.hideLoading();
                        adFinished = true;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        callback.hideLoading();
                        adFinished = true;
                        // Once the ad is on screen the timeout is no longer needed, so every
                        // pending message on the handler is dropped.
                        handler.removeCallbacksAndMessages(null);
                    }

                });
                if(wantsToShow){
                    mInterstitialAd.show(activity);

                }
            }


            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                callback.onFailed();
                callback.hideLoading();
                // Setting adFinished keeps the pending timeout from reporting a second failure.
                adFinished = true;
            }
        });
    }

    public void destroyBanner(){
        if(bannerView!=null){
            bannerView.pause();
            bannerView.destroy();
        }
    }
    @Override
    public String getSdkVersion(){
        String v = "";
        VersionInfo versionInfo = MobileAds.getVersion();
        // Keeps only the major and minor parts; major 22 and minor 6 give "_22.6".
        v = "_" + versionInfo.getMajorVersion()
                + "." + versionInfo.getMinorVersion();
        return v;
    }

    @Override
    public void loadBanner(ViewGroup bannerContainer, String unit, int height, AdListener2 listener) {
         DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The adaptive size API expects dp, so pixels are divided by density; 1080 px at density
        // 2.75 gives 392 dp after truncation.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Each call creates a new AdView and replaces the stored reference, so pause, resume,
        // reload and destroy reach only the latest banner.
        bannerView = new AdView(context);
        // The full screen width in dp is the banner width, and the caller's height is the maximum
        // height.
        bannerView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize(adWidth, height));
        bannerView.setAdUnitId(unit);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        bannerContainer.addView(bannerView, layoutParams);
        bannerView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError.getCode());
                Log.d(logTag, "onAdFailedToLoad: " + loadAdError);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }

    public void pauseBanner(){
        if(bannerView!=null){
            bannerView.pause();
        }
    }

    @Override
    public void showRewardedAd(String rewardedAdUnit, String fullId, RewardCallback rewardCallback) {

        final RewardCallback callback = rewardCallback;

        // Resets per-request state: a show is wanted, there is no outcome yet, and any timeout
        // left from an earlier request is replaced by a fresh 10000 ms one.
        wantsToShow = true;
        adFinished = false;
        handler.removeCallbacksAndMessages(null);
         handler.postDelayed(() -> onRewardTimeout(callback), 10000);
        RewardedLoadCallback loadCallback = new RewardedLoadCallback(this, fullId, rewardCallback);

        rewardCallback.showLoading();
        // While the stored flag is false, the request is served by an interstitial. The flag is
        // set before that load, so every later request uses the rewarded unit.
        if(SettingsPrefs.isInterstitialShowed(activity))
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(activity, rewardedAdUnit, adRequest, loadCallback);
        }
        else
        {
            SettingsPrefs.setInterstitialShowed(activity,true);
            loadInterstitial(fullId,rewardCallback);
        }

            lastRewardRequestTime = System.currentTimeMillis();

    }

    public void reloadBanner(){
        if(bannerView!=null){
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);

        }
    }

    @Override
    public void resetInterstitialPrefs() {
        // Clearing the first-interstitial flag and zeroing the last time sends the next
        // showInterstitial down the first-interstitial path, with no wait.
        getPrefs().edit().putBoolean(firstInterstitialKey, false).putLong(lastInterstitialTimeKey, 0).commit();

    }

    @Override
    public void resumeBanner() {

        if(bannerView!=null){
            bannerView.resume();
        }
    }

    @Override
    public boolean canShowAds() {
        // Ads run only when neither the full version is unlocked nor a license is present.
        return !SettingsPrefs.isFullVersionUnlocked(activity) && !SettingsPrefs.isLicensed(activity);
    }

    /**
     * Returns true only when the caller's tryShow reports that it started an ad. Until the first
     * interstitial is recorded, each call tries at once and stamps the time on success. After
     * that, a call needs 180000 ms since the last stamp and a passing counter check.
     */
    @Override
    public boolean showInterstitial(int position, InterstitialHandler callback) {
        if (canShowAds()) {
            if (interstitialLoading)
                return false;
            // These must be set before tryShow, because the listener's load callbacks report back
            // through them.
            interstitialCallback.position = position;
            interstitialCallback.callback = callback;
            SharedPreferences prefs = getPrefs();
            boolean firstInterstitial = prefs.getBoolean(firstInterstitialKey, false);
            if (!firstInterstitial) {
                // Set before tryShow, so a call that comes in during the attempt returns false.
                interstitialLoading = true;
                if(callback.tryShow(interstitialCallback)){
                    prefs.edit().putLong(lastInterstitialTimeKey, System.currentTimeMillis()).commit();
                    return true;
                }
            } else {
                long lastInterstitialTime = prefs.getLong(lastInterstitialTimeKey, 0);
                // Last stamp 100000, now 250000 gives a gap of 150000, which is under 180000, so
                // false is returned. At now 280000 the gap is 180000 and the attempt proceeds.
                if ((System.currentTimeMillis() - lastInterstitialTime) >= interstitialIntervalMs){
                    interstitialLoading = true;
                    // The counter stored under interstitialCounterKey, with limit 2, decides
                    // whether this eligible call may actually try.
                    if (AppUtils.isCounterReached(activity, interstitialCounterKey, 2)) {
                        if (callback.tryShow(interstitialCallback)) {
                            return true;
                        }
                    }
                    // When the counter blocks the try or tryShow declines, the time is still
                    // stamped, so the next try waits another full interval. The loading flag is
                    // released 500 ms later.
                    prefs.edit().putLong(lastInterstitialTimeKey, System.currentTimeMillis()).commit();
                    new Handler().postDelayed(this::clearInterstitialFlag, 500);
                }
            }
        }
        return false;
    }


    public void initAds() {
        if (!initialized)
            MobileAds.initialize(context, new InitListener(this));
    }


    /**
     * Carries the caller and position from the latest showInterstitial call into the ad callbacks.
     */
    abstract class PendingInterstitial extends  AdListener{
        InterstitialHandler callback;
        int position = -1;
    }
    class   InterstitialAdListener extends PendingInterstitial{
        final AdMobManager manager;

        InterstitialAdListener(AdMobManager manager){
            this.manager = manager;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            manager.interstitialLoading = false;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            manager.interstitialLoading = false;

            // For error code 7865 the caller is not notified. The time is stamped only if the
            // one-time flag shows that an earlier load or failure was already recorded.
            if (error.getCode() == 7865) {
                if (getPrefs().getBoolean(oneTimeInterstitialKey, false)) {
                    getPrefs().edit().putLong(lastInterstitialTimeKey, System.currentTimeMillis()).commit();
                }
            } else {
                if (manager.activity != null && callback != null) {
                    manager.activity.runOnUiThread(InterstitialAdListener.this::notifyFailure);
                }
            }
            // Any load outcome sets both flags, so later showInterstitial calls take the timed
            // path.
            getPrefs().edit().putBoolean(oneTimeInterstitialKey, true).putBoolean(firstInterstitialKey, true).commit();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Stays true from load until the ad opens or closes, so new showInterstitial attempts
            // are refused in between.
            manager.interstitialLoading = true;
            if (getPrefs().getBoolean(oneTimeInterstitialKey, false)) {
                getPrefs().edit().putLong(lastInterstitialTimeKey, System.currentTimeMillis()).commit();
            }
            getPrefs().edit().putBoolean(oneTimeInterstitialKey, true).putBoolean(firstInterstitialKey, true).commit();
            if (callback != null) {
                // The caller learns of the loaded ad after 2000 ms, on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(this::notifyReady, 2000);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            manager.interstitialLoading = false;
        }

        private void notifyFailure(){
            callback.notifyStatus(position);
        }

        private void notifyReady() {
            callback.notifyStatus(position);
        }
    }
     /**
      * Shows the rewarded ad on load only while a show is still wanted, and falls back to the
      * interstitial unit when the load fails.
      */
     class RewardedLoadCallback extends RewardedAdLoadCallback {
         final AdMobManager manager;
         final String interstitialUnitId;
         final RewardCallback callback;

         RewardedLoadCallback(AdMobManager manager, String interId, RewardCallback rewardCallback){
             this.manager = manager;
             this.interstitialUnitId = interId;
             this.callback = rewardCallback;
         }
         /**
          * Passes the earned reward on, hides loading and marks the request finished, so the
          * timeout stays silent.
          */
         private void grantReward(RewardCallback rewardCallback, RewardItem rewardItem) {
             rewardCallback.onRewarded();
             rewardCallback.hideLoading();
             adFinished = true;
         }

         @Override
         public void onAdLoaded(RewardedAd rAd) {
            manager.rewardedAd = rAd;
             Log.d(manager.logTag, "onAdLoaded: ");
             manager.rewardedAd.setFullScreenContentCallback(new RewardedContentCallback(this));
             if(manager.wantsToShow) {
                 manager.lastRewardRequestTime = -1;
                 rAd.show(manager.activity, rewardItem -> grantReward(callback, rewardItem));
             }

             Log.d(manager.logTag, "Ad was loaded.");
         }

         @Override
         public void onAdFailedToLoad(LoadAdError loadAdError) {
             manager.lastRewardRequestTime = -1;

             // Falls back to an interstitial only while the request is still wanted; if starting
             // that load throws, the loading indicator is still hidden.
             if(manager.wantsToShow) {
                 try {
                     manager.loadInterstitial(interstitialUnitId, callback);
                 }
                 catch (Exception e){
                     e.printStackTrace();
                     try{
                         callback.hideLoading();
                     }
                     catch (Exception e1){
                         e1.printStackTrace();
                     }
                 }
             }

         }
         class RewardedContentCallback  extends FullScreenContentCallback{
             final RewardedLoadCallback loadCallback;
             RewardedContentCallback(RewardedLoadCallback loadCallback){
                 this.loadCallback = loadCallback;
             }
             @Override
             public void onAdClicked() {
                 super.onAdClicked();
             }

             @Override
             public void onAdDismissedFullScreenContent() {
                 super.onAdDismissedFullScreenContent();
                 loadCallback.callback.hideLoading();
                 // A dismissal within 3000 ms of appearing only hides loading. For example, shown
                 // at 10000 and dismissed at 12500 gives 2500, which is under 3000.
                 if (System.currentTimeMillis() - loadCallback.manager.lastRewardShowTime < 3000) {
                     return;
                 }

                 if (loadCallback.manager.context == null) {
                     return;
                 }
                 // This onRewarded on dismissal is separate from the one in grantReward.
                 loadCallback.callback.onRewarded();
                 loadCallback.manager.adFinished = true;
             }

             @Override
             public void onAdFailedToShowFullScreenContent(AdError adError) {
                 super.onAdFailedToShowFullScreenContent(adError);
                 if (loadCallback.manager.wantsToShow) {
                     try {
                         loadCallback.manager.loadInterstitial(loadCallback.interstitialUnitId, loadCallback.callback);

                     }
                     catch (Exception e){
                         e.printStackTrace();
                         try{
                             loadCallback.callback.hideLoading();

                         }
                         catch (Exception e1){
                             e1.printStackTrace();
                         }
                     }
                 }
             }


             @Override
             public void onAdImpression() {
                 super.onAdImpression();

             }

             @Override
             public void onAdShowedFullScreenContent() {
                 super.onAdShowedFullScreenContent();
                 // Records the show time for the 3000 ms dismissal check and cancels the timeout.
                 loadCallback.manager.lastRewardShowTime = System.currentTimeMillis();
                 loadCallback.manager.adFinished = true;
                 loadCallback.manager.handler.removeCallbacksAndMessages(null);
             }



         }
     }
    class InitListener implements OnInitializationCompleteListener {
         final AdMobManager manager ;
         InitListener(AdMobManager manager){
             this.manager = manager;
         }

        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            // Only the static flag is set, so later initAds calls on any manager skip
            // initialization.
            initialized = true;
        }
    }
}
