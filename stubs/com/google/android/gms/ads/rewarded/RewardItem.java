/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here):
 * only the members the app calls. It serves a blank ad; see StandInAds for what a test may set.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
    String getType();
}
