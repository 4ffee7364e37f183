package settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dranotia.skitracker.utils.SettingsPrefs;

/** Map preferences of the OpenStreetMap screens. */
public class MapSettings {

    /** The ski-slope tiles drawn over the map: the "slopes" map option. */
    public static boolean isTileOverlayEnabled(Context context) {
        return SettingsPrefs.isSlopes(context);
    }

    public static void saveZoomLevel(Context context, float zoomLevel) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("map_initial_zoom", zoomLevel).apply();
    }
}
