/*
 * Pairs a timestamp with a whole-number distance goal in kilometres; both can be replaced through
 * setters after construction, and neither value is checked by this class.
 */
package com.dranotia.skitracker.models;

public class ProfileDayGoalModel {

    private long timestamp;
    private int distanceInKm;

    public ProfileDayGoalModel(long timestamp, int distanceInKm) {
        this.timestamp = timestamp;
        this.distanceInKm = distanceInKm;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDistanceInKm(int distanceInKm) {
        this.distanceInKm = distanceInKm;
    }

    public int getDistanceInKm() {
        return distanceInKm;
    }
}
