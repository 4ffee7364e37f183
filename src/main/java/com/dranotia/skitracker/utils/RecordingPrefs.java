package com.dranotia.skitracker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** Preferences of the recording itself. */
public class RecordingPrefs {

    /** Least distance in meters between two recorded points; closer fixes count as standing still. */
    public static int getPointFilter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("point_filter", 5);
    }
}
