/*
 * Combines Wi-Fi and mobile-network flags into online and network-enabled answers, and records
 * whether the user turned off the internet connection. It reads the two child objects it holds,
 * which come from their getInstance calls at construction and are replaced with new ones by
 * clearAllData.
 */
package com.dranotia.exalocation.managers;

public class ServiceNetworksManager {

    private ServiceWifiManager wifiManager;
    private ServiceMobileNetworksManager mobileNetworksManager;
    private boolean userDisabledInternetConnection;

    private static ServiceNetworksManager networksManager;

    public static ServiceNetworksManager getInstance() {
        if (networksManager == null) {
            networksManager = new ServiceNetworksManager();
        }
        return networksManager;
    }

    public ServiceNetworksManager() {
        wifiManager = ServiceWifiManager.getInstance();
        mobileNetworksManager = ServiceMobileNetworksManager.getInstance();
        userDisabledInternetConnection = false;
    }

    /**
     * New children start with every flag false; the user-disabled internet flag is not reset.
     */
    public void clearAllData() {
        wifiManager = new ServiceWifiManager();
        mobileNetworksManager = new ServiceMobileNetworksManager();
    }

    /**
     * Online means a live connection on either link, whatever the enabled flags say.
     */
    public boolean isOnline() {
        return wifiManager.isWifiConnected() || mobileNetworksManager.areMobileNetworksConnected();
    }

    /**
     * Sets both enabled flags to true and leaves the connection flags alone.
     */
    public void setNetworkEnabled() {
        mobileNetworksManager.setMobileNetworksEnabled(true);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Wi-Fi enabled is enough by itself, while mobile enabled also needs a connection on either
     * link. Example: mobile enabled, Wi-Fi off and nothing connected gives false; connect mobile
     * and it becomes true.
     */
    public boolean isNetworkEnabled() {
        return (mobileNetworksManager.areMobileNetworksEnabled() && isOnline())
                || wifiManager.isWifiEnabled();
    }

    public ServiceWifiManager getWifiManager() {
        return wifiManager;
    }

    public ServiceMobileNetworksManager getMobileNetworksManager() {
        return mobileNetworksManager;
    }

    public void setUserDisabledInternetConnection(boolean userDisabledInternetConnection) {
        this.userDisabledInternetConnection = userDisabledInternetConnection;
    }

    public boolean haveUserDisabledInternetConnection() {
        return userDisabledInternetConnection;
    }
}
