/*
 * Gives a top-level view over the location, network and sensor managers: it holds one of each and
 * turns their flags into yes-or-no answers about which data sources can be used. Each availability
 * check requires that the user has not turned a source off and that the source is enabled or
 * present. clearAllData resets the children, swaps in fresh ones and drops the shared instance so
 * the next getInstance call builds a new one.
 */
package com.dranotia.exalocation.managers;

public class ServicesManager {

    private ServiceLocationServicesManager locationServicesManager;
    private ServiceNetworksManager networksManager;
    private ServiceSensorManager sensorManager;

    private static ServicesManager servicesManager;

    public static ServicesManager getInstance() {
        if (servicesManager == null) {
            servicesManager = new ServicesManager();
        }
        return servicesManager;
    }

    /**
     * Starts from each child's shared instance, so state set through those singletons elsewhere is
     * visible here.
     */
    public ServicesManager() {
        locationServicesManager = ServiceLocationServicesManager.getInstance();
        networksManager = ServiceNetworksManager.getInstance();
        sensorManager = ServiceSensorManager.getInstance();
    }

    /**
     * The current children are cleared before being replaced, so code still holding them sees the
     * reset state. The children's own static instances are not reset, so the ServicesManager built
     * by the next getInstance call receives those static instances rather than the objects created
     * here.
     */
    public void clearAllData() {
        locationServicesManager.clearAllData();
        locationServicesManager = new ServiceLocationServicesManager();
        networksManager.clearAllData();
        networksManager = new ServiceNetworksManager();
        sensorManager.clearData();
        sensorManager = new ServiceSensorManager();
        servicesManager = null;
    }

    public ServiceLocationServicesManager getLocationServicesManager() {
        return locationServicesManager;
    }

    public ServiceNetworksManager getNetworksManager() {
        return networksManager;
    }

    public ServiceSensorManager getSensorManager() {
        return sensorManager;
    }

    /**
     * GPS only: false when the user turned GPS data off, otherwise whatever the GPS manager
     * reports.
     */
    public boolean areLocationServicesAvailable() {
        return !locationServicesManager.haveUserDisabledGpsData()
                && locationServicesManager.getGpsManager().isGpsEnabled();
    }

    /**
     * All four must hold. The second test passes when either GPS or location data is enabled, so
     * GPS alone can satisfy it; the last passes with Wi-Fi enabled, or with mobile enabled plus a
     * live connection.
     */
    public boolean areNetworkServicesAvailable() {
        return !locationServicesManager.haveUserDisabledLocationNetworkData()
                && locationServicesManager.isLocationServicesEnabled()
                && !networksManager.haveUserDisabledInternetConnection()
                && networksManager.isNetworkEnabled();
    }

    public boolean areSensorServicesAvailable() {
        return !sensorManager.haveUserDisabled()
                && sensorManager.hasSensor();
    }

    /**
     * A missing sensor counts the same as one the user turned off. Example: GPS data disabled and
     * no sensor gives true; GPS disabled with a sensor the user left on gives false.
     */
    public boolean hasUserDisabledGpsAndSensor() {
        return locationServicesManager.haveUserDisabledGpsData()
                && (!sensorManager.hasSensor() || sensorManager.haveUserDisabled());
    }

    /**
     * Network location counts as off if either its own flag or the internet flag is set. Example:
     * GPS disabled, internet disabled, location-network flag clear and no sensor gives true.
     */
    public boolean hasUsedDisabledAllData() {
        return locationServicesManager.haveUserDisabledGpsData()
                && (locationServicesManager.haveUserDisabledLocationNetworkData()
                        || networksManager.haveUserDisabledInternetConnection())
                && (!sensorManager.hasSensor() || sensorManager.haveUserDisabled());
    }

    /**
     * Short-circuits, so later checks run only when the earlier ones are false.
     */
    public boolean areAnyServicesAvailable() {
        return    areLocationServicesAvailable()
                || areNetworkServicesAvailable()
                || areSensorServicesAvailable();
    }
}
