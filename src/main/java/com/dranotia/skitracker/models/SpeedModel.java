/*
 * Holds a speed together with its time value; both fields can be replaced after construction, and
 * no units or ranges are enforced.
 */
package com.dranotia.skitracker.models;

public class SpeedModel {

    private float speed;
    private long speedTime;

    public SpeedModel(float speed, long speedTime) {
        this.speed = speed;
        this.speedTime = speedTime;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeedTime(long speedTime) {
        this.speedTime = speedTime;
    }

    public long getSpeedTime() {
        return speedTime;
    }
}
