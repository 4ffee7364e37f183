/*
 * Lists the color themes and maps a stored index to one of them.
 */
package com.dranotia.skitracker.enums;

public enum ColorTheme {
    NORMAL, DARK, GOLD, BLACK;

    public static int getThemeCount() {
        return 3;
    }

    /**
     * Index 1 gives DARK, 2 gives BLACK, and any other index gives NORMAL.
     */
    public static ColorTheme fromIndex(int index) {
        switch (index) {
            case 1:
                return DARK;
            case 2:
                return BLACK;
            default:
                return NORMAL;
        }
    }
}
