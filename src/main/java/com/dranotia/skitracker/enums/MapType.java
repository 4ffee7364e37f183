/*
 * Lists four map display types: terrain, normal, satellite and hybrid.
 */
package com.dranotia.skitracker.enums;

public enum MapType {

    TERRAIN, NORMAL, SATELLITE, HYBRID;
}
