/*
 * Static helpers over the default SharedPreferences and app.config.AppUtils that store
 * license-related flags and the chosen theme; commit() writes synchronously and its boolean result
 * is ignored.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
    /**
     * 30 days × 24 h × 3600 s × 1000 ms = 2,592,000,000 ms.
     */
    public static final long TIME_FOR_FREE_FULL_VERSION = 2592000000L; // in milliseconds

    public static enum Theme {
        BLACK,
        LIGHT
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private Settings(){

    }

    /**
     * Delegates entirely to AppUtils.isLicensed; nothing is read from preferences here.
     */
    public static boolean isAdBlocked(Context context){
        return app.config.AppUtils.isLicensed(context);
    }

    public static boolean isFullVersion(Context context){
        return app.config.AppUtils.isPremiumActive(context);
    }

    /**
     * Writes the flag in two places: AppUtils and the "free_full_version" preference;
     * isFreeFullVersion reads only the preference copy.
     */
    public static void setFreeFullVersion(Context context, boolean freeFullVersion){
        app.config.AppUtils.setFreeFullVersion(context, freeFullVersion);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("free_full_version", freeFullVersion);
        editor.commit();
    }

    public static boolean isFreeFullVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("free_full_version", false);
    }

    public static void setFullVersion(Context context, boolean fullVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("full_version", fullVersion);
        editor.commit();
    }

    /**
     * Stores BLACK as 0 and LIGHT as 1 under "theme"; a null theme throws NullPointerException at
     * the switch.
     */
    public static void setTheme(Context context, Theme theme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        switch (theme) {
            case BLACK:
                editor.putInt("theme", 0);
                break;
            case LIGHT:
                editor.putInt("theme", 1);
                break;
            default:
                editor.putInt("theme", 0);
        }
        editor.commit();
    }

    /**
     * Any stored value other than 0 or 1, and a missing key, maps to BLACK.
     */
    public static Theme getTheme(Context context) {
        int theme = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        theme = prefs.getInt("theme", 0);
        switch (theme) {
            case 0:
                return Theme.BLACK;
            case 1:
                return Theme.LIGHT;
        }
        return Theme.BLACK;
    }
}
