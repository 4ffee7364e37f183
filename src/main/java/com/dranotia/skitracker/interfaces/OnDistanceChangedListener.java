/*
 * Single-method callback passing a new distance value as a float.
 */
package com.dranotia.skitracker.interfaces;

public interface OnDistanceChangedListener {
    void onDistanceChanged(float distance);
}
