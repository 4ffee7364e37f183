package com.dranotia.skitracker.myskilife.stats;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Notification channels of the app (Android 8 and later).
 */
public abstract class NotificationChannelFactory {

    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
