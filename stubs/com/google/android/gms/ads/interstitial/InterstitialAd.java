/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here):
 * only the members the app calls. It serves a blank ad; see StandInAds for what a test may set.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAds;

/** A blank full-screen ad: showing it opens it and the user closes it at once. */
public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        StandInAds.Loader.load(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)), loadCallback);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        StandInAds.Loader.show(callback, null);
    }
}
