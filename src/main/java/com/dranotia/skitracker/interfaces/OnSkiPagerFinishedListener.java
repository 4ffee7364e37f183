/*
 * Two no-argument callbacks: pager layout finished, and pager needs invalidating.
 */
package com.dranotia.skitracker.interfaces;

public interface OnSkiPagerFinishedListener {
    void onSkiPagerLayoutFinished();
    void onSkiPagerNeedInvalidate();
}
