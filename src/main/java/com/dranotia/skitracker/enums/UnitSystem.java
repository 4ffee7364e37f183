/*
 * Chooses metric or imperial from the stored "units" preference: 0 means METRIC, and any other
 * value means IMPERIAL.
 */
package com.dranotia.skitracker.enums;

import android.content.Context;
import android.preference.PreferenceManager;

public enum UnitSystem {
    METRIC, IMPERIAL;

    public static UnitSystem fromPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0) == 0 ? METRIC : IMPERIAL;
    }
}
