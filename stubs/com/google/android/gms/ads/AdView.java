/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here):
 * only the members the app calls. It serves a blank ad; see StandInAds for what a test may set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A banner: loading puts a blank view of the banner's size in it. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public AdListener getAdListener() { return adListener; }

    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (adListener == null) {
                return;
            }
            if (StandInAds.loadError != 0) {
                adListener.onAdFailedToLoad(StandInAds.error());
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(new View(getContext()), new LayoutParams(
                    adSize == null || adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density),
                    adSize == null ? LayoutParams.WRAP_CONTENT : (int) (adSize.getHeight() * density)));
            adListener.onAdLoaded();
            if (!paused) {
                adListener.onAdImpression();
            }
        });
    }

    public void pause() { paused = true; }
    public void resume() { paused = false; }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
