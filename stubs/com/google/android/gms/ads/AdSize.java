/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here):
 * only the members the app calls. It serves a blank ad; see StandInAds for what a test may set.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** Full width (-1), a banner's height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, Math.min(maxHeight, 50));
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
