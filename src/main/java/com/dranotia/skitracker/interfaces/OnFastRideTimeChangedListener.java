/*
 * Single-method callback passing the fast ride time as a long.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideTimeChangedListener {
    void onFastRideTimeChanged(long time);
}
