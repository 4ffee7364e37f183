package app.core;

import com.dranotia.skitracker.R;

/**
 * Picks one of a fixed set of app_icon* drawables, deterministic by seed.
 */
public abstract class IconPicker {

    private static final int[] ICON_RES_IDS = {
            R.drawable.app_icon,
            R.drawable.app_icon2,
            R.drawable.app_icon3,
            R.drawable.app_icon4_snake,
            R.drawable.app_icon5,
            R.drawable.app_icon6_yinyang,
            R.drawable.app_icon7,
            R.drawable.app_icon8,
            R.drawable.app_icon9_chain_circles,
            R.drawable.app_icon_smaller
    };

    /**
     * Returns one of the app_icon* drawable ids deterministically derived from
     * {@code seed}. Same seed → same icon, every call.
     */
    public static int pickIcon(long seed) {
        // floorMod keeps the index non-negative, so seed -1 picks the last icon where % would give
        // -1. Adding or reordering icons changes the icon existing seeds map to.
        long idx = Math.floorMod(seed, (long) ICON_RES_IDS.length);
        return ICON_RES_IDS[(int) idx];
    }
}
