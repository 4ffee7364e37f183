package com.dranotia.skitracker.utils;

import android.content.Context;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.MapType;

/**
 * The line naming the map a picture or a map screen shows: its map type, and the slopes when they are drawn
 * over it.
 */
public abstract class MapTypeLabels {

    public static String getMapTypeLabel(Context context, MapType mapType, boolean slopes) {
        String label;
        switch (mapType) {
            case TERRAIN:
                label = context.getString(R.string.map_label_terrain);
                break;
            case SATELLITE:
                label = context.getString(R.string.map_label_satellite);
                break;
            case HYBRID:
                label = context.getString(R.string.map_label_hybrid);
                break;
            default:
                label = context.getString(R.string.map_label_normal);
                break;
        }
        return slopes ? label + " + " + context.getString(R.string.map_label_slopes) : label;
    }
}
