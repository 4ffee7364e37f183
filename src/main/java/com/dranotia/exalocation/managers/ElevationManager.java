/*
 * Combines the sensor, GPS and network altitudes into an average and keeps track of the lowest and
 * highest averages seen so far. All values are read from and written back to the shared Data
 * object. Readings equal to a "not available" marker are left out of the average. Each new average
 * is reported to the listener, and a new low or high is reported as well.
 */
package com.dranotia.exalocation.managers;

import com.dranotia.exalocation.interfaces.OnAltitudeChangedListener;
import com.dranotia.exalocation.utils.Data;

public class ElevationManager {

    private OnAltitudeChangedListener onAltitudeChangedListener;

    public ElevationManager(OnAltitudeChangedListener onAltitudeChangedListener) {
        this.onAltitudeChangedListener = onAltitudeChangedListener;
    }

    /**
     * Example: sensor 100, GPS 110 and network -9998 give two valid readings, so the average is
     * 210 / 2 = 105. If no reading is valid, the average becomes -9999, which the later checks
     * treat as "no value".
     */
    public void calculateAverageAltitude(Data data) {
        float totalAltitude = 0;
        int altitudesAdded = 0;

        float sensorAltitude = data.getSensorAltitude();
        float gpsAltitude = data.getGpsAltitude();
        float networkAltitude = data.getNetworkAltitude();
        float lowestAltitude = data.getLowestAltitude();
        float highestAltitude = data.getHighestAltitude();
        float averageAltitude;

        // -9999, -9998 and -9997 mark readings that are not available
        if (sensorAltitude != -9999.0f
                && sensorAltitude != -9998.0f
                && sensorAltitude != -9997.0f) {
            altitudesAdded++;
            totalAltitude += sensorAltitude;
        }

        if (gpsAltitude != -9999.0f
                && gpsAltitude != -9998.0f
                && gpsAltitude != -9997.0f) {
            altitudesAdded++;
            totalAltitude += gpsAltitude;
        }

        if (networkAltitude != -9999.0f
                && networkAltitude != -9998.0f
                && networkAltitude != -9997.0f) {
            altitudesAdded++;
            totalAltitude += networkAltitude;
        }

        if (altitudesAdded > 0) {
            averageAltitude = totalAltitude / (1.0f * altitudesAdded);
        } else {
            averageAltitude = -9999.0f;
        }

        data.setAverageAltitude(averageAltitude);

        // A lowest value of -9999 means no average has been recorded yet. The first valid average
        // is therefore stored as both the lowest and the highest value, and both callbacks fire.
        if (averageAltitude != -9999.0f
                && (lowestAltitude == -9999.0f
                || averageAltitude < lowestAltitude)) {
            data.setLowestAltitude(averageAltitude);
            onAltitudeChangedListener.onLowestAltitudeChanged(averageAltitude);
        }

        if (averageAltitude != -9999.0f
                && (highestAltitude == -9999.0f
                || averageAltitude > highestAltitude)) {
            data.setHighestAltitude(averageAltitude);
            onAltitudeChangedListener.onHighestAltitudeChanged(averageAltitude);
        }

        // Fires even when the average is -9999, so listeners have to handle that marker
        // themselves.
        onAltitudeChangedListener.onAverageAltitudeChanged(averageAltitude);
    }

}
