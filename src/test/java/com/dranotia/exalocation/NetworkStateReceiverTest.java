package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dranotia.exalocation.receivers.NetworkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> states = new ArrayList<>();

    private void network(boolean wifiOn, boolean wifiConnected, boolean mobileConnected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifiOn);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobileConnected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifiConnected && !mobileConnected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void connectivityChangesReachTheListener() {
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.addListener(new NetworkStateReceiver.NetworkStateListener() {
            @Override public void onNetworkLost() { states.add("lost"); }
            @Override public void onNetworkUnavailable() { states.add("unavailable"); }
            @Override public void onNetworkAvailable() { states.add("available"); }
        });
        states.clear();
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        network(true, true, false);
        network(true, false, false);
        network(false, false, false);
        network(false, false, true);

        assertEquals(List.of("available", "unavailable", "lost", "available"), states);
    }
}
