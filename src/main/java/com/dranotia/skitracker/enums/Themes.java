/*
 * Two themes, and fromInt maps 1 to DARK and every other integer, including 0, to NORMAL.
 */
package com.dranotia.skitracker.enums;

public enum Themes {
    NORMAL, DARK;

    public static com.dranotia.skitracker.enums.Themes fromInt(int intTheme) {
        if (intTheme == 1) {
            return DARK;
        } else {
            return NORMAL;
        }
    }
}
