/*
 * Callback passing ski and ascent distances plus ski, ascent and rest times.
 */
package com.dranotia.skitracker.interfaces;

public interface OnSkiDistanceAndTimeChangedListener {
    void onSkiDistanceAndTimeChanged(double skiDistance, double ascentDistance, long skiTime, long ascentTime, long restTime);
}
