/*
 * Callback passing an HDOP value together with the satellite count.
 */
package com.dranotia.skitracker.interfaces;

public interface OnHdopChangedListener {
    void onHDopChanged(double hdop, int satellitesCount);
}
