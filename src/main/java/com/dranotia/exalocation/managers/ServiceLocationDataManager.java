/*
 * Lazily created, process-wide holder of one flag saying whether location data is enabled; the
 * flag starts false, and getInstance returns the same object every time.
 */
package com.dranotia.exalocation.managers;

public class ServiceLocationDataManager {

    private boolean locationDataEnabled;
    private static ServiceLocationDataManager locationDataManager;

    public static ServiceLocationDataManager getInstance() {
        if (locationDataManager == null) {
            locationDataManager = new ServiceLocationDataManager();
        }
        return locationDataManager;
    }

    public void setLocationDataEnabled(boolean enabled) {
        locationDataEnabled = enabled;
    }

    public boolean isLocationDataEnabled() {
        return locationDataEnabled;
    }

}
