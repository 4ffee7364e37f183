/*
 * Callbacks for new location fixes, either as a platform Location or as parsed NMEA data, plus
 * notices that the NMEA signal became good or weak.
 */
package com.dranotia.exalocation.interfaces;

import android.location.Location;

import com.dranotia.exalocation.models.NmeaModel;

public interface OnGpsLocationChangedListener {
    void onGpsLocationChanged(Location location);

    void onNmeaLocationChanged(NmeaModel nmeaData);

    void onNmeaGoodSignal();

    void onNmeaWeakSignal();
}
