package com.dranotia.exalocation.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast receiver that also notifies its own listeners.
 * Listens for changes in network state and notifies listeners of one of these states:
 *
 * 1) all network connections are lost (e.g. airplane mode ON)
 * 2) all network connections are disabled or not connected (e.g. wifi enabled but not connected, mobile data disabled)
 * 3) at least one network provider is connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public interface NetworkStateListener {
        void onNetworkLost();
        void onNetworkUnavailable();
        void onNetworkAvailable();
    }
    protected boolean wifiEnabled;
    protected boolean wifiConnected;
    protected boolean mobileAvailable;
    protected boolean mobileConnected;
    private List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    private void notifyListener(NetworkStateListener listener) {
        // addListener stores nulls; they are skipped here.
        if (listener == null) return;
        // Lost is checked first, so it wins when both radios are off.
        if (!mobileAvailable && !wifiEnabled) {
            listener.onNetworkLost();
        } else if (!mobileConnected && !wifiConnected) {
            listener.onNetworkUnavailable();
        } else {
            listener.onNetworkAvailable();
        }
    }
    private void notifyListeners() {
        for (NetworkStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    public void addListener(NetworkStateListener listener) {
        this.listeners.add(listener);
        // A new listener gets the current state at once. Before any broadcast all flags are false,
        // so it gets onNetworkLost.
        notifyListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            // Only network types present in the array update their flags; others keep earlier
            // values.
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    wifiEnabled = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                    wifiConnected = ni.isConnected();
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    NetworkInfo.State state = ni.getState();
                    String reason = ni.getReason();
                    // Mobile counts as available unless it is DISCONNECTED with no reason or
                    // reason "dataDisabled"; DISCONNECTED with any other reason still counts.
                    mobileAvailable = (state != NetworkInfo.State.DISCONNECTED || reason != null && !reason.equals("dataDisabled"));
                    mobileConnected = ni.isConnected();
                }
            }
            notifyListeners();
        }
    }
}
