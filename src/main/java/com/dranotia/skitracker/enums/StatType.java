/*
 * Lists the kinds of statistic: speed, distance, time, altitude and fast ride.
 */
package com.dranotia.skitracker.enums;

public enum StatType {

    SPEED, DISTANCE, TIME, ALTITUDE, FAST_RIDE;
}
