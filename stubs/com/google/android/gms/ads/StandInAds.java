/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here):
 * only the members the app calls. It serves a blank ad; see StandInAds for what a test may set.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** What the stand-in answers: a blank ad by default; a test's own call may change it. */
public final class StandInAds {
    /** 0 serves a blank ad; any other value is the error code every load fails with. */
    public static int loadError = 0;
    /** A rewarded ad earns its reward only when a test sets this. */
    public static boolean rewardEarned = false;

    private StandInAds() {
    }

    public static void reset() {
        loadError = 0;
        rewardEarned = false;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Loads and shows of the full-screen ads. */
    public static final class Loader {
        private Loader() {
        }

        public static void load(Runnable onLoaded, AdLoadCallback<?> callback) {
            post(() -> {
                if (loadError != 0) {
                    callback.onAdFailedToLoad(error());
                } else {
                    onLoaded.run();
                }
            });
        }

        public static void show(FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
            post(() -> {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (rewardListener != null && rewardEarned) {
                    rewardListener.onUserEarnedReward(new com.google.android.gms.ads.rewarded.RewardItem() {
                        @Override public int getAmount() { return 1; }
                        @Override public String getType() { return "reward"; }
                    });
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    static LoadAdError error() {
        return new LoadAdError(loadError, "No fill (stand-in)", MobileAds.ERROR_DOMAIN, null, null);
    }
}
