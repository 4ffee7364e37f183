/*
 * Card state for one fast ride: elapsed time, distance, top and average speed, plus countdown and
 * started flags. All values start at zero or false and are changed only through the setters. This
 * class never derives one field from another, so the caller must keep speed, time and distance
 * consistent.
 */
package com.dranotia.skitracker.models;

import com.dranotia.skitracker.enums.MySkiItemType;

public class CardFastRideModel extends CardBaseModel {

    private long time = 0;
    private float distance = 0.0f;
    private float maxSpeed = 0.0f;
    private float averageSpeed = 0.0f;

    /**
     * The countdown flag and its seconds are independent fields. Setting the seconds does not turn
     * the countdown on, and turning it off does not reset the seconds.
     */
    private boolean isCountdown = false;
    private int countdownSeconds = 0;
    /**
     * Left at Java's default, so it is false until setStarted(true).
     */
    private boolean isStarted;

    public CardFastRideModel(int cardId, MySkiItemType skiItemType) {
        super(cardId, skiItemType);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setCountdown(boolean countdown) {
        isCountdown = countdown;
    }

    public boolean isCountdown() {
        return isCountdown;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public boolean isStarted() {
        return isStarted;
    }
}
