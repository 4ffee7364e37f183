/*
 * Single-method callback passing the fast ride distance as a float.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideDistanceChangedListener {
    void onFastRideDistanceChanged(float distance);
}
