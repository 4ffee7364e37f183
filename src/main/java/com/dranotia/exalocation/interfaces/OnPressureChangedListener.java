/*
 * Callback that receives a new pressure reading.
 */
package com.dranotia.exalocation.interfaces;

public interface OnPressureChangedListener {
    void onPressureChanged(double pressure);
}
