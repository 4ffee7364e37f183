/*
 * Sends a screen_view event to Firebase Analytics carrying the screen name and class; a null
 * context skips the call, and any exception while logging is swallowed.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class ScreenTracker
{
    public static void logScreenView(Context context, String screenName, String screenClass)
    {
        if (context == null) return;
        try {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", screenClass);
            fa.logEvent("screen_view", bundle);
        } catch (Exception e) {
            // no-op
        }
    }
}
