/*
 * Lists three ride types, each carrying a numeric id equal to its position.
 */
package com.dranotia.skitracker.enums;

public enum SkiType {

    SKI(0),
    SNOWBOARD(1),
    CROSS_COUNTRY(2);
    
    int id;

    SkiType(int id) {
        this.id = id;
    }

    /**
     * Maps an index back to a type; anything outside 0 to 2 falls back to SKI.
     */
    public static SkiType fromIndex(int index) {
        switch (index) {
            case 0:
                return SKI;
            case 1:
                return SNOWBOARD;
            case 2:
                return CROSS_COUNTRY;
            default:
                return SKI;
        }
    }

    public int getId() {
        return id;
    }
}
