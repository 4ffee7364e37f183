/*
 * Broadcast receiver that starts SkiService whenever it receives any broadcast, whatever the
 * intent's action or extras.
 */
package com.dranotia.skitracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranotia.skitracker.services.SkiService;

public class ServiceRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // startService is called on every broadcast, so if the service is already running the
        // existing instance receives another start request.
        context.startService(new Intent(context, SkiService.class));
    }

}
