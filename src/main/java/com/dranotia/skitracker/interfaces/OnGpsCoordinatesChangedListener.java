/*
 * Callback passing a latitude and longitude pair as doubles.
 */
package com.dranotia.skitracker.interfaces;

public interface OnGpsCoordinatesChangedListener {
    void onGpsCoordinatesChanged(double latitude, double longitude);
}
