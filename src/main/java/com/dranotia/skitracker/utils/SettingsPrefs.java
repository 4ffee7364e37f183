/*
 * Reads and writes app settings as static methods over two SharedPreferences stores. Most keys
 * live in the store from AppUtils.getPreferences, named by a PrefKey constant or a literal string.
 * Theme, battery saver, free full version and the add-to-share options come from the default
 * shared preferences. Some setters use commit, which writes at once and blocks; others use apply,
 * which writes in the background. The map-share sensors are kept as one semicolon-separated list
 * of SensorType values, which positions index modulo its length. The GPS, location and watermark
 * options depend on hasProAccess.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.TextStyle;

import app.config.AppUtils;
import app.subscription.FeatureFlags;

public abstract class SettingsPrefs {

    /**
     * Each constant's toString() is its name, and that name is the stored key. Renaming a constant
     * changes the key, so values saved under the old name are no longer found.
     */
    public enum PrefKey {
        GPS_ALTITUDE,
        LOCATION_ALTITUDE,
        BAROMETER_ALTITUDE,
        BAROMETER_INTERNET,
        LOCATION_INTERNET,
        SPECIAL_OFFER,
        SHOW_VERTICAL,
        VERTICAL_UPGRADE,
        FAST_RIDE_ENABLED,
        MAP_SHARE_SENSOR_POSITION,
        LOCATION_RATIONALE_RESOLVED,
        FREE_TIME,
        SPO_TOTAL_DIST,
        SPO_SESSIONS_COUNT,
        MAP_TYPE,
        MAP_STYLE,
        SLOPES,
        KeepMapNorthUp,
        ShareColor,
        ShareRows,
        ShareTheme,
        ShareText,
        DontShowNotificationPermissionRequest,
        NotificationTimeSettings,
        InterstitialShowed,
        AdReplacementCount,
        LastAddress,
        ShowSessionTerminatedDialog,
        FontSize
    }

    /**
     * Six sensor values joined by ";", used whenever MAP_SHARE_SENSOR_POSITION has never been
     * written. With this default, positions wrap every six.
     */
    private static final String defaultSensorOrder = SensorType.SENSOR_MAX_SPEED.getValue() + ";" +
                                                     SensorType.SENSOR_TOTAL_DISTANCE.getValue() + ";" +
                                                     SensorType.SENSOR_ACTIVITY_TIME.getValue() + ";" +
                                                     SensorType.SENSOR_MAX_ALTITUDE.getValue() + ";" +
                                                     SensorType.SENSOR_VERTICAL_TOTAL.getValue() + ";" +
                                                     SensorType.SENSOR_SKI_TIME.getValue();


    public static boolean isInterstitialShowed(Context context) {
        return getPreferences(context).getBoolean(PrefKey.InterstitialShowed.toString(), false);
    }

    public static boolean isFreeFullVersion(Context context) {
        // Reads the default shared preferences, not getPreferences. setFreeFullVersion writes this
        // same key there.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_full_version", false);
    }

    /**
     * True if AppUtils reports either a purchase or a subscription. The free full-version flag is
     * not checked here.
     */
    public static boolean isFullVersionUnlocked(Context context) {
        return AppUtils.isFullVersionPurchased(context) || AppUtils.isFullVersionSubscribed(context);
    }

    public static boolean isGpsAltitudeEnabled(Context context) {
        return getPreferences(context).getBoolean(PrefKey.GPS_ALTITUDE.toString(), true);
    }

    /**
     * If nothing is stored, the default is true when manufacturer plus brand contains "HONOR"
     * (case-sensitive). A stored value always wins. The key is a literal, not a PrefKey.
     */
    public static boolean isHonorFixEnabled(Context context) {
        String manufacturer = Build.MANUFACTURER + " " + Build.BRAND;
        boolean isHonor = manufacturer.contains("HONOR");
        return getPreferences(context).getBoolean("HonorFixEnabled", isHonor);
    }

    /**
     * Checks the same device test as isHonorFixEnabled, but ignores stored settings. The context
     * is not used.
     */
    public static boolean isHonorAutoStopAvailable(Context context) {
        return (Build.MANUFACTURER + " " + Build.BRAND).contains("HONOR");
    }

    public static boolean isKeepMapNorthUp(Context context) {
        return getPreferences(context).getBoolean(PrefKey.KeepMapNorthUp.toString(), true);
    }

    public static boolean isLocationAltitudeEnabled(Context context) {
        return getPreferences(context).getBoolean(PrefKey.LOCATION_ALTITUDE.toString(), true);
    }

    public static boolean isLocationInternetEnabled(Context context) {
        return getPreferences(context).getBoolean(PrefKey.LOCATION_INTERNET.toString(), true);
    }

    public static boolean isLocationRationaleResolved(Context context) {
        return getPreferences(context).getBoolean(PrefKey.LOCATION_RATIONALE_RESOLVED.toString(), false);
    }

    public static boolean isShareRows(Context context) {
        return getPreferences(context).getBoolean(PrefKey.ShareRows.toString(), false);
    }

    public static boolean isShowSessionTerminatedDialog(Context context) {
        return getPreferences(context).getBoolean(PrefKey.ShowSessionTerminatedDialog.toString(), false);
    }

    public static boolean isShareText(Context context) {
        return getPreferences(context).getBoolean(PrefKey.ShareText.toString(), false);
    }

    public static boolean isSpecialOffer(Context context) {
        return getPreferences(context).getBoolean(PrefKey.SPECIAL_OFFER.toString(), true);
    }

    public static boolean isShowVertical(Context context) {
        return getPreferences(context).getBoolean(PrefKey.SHOW_VERTICAL.toString(), false);
    }

    public static int getVerticalUpgrade(Context context) {
        return getPreferences(context).getInt(PrefKey.VERTICAL_UPGRADE.toString(), 0);
    }

    public static void setAdReplacementCount(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.AdReplacementCount.toString(), value).apply();
    }

    public static void setBarometerAltitude(Context context, boolean value) {
        // commit writes synchronously before returning, whereas apply writes asynchronously.
        // Setters in this class use one or the other.
        getPreferences(context).edit().putBoolean(PrefKey.BAROMETER_ALTITUDE.toString(), value).commit();
    }

    public static void setBarometerInternet(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.BAROMETER_INTERNET.toString(), value).commit();
    }

    public static void setFastRideEnabled(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.FAST_RIDE_ENABLED.toString(), value).commit();
    }
    public static void setInterstitialShowed(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.InterstitialShowed.toString(), value).apply();
    }

    public static void setFontSize(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.FontSize.toString(), value).apply();
    }

    /**
     * Records the flag in two places: through AppUtils, and in the default preferences that
     * isFreeFullVersion reads.
     */
    public static void setFreeFullVersion(Context context, boolean z) {
        AppUtils.setFreeFullVersion(context, z);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("free_full_version", z);
        editor.commit();
    }

    public static void setFreeTime(Context context, long nextTimeHours) {
        getPreferences(context).edit().putLong(PrefKey.FREE_TIME.toString(), nextTimeHours).apply();
    }

    public static void setGpsAltitude(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.GPS_ALTITUDE.toString(), value).commit();
    }

    public static void setHonorFixEnabled(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("HonorFixEnabled", value).commit();
    }

    public static void setKeepMapNorthUp(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.KeepMapNorthUp.toString(), value).apply();
    }

    public static boolean isHiddenSettingsEnabled(Context context) {
        return getPreferences(context).getBoolean("HiddenSettingsEnabled", false);
    }

    public static void setLastAddress(Context context, String address) {
        getPreferences(context).edit().putString(PrefKey.LastAddress.toString(), address).apply();
    }

    /**
     * Pro access is granted by a purchase, a subscription or the FeatureFlags check. It gates the
     * optional share extras below.
     */
    public static boolean hasProAccess(Context context) {
        return isFullVersionUnlocked(context) || FeatureFlags.isProUnlocked(context);
    }

    public static void setLocationAltitude(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.LOCATION_ALTITUDE.toString(), value).commit();
    }

    public static void enableHiddenSettings(Context context) {
        getPreferences(context).edit().putBoolean("HiddenSettingsEnabled", true).commit();
    }

    public static void setLocationInternet(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.LOCATION_INTERNET.toString(), value).commit();
    }

    public static int getAdReplacementCount(Context context) {
        return getPreferences(context).getInt(PrefKey.AdReplacementCount.toString(), 0);
    }

    public static void setLocationRationaleResolved(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.LOCATION_RATIONALE_RESOLVED.toString(), value).commit();
    }

    /**
     * Returns 300,000 ms (5 minutes) unless battery_saver is on. When it is on, mode 1 gives -1,
     * mode 2 gives 0, and any other mode gives 300,000 again. Callers are left to read the -1 and
     * 0 values.
     */
    public static long getBatterySaverInterval(Context context) {
        long interval = 5 * 60 * 1000;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = sharedPrefs.getBoolean("battery_saver", false);
        if (enabled) {
            int mode = sharedPrefs.getInt("battery_saver_mode", 0);
            switch (mode) {
                case 1:
                    interval = -1;
                    break;
                case 2:
                    interval = 0;
                    break;
                default:
                    interval = 5 * 60 * 1000;
                    break;
            }
        }
        return interval;
    }

    /**
     * Reads the current order or the default, replaces one slot, and writes the whole list back
     * with commit. Other slots are left as they were.
     */
    public static void setSharedSensorAt(Context context, int position, SensorType sensor) {
        SharedPreferences preferences = getPreferences(context);
        PrefKey key = PrefKey.MAP_SHARE_SENSOR_POSITION;
        String[] textSensors = preferences.getString(key.toString(), defaultSensorOrder).split(";");
        // The slot is position modulo list length, so position 7 in a six-entry list sets slot 1.
        // A negative position keeps its sign under % and is out of range.
        textSensors[position % textSensors.length] = "" + sensor.getValue();
        getPreferences(context).edit().putString(key.toString(), TextUtils.join(";", textSensors)).commit();
    }

    /**
     * Parses each entry of the stored or default order and returns the sensors in slot order as a
     * raw List. A non-numeric entry, including an empty stored string, makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static List getMapShareSensors(Context context) {
        String order = getPreferences(context).getString(PrefKey.MAP_SHARE_SENSOR_POSITION.toString(), defaultSensorOrder);

        String[] textSensors = order.split(";");
        List sensors = new ArrayList();
        for (String textSensor : textSensors) {
            SensorType sensor = SensorType.fromIndex(Integer.parseInt(textSensor));
            sensors.add(sensor);
        }

        return sensors;
    }

    public static void setNotificationTimeSettings(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.NotificationTimeSettings.toString(), value).apply();
    }

    /**
     * Uses the same modulo indexing as setSharedSensorAt, so reads and writes hit the same slot
     * for any position.
     */
    public static SensorType getSharedSensorAt(Context context, int position) {
        String order = getPreferences(context).getString(PrefKey.MAP_SHARE_SENSOR_POSITION.toString(), defaultSensorOrder);

        String[] textSensors = order.split(";");

        String textSensor = textSensors[position % textSensors.length];
        return SensorType.fromIndex(Integer.parseInt(textSensor));
    }

    public static void setSpoTotalDist(Context context, float dist) {
        getPreferences(context).edit().putFloat(PrefKey.SPO_TOTAL_DIST.toString(), dist).apply();
    }

    public static int getMapStyle(Context context) {
        return getPreferences(context).getInt(PrefKey.MAP_STYLE.toString(), 0);
    }

    public static void setSpoSessionsCount(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.SPO_SESSIONS_COUNT.toString(), value).apply();
    }

    public static int getMapType(Context context) {
        return getPreferences(context).getInt(PrefKey.MAP_TYPE.toString(), 0);
    }

    public static void setShowSessionTerminatedDialog(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.ShowSessionTerminatedDialog.toString(), value).apply();
    }

    public static float getMapZoom(Context context) {
        return getPreferences(context).getFloat("map_zoom", 4.0F);
    }

    public static void setShareColor(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.ShareColor.toString(), value).apply();
    }

    public static int getNotificationTimeSettings(Context context) {
        return getPreferences(context).getInt(PrefKey.NotificationTimeSettings.toString(), 0);
    }

    public static void setShareText(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.ShareText.toString(), value).apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return AppUtils.getPreferences(context);
    }

    public static void setShareTheme(Context context, TextStyle textStyle) {
        getPreferences(context).edit().putInt(PrefKey.ShareTheme.toString(), textStyle.getValue()).apply();
    }

    public static float getSpoTotalDist(Context context) {
        // -1 is returned only when nothing has been stored, which sets "never saved" apart from a
        // stored 0. The session count and free time below use -1 the same way.
        return getPreferences(context).getFloat(PrefKey.SPO_TOTAL_DIST.toString(), -1);
    }

    public static void setSpecialOffer(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.SPECIAL_OFFER.toString(), value).commit();
    }

    public static int getSpoSessionsCount(Context context) {
        return getPreferences(context).getInt(PrefKey.SPO_SESSIONS_COUNT.toString(), -1);
    }

    public static void setSlopes(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.SLOPES.toString(), value).apply();
    }

    /**
     * A stored ShareColor wins. Otherwise the default depends on the app theme: GOLD gives the
     * sky_blue colour resource, and any other theme gives blue.
     */
    public static int getShareColor(Context context) {
        return getPreferences(context).getInt(PrefKey.ShareColor.toString(), (ColorTheme.fromIndex(
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("theme", 0))
                  == ColorTheme.GOLD) ? context.getResources().getColor(R.color.sky_blue) : context.getResources().getColor(R.color.blue));
    }

    public static void setShowVertical(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.SHOW_VERTICAL.toString(), value).commit();
    }

    public static TextStyle getShareTheme(Context context) {
        return TextStyle.fromIndex(getPreferences(context).getInt(PrefKey.ShareTheme.toString(), TextStyle.BASIC.getValue()));
    }

    public static void setVerticalUpgrade(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.VERTICAL_UPGRADE.toString(), value).commit();
    }

    public static boolean isSlopes(Context context) {
        return getPreferences(context).getBoolean(PrefKey.SLOPES.toString(), false);
    }

    public static boolean isAddGpsCoordinates(Context context) {
        // Without pro access this returns false whatever is stored. With it, the stored choice is
        // returned, defaulting to true. isAddLocation works the same way.
        if(hasProAccess(context)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_gps_coordinates", true);
        }
        return false;
    }

    public static boolean isAutoTimeEnabled(Context context) {
        // Reads the system-wide automatic time setting rather than an app preference. A missing
        // value counts as 0, so it reports false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static boolean isAddLocation(Context context) {
        if(hasProAccess(context)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_location", true);
        }
        return false;
    }

    public static boolean isLicensed(Context context) {
        return AppUtils.isLicensed(context);
    }

    // Without pro access the watermark is always added
    public static boolean isAddWatermark(Context context) {
        if(hasProAccess(context)) {
            // With pro access the watermark is off unless the user has turned add_watermark on.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_watermark", false);
        }
        return true;
    }

    public static boolean isBarometerAltitude(Context context) {
        return getPreferences(context).getBoolean(PrefKey.BAROMETER_ALTITUDE.toString(), true);
    }

    public static boolean isBarometerInternet(Context context) {
        return getPreferences(context).getBoolean(PrefKey.BAROMETER_INTERNET.toString(), true);
    }

    public static boolean isFastRideEnabled(Context context) {
        return getPreferences(context).getBoolean(PrefKey.FAST_RIDE_ENABLED.toString(), true);
    }

    /**
     * Maps the stored theme index to a style: BLACK to AppTheme_Black, GOLD to AppTheme_Gold, and
     * anything else to AppTheme.
     */
    public static int getThemeResId(Context context) {
        int themeResId = R.style.AppTheme;
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
        ColorTheme theme = ColorTheme.fromIndex(index);
        if (theme == ColorTheme.BLACK) {
            themeResId = R.style.AppTheme_Black;
        } else if (theme == ColorTheme.GOLD) {
            themeResId = R.style.AppTheme_Gold;
        }
        return themeResId;
    }

    public static void setMapStyle(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.MAP_STYLE.toString(), value).apply();
    }

    public static int getFontSize(Context context) {
        return getPreferences(context).getInt(PrefKey.FontSize.toString(), 0);
    }

    public static void setMapType(Context context, int value) {
        getPreferences(context).edit().putInt(PrefKey.MAP_TYPE.toString(), value).apply();
    }

    public static long getFreeTime(Context context) {
        return getPreferences(context).getLong(PrefKey.FREE_TIME.toString(), -1);
    }

    public static void setMapZoom(Context context, float value) {
        getPreferences(context).edit().putFloat("map_zoom", value).apply();
    }

    public static String getLastAddress(Context context) {
        // When no address has been saved, returns the localized no_address string instead of null.
        return getPreferences(context).getString(PrefKey.LastAddress.toString(), context.getString(R.string.no_address));
    }

    public static void setShareRows(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(PrefKey.ShareRows.toString(), value).apply();
    }
}
