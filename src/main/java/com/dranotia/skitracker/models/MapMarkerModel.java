/*
 * A map marker: a fixed LatLng location and timestamp, with an altitude as a double that can be
 * changed afterwards.
 */
package com.dranotia.skitracker.models;

import com.google.android.gms.maps.model.LatLng;

public class MapMarkerModel {

    private LatLng location;
    private long timestamp;
    private double altitude;

    public MapMarkerModel(LatLng location, long timestamp, double altitude) {
        this.location = location;
        this.timestamp = timestamp;
        this.altitude = altitude;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Only altitude is mutable. Location and timestamp have no setters.
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
