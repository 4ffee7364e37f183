/*
 * Declares the ad operations a screen uses: banner lifecycle, interstitial gating and rewarded
 * ads. A concrete ad network subclass supplies them, and this class keeps only the Context given
 * to its constructor.
 */
package app.ride;

import android.content.Context;
import android.view.ViewGroup;

import listeners.AdListener2;
import listeners.RewardCallback;

//manages ads including the interstitials and banners
public abstract class AdManager {
    protected final Context context;
    public abstract  void pauseBanner();
    public abstract  void destroyBanner();
    public abstract void resumeBanner();
    public abstract void reloadBanner();
    public abstract String getSdkVersion();
    /**
     * Package-private, so only subclasses in this package can call it; the stored context is
     * shared with them.
     */
    AdManager(Context context){
        this.context = context;
    }

    public abstract void loadBanner(ViewGroup bannerContainer, String unit, int height, AdListener2 listener);
    public abstract void resetInterstitialPrefs();
    public abstract boolean canShowAds();
    public abstract boolean showInterstitial(int position, AdMobManager.InterstitialHandler callback);
    public abstract void showRewardedAd(String rewardedAdUnit, String fullId, RewardCallback rewardCallback);
}
