/*
 * One point of an elevation chart linked to a map position. It stores altitude, distance traveled,
 * average speed, a LatLng, a timestamp, the rest time of its segment and the time traveled.
 * Altitude, distance and position have setters. Average speed, timestamp, segment rest time and
 * time traveled are fixed by the constructor.
 */
package com.dranotia.skitracker.models;

import com.google.android.gms.maps.model.LatLng;

public class MapElevationChartModel {

    private float altitude;
    private float distanceTraveled;
    private float averageSpeed;
    private LatLng position;

    private long timestamp;
    private long segmentRestTime;
    private long timeTraveled;

    /**
     * Parameter order differs from the field groups in only one way: the three long values follow
     * the position.
     */
    public MapElevationChartModel(
            float altitude,
            float distanceTraveled,
            float averageSpeed,
            LatLng position, long timestamp, long segmentRestTime, long timeTraveled) {
        this.altitude = altitude;
        this.distanceTraveled = distanceTraveled;
        this.averageSpeed = averageSpeed;
        this.position = position;

        this.timestamp = timestamp;
        this.segmentRestTime = segmentRestTime;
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

    /**
     * Read-only: no setter exists, so the constructor value is kept.
     */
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

    /**
     * Timestamp, segment rest time and time traveled have no setters and stay as given to the
     * constructor.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSegmentRestTime() {
        return segmentRestTime;
    }

    public long getTimeTraveled() {
        return timeTraveled;
    }
}
