/*
 * Single-method callback passing a time value as a long.
 */
package com.dranotia.skitracker.interfaces;

public interface OnTimeChangedListener {
    void onTimeChanged(long time);
}
