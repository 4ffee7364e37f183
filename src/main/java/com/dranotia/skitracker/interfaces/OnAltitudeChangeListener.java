/*
 * Callback carrying the current altitude together with gain and loss as doubles.
 */
package com.dranotia.skitracker.interfaces;

public interface OnAltitudeChangeListener {
    void onAltitudeChanged(double curAltitude, double gain, double loss);
}
