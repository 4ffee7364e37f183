/*
 * No-argument callback signalling that the my-ski views have been attached.
 */
package com.dranotia.skitracker.interfaces;

public interface OnMySkiViewsAttachedListener {
    void onMySkiViewsAttached();
}
