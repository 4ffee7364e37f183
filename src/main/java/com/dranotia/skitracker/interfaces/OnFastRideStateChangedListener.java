/*
 * Paired no-argument callbacks for the start and finish of a fast ride.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideStateChangedListener {
    void onFastRideStarted();

    void onFastRideFinished();
}
