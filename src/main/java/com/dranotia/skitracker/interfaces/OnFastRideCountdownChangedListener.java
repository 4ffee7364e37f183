/*
 * Three callbacks: countdown seconds updates, countdown cancellation, and a fast ride started from
 * the service.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideCountdownChangedListener {
    void onFastRideCountdownChanged(int countdownSeconds);
    void onFastRideCountdownCanceled();
    void onFastRideStartedFromService();

}
