/*
 * Callback passing fast ride maximum and average speeds as two floats.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideSpeedChangedListener {
    void onFastRideSpeedChanged(float maxSpeed, float avgSpeed);
}
