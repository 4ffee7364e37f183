/*
 * Receives broadcasts and maps three fixed action strings onto the matching RateUsListener
 * callback; a null intent or any other action causes no callback.
 */
package com.dranotia.skitracker.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RateUsReceiver extends BroadcastReceiver {
    private final Activity activity;
    private final RateUsListener listener;

    /**
     * The listener may be null, in which case broadcasts are still received but trigger nothing.
     */
    public RateUsReceiver(Activity activity, RateUsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        RateUsListener listener = this.listener;
        // The case labels must match the actions of the broadcasts this receiver is registered
        // for; an action matching none of the three cases falls through without effect.
        switch (action) {
            case "broadcast_rate_us_low_rate_clicked":

                if (listener != null) {
                    listener.onLowRate();
                }
                break;
            case "broadcast_rate_us_cancel_clicked":
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case "broadcast_rate_us_rated_clicked":
                if (listener != null) {
                    listener.onRated();
                }
                break;
        }
    }
}
