/*
 * Callbacks fired when GPS or network location is switched off or on.
 */
package com.dranotia.exalocation.interfaces;

public interface OnGpsStateChangedListener {
    void onGpsDisabled();
    void onNetworkLocationDisabled();
    void onGpsEnabled();
    void onNetworkLocationEnabled();
}
