/*
 * Single-method callback passing a countdown value in seconds as an int.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideCountdownValueChangedListener {
    void onFastRideCountdownValueChanged(int countdownSeconds);
}
