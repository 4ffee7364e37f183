/*
 * Callbacks for altitude values from several sources and for the derived average, lowest and
 * highest altitudes, as produced by ElevationManager.
 */
package com.dranotia.exalocation.interfaces;

public interface OnAltitudeChangedListener {
    void onSensorAltitudeChanged(double altitude, boolean isRelative);
    void onAverageAltitudeChanged(float altitude);
    void onLowestAltitudeChanged(float altitude);
    void onHighestAltitudeChanged(float altitude);
    void onGpsAltitudeChanged(float altitude);
    void onNetworkAltitudeChanged(double altitude);
}
