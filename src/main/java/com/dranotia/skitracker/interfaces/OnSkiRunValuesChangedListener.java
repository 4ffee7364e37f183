/*
 * Callback passing the current lap with descent and lift counts as ints.
 */
package com.dranotia.skitracker.interfaces;

public interface OnSkiRunValuesChangedListener {
    void onSkiRunValuesChanged(int curLap, int descents, int lifts);
}
