package com.dranotia.skitracker.services;

import android.content.Context;

import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wearstubs.LocalChannelClient;
import wearstubs.LocalDataClient;

/** Hands out the local Data Layer stand-ins (stubs/wearstubs) where Play services' clients can't run. */
@Implements(Wearable.class)
public class ShadowWearable {

    @Implementation
    public static DataClient getDataClient(Context context) {
        return new LocalDataClient(context);
    }

    @Implementation
    public static ChannelClient getChannelClient(Context context) {
        return new LocalChannelClient(context);
    }
}
