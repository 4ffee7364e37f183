/*
 * Single-method callback passing one test speed value as a float.
 */
package com.dranotia.skitracker.interfaces;

public interface OnTestSpeedChangedListener {
    void onTestSpeedChanged(float speedInKph);
}
