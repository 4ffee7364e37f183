/*
 * Single-method callback passing a GPS altitude reading as a double.
 */
package com.dranotia.skitracker.interfaces;

public interface OnGpsAltitudeChangedListener {
    void onGpsAltitudeChanged(double altitude);
}
