/*
 * Stores two independent Wi-Fi flags, enabled and connected, set by outside code and read by
 * ServiceNetworksManager; both start false.
 */
package com.dranotia.exalocation.managers;

public class ServiceWifiManager {

    private boolean wifiEnabled;
    private boolean wifiConnected;

    private static ServiceWifiManager wifiManager;

    /**
     * Created on the first call and reused; ServiceNetworksManager.clearAllData also calls the
     * constructor directly.
     */
    public static ServiceWifiManager getInstance() {
        if (wifiManager == null) {
            wifiManager = new ServiceWifiManager();
        }
        return wifiManager;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }
}
