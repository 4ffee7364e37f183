/*
 * Four map display modes as plain constants, with no data or methods.
 */
package com.dranotia.skitracker.enums;

public enum MapTypes {
    TERRAIN, NORMAL, SATELLITE, HYBRID;
}
