package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import listeners.AdListener2;
import app.ride.AdManager;
import app.ride.AdMobManager;
import com.dranotia.skitracker.R;

/**
 * Loads and disposes a single banner ad in a container view, sharing the
 * load/pause/resume/dispose pattern between screens.
 *
 * Usage: assign the result of {@link #attach}, call {@link #pause}/{@link #resume}
 * in the matching lifecycle methods, and {@link #release} when done.
 */
public class AdBannerHolder {

    private AdManager ad;
    private final ViewGroup container;

    private AdBannerHolder(ViewGroup container) {
        this.container = container;
    }

    /**
     * Hides the container and loads a banner into it if ads can be shown.
     * Always returns a non-null holder, so callers don't need to handle the
     * "ads unavailable" case separately.
     */
    public static AdBannerHolder attach(Activity activity, ViewGroup container) {
        AdBannerHolder holder = new AdBannerHolder(container);
        // Hidden up front so the container stays gone when ads can't be shown.
        container.setVisibility(View.GONE);
        AdManager manager = new AdMobManager(activity);
        if (manager.canShowAds()) {
            // ad is set only when ads can be shown, so pause, resume and release do nothing to a
            // banner otherwise.
            holder.ad = manager;
            container.setVisibility(View.VISIBLE);
            manager.loadBanner(container, activity.getString(R.string.admob_banner_unit_id), 90, new AdListener2() {
                @Override public void onAdLoaded() { }
                @Override public void onAdFailedToLoad(int error) { }
            });
        }
        return holder;
    }

    /** Destroys the banner and clears the container. Safe to call more than once. */
    public void release() {
        if (ad != null) {
            ad.destroyBanner();
            ad = null;
        }
        // Runs even when no banner was loaded, so release always leaves the container empty and
        // hidden.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public void pause() {
        if (ad != null) {
            ad.pauseBanner();
        }
    }

    public void resume() {
        if (ad == null) return;
        // Ad availability is checked again on every resume. Releasing nulls ad, so later resume
        // calls return early.
        if (ad.canShowAds()) {
            ad.resumeBanner();
        } else {
            // Ads can no longer be shown.
            release();
        }
    }
}
