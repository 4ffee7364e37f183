/*
 * Five item kinds as plain constants, with no extra data attached.
 */
package com.dranotia.skitracker.enums;

public enum MySkiItemType {
    SPEED, DISTANCE, TIME, ALTITUDE, FAST_RIDE;
}
