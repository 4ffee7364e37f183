/*
 * Lazily created, process-wide holder for GPS state shared between components: whether GPS is
 * enabled, the last recorded position and the number of satellites in the fix. Fields are set
 * without validation, and the last location is null until it is set.
 */
package com.dranotia.exalocation.managers;

import com.google.android.gms.maps.model.LatLng;

public class ServiceGpsManager {

    private boolean gpsEnabled;
    private LatLng lastRecordedLocation;
    private int numberOfSatellitesInFix;

    private static ServiceGpsManager gpsManager;

    /**
     * The first call creates the instance.
     */
    public static ServiceGpsManager getInstance() {
        if (gpsManager == null) {
            gpsManager = new ServiceGpsManager();
        }
        return gpsManager;
    }

    public void setGpsEnabled(boolean enabled) {
        gpsEnabled = enabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setNumberOfSatellitesInFix(int numberOfSatellitesInFix) {
        this.numberOfSatellitesInFix = numberOfSatellitesInFix;
    }

    public int getNumberOfSatellitesInFix() {
        return numberOfSatellitesInFix;
    }

    public void setLastRecordedLocation(LatLng lastRecordedLocation) {
        this.lastRecordedLocation = lastRecordedLocation;
    }

    public LatLng getLastRecordedLocation() {
        return lastRecordedLocation;
    }

}
