/*
 * Holds one chart point as a mutable value object: altitude, distance traveled and position can be
 * replaced later through setters, while average speed, timestamp and time traveled are fixed once
 * the constructor has run.
 */
package com.dranotia.exalocation.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * Contains altitude, average speed, distance traveled, coordinates, timestamp, time traveled. Used for displaying elevation chart.
 */

public class MapElevationChartModel {

    private float altitude;
    private float averageSpeed;
    private float distanceTraveled;
    private LatLng position;
    private long timestamp;
    private long timeTraveled;


    /**
     * Parameter order differs from field order, with distanceTraveled second and averageSpeed
     * third; both are float, so swapping them at a call site still compiles, and the same holds
     * for the two trailing long values.
     */
    public MapElevationChartModel(float altitude, float distanceTraveled, float averageSpeed, LatLng position, long timestamp, long timeTraveled) {
        this.altitude = altitude;
        this.distanceTraveled = distanceTraveled;
        this.averageSpeed = averageSpeed;
        this.position = position;
        this.timestamp = timestamp;
        this.timeTraveled = timeTraveled;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setDistanceTraveled(float distanceTraveled) {
        this.distanceTraveled = distanceTraveled;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getDistanceTraveled() {
        return distanceTraveled;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTimeTraveled() {
        return timeTraveled;
    }

}
