/*
 * Callback passing current, maximum and average speed as floats.
 */
package com.dranotia.skitracker.interfaces;

public interface OnSpeedChangedListener {
    void onSpeedChanged(float curSpeed, float maxSpeed, float avgSpeed);
}
