/*
 * Three activity kinds, each with a fixed integer id that toIntValue and fromInt convert to and
 * from.
 */
package com.dranotia.skitracker.enums;

public enum ActivityType {
    SKI(0),
    SNOWBOARD(1),
    CROSS_COUNTRY(2);

    int id;

    ActivityType(int id) {
        this.id = id;
    }

    public int toIntValue() {
        return id;
    }

    public static com.dranotia.skitracker.enums.ActivityType fromInt(int id) {
        switch (id) {
            case 0:
                return SKI;
            case 1:
                return SNOWBOARD;
            case 2:
                return CROSS_COUNTRY;
            default:
                // Unknown ids, such as 5 or -1, fall back to SKI instead of failing.
                return com.dranotia.skitracker.enums.ActivityType.SKI;
        }
    }

}
