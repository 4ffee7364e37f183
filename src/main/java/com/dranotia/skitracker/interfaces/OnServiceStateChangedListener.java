/*
 * Two no-argument callbacks: GPS enabled manually, and the service destroyed.
 */
package com.dranotia.skitracker.interfaces;

public interface OnServiceStateChangedListener {
    void onGpsManuallyEnabled();
    void onServiceDestroyed();
}
