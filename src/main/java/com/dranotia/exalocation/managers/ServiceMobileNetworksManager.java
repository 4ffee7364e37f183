/*
 * Stores two independent flags for mobile networks, enabled and connected, which outside code sets
 * and ServiceNetworksManager reads to decide whether the device is online or networking is
 * enabled; both start false, and nothing here ties one to the other.
 */
package com.dranotia.exalocation.managers;

public class ServiceMobileNetworksManager {

    private boolean mobileNetworksEnabled;
    private boolean mobileNetworksConnected;

    private static ServiceMobileNetworksManager mobileNetworksManager;

    /**
     * Created on the first call and reused afterwards; ServiceNetworksManager.clearAllData also
     * calls the default constructor directly.
     */
    public static ServiceMobileNetworksManager getInstance() {
        if (mobileNetworksManager == null) {
            mobileNetworksManager = new ServiceMobileNetworksManager();
        }
        return mobileNetworksManager;
    }

    public void setMobileNetworksEnabled(boolean mobileNetworksEnabled) {
        this.mobileNetworksEnabled = mobileNetworksEnabled;
    }

    public boolean areMobileNetworksEnabled() {
        return mobileNetworksEnabled;
    }

    public void setMobileNetworksConnected(boolean mobileNetworksConnected) {
        this.mobileNetworksConnected = mobileNetworksConnected;
    }

    public boolean areMobileNetworksConnected() {
        return mobileNetworksConnected;
    }
}
