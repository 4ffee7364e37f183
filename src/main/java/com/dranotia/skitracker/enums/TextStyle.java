/*
 * Lists five text styles, each holding a value equal to the index that fromIndex accepts.
 */
package com.dranotia.skitracker.enums;

public enum TextStyle {
    BASIC(0),
    OUTLINE(1),
    OVERLAY(2),
    DARK(3),
    SHADOW(4);

    private int val;

    TextStyle(int val) {
        this.val = val;
    }

    /**
     * Out-of-range indexes, negatives included, fall back to BASIC, so the lookup always returns a
     * style.
     */
    public static TextStyle fromIndex(int index) {
        switch (index) {
            case 1:
                return OUTLINE;
            case 2:
                return OVERLAY;
            case 3:
                return DARK;
            case 4:
                return SHADOW;
            default:
                return BASIC;
        }
    }

    public int getValue() {
        return val;
    }
}
