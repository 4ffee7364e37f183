/*
 * Holds the shared location-service state: references to a GPS manager and a location-data
 * manager, plus two flags recording whether the user turned off GPS data or network-based location
 * data. Callers reach one shared object through getInstance, though the public constructor also
 * lets ServicesManager build separate ones. The flags are only stored here; ServicesManager
 * combines them with the enabled checks to decide what is available.
 */
package com.dranotia.exalocation.managers;

public class ServiceLocationServicesManager {

    private ServiceGpsManager gpsManager;
    private ServiceLocationDataManager locationDataManager;
    private boolean userDisabledGpsData;
    private boolean userDisabledLocationNetworkData;

    private static ServiceLocationServicesManager locationServicesManager;

    /**
     * Takes the two sub-managers from their getInstance calls and starts with neither
     * user-disabled flag set.
     */
    public ServiceLocationServicesManager() {
        gpsManager = ServiceGpsManager.getInstance();
        locationDataManager = ServiceLocationDataManager.getInstance();
        userDisabledGpsData = false;
        userDisabledLocationNetworkData = false;
    }

    public static ServiceLocationServicesManager getInstance() {
        if (locationServicesManager == null) {
            locationServicesManager = new ServiceLocationServicesManager();
        }
        return locationServicesManager;
    }

    /**
     * Swaps in objects built by the constructors instead of getInstance, so the references taken
     * at construction are dropped; the two user-disabled flags keep their values.
     */
    public void clearAllData() {
        gpsManager = new ServiceGpsManager();
        locationDataManager = new ServiceLocationDataManager();
    }

    public ServiceGpsManager getGpsManager() {
        return gpsManager;
    }

    public ServiceLocationDataManager getLocationDataManager() {
        return locationDataManager;
    }

    /**
     * True when either source reports enabled; the user-disabled flags are not consulted here.
     */
    public boolean isLocationServicesEnabled() {
        return gpsManager.isGpsEnabled() || locationDataManager.isLocationDataEnabled();
    }

    public void setUserDisabledGpsData(boolean userDisabledGpsData) {
        this.userDisabledGpsData = userDisabledGpsData;
    }

    public boolean haveUserDisabledGpsData() {
        return userDisabledGpsData;
    }

    public void setUserDisabledLocationNetworkData(boolean userDisabledLocationNetworkData) {
        this.userDisabledLocationNetworkData = userDisabledLocationNetworkData;
    }

    public boolean haveUserDisabledLocationNetworkData() {
        return userDisabledLocationNetworkData;
    }
}
