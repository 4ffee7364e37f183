/*
 * Keeps the latest location, altitude, pressure, weather, session and speed readings in one
 * mutable object, with float sentinels marking readings that are not available yet. Each altitude
 * source is stored through its own setter. calculateAverageAltitude then folds the usable sources
 * into the average and, while measuring is on, into the session lowest and highest values. clear
 * resets the per-session readings for a new session but leaves position, session identity and
 * flags in place.
 */
package com.dranotia.exalocation.utils;

import android.util.Log;

import com.dranotia.exalocation.models.SpeedModel;
import com.dranotia.exalocation.models.WeatherConditionsModel;

import java.util.ArrayList;

/**
 * Data interface - all data to display in activity should be stored in Data object
 */

public class Data {

    /**
     * Sentinel values stored in the float readings in place of a real measurement. They are
     * instance fields, so callers compare against an instance's constants. Only NO_DATA and
     * COLLECTING_DATA are skipped by calculateAverageAltitude.
     */
    public final float
            NO_DATA = -9999,
            COLLECTING_DATA = -9998,
            LOST_CONNECTION = -9997;

    // activity info
    private long startMeasuringTime;
    private long stopMeasuringTime;
    private String address;
    private String sessionId;
    private String sessionName;

    private long time;
    private double latitude;
    private double longitude;

    private float gpsAltitude;
    private float networkAltitude;
    private float sensorAltitude;
    private float averageAltitude;
    private float highestAltitude;
    private float lowestAltitude;

    private double pressure;
    private WeatherConditionsModel weatherConditionsModel;

    // flags
    private boolean isPaused;
    private boolean isMeasuring;

    // speed
    private ArrayList<SpeedModel> speedArray;

    /**
     * Sets the coordinates and every altitude to NO_DATA and starts with an empty speed list and
     * address. Pressure, time and the flags keep Java's zero and false defaults, and the session
     * strings and weather model stay null.
     */
    public Data() {
        latitude = NO_DATA;
        longitude = NO_DATA;
        gpsAltitude = NO_DATA;
        networkAltitude = NO_DATA;
        sensorAltitude = NO_DATA;
        averageAltitude = NO_DATA;
        lowestAltitude = NO_DATA;
        highestAltitude = NO_DATA;
        startMeasuringTime = 0;
        stopMeasuringTime = 0;
        speedArray = new ArrayList<>();
        address = "";
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Swaps in a new speed list, so a list fetched earlier through getSpeedArray keeps its old
     * entries. Coordinates, averageAltitude, pressure, weather, session strings and flags are left
     * unchanged.
     */
    public void clear() {
        speedArray = new ArrayList<>();

        time = 0;
        startMeasuringTime = 0;
        stopMeasuringTime = 0;
        gpsAltitude = NO_DATA;
        networkAltitude = NO_DATA;
        sensorAltitude = NO_DATA;
        lowestAltitude = NO_DATA;
        highestAltitude = NO_DATA;
        address = "";
    }

    /**
     * Averages only the altitude sources that hold a reading. For example, gps 100, network
     * NO_DATA and sensor 110 give (100 + 110) / 2 = 105.
     */
    public void calculateAverageAltitude() {
        float altitude = 0;
        int devicesNum = 0;

        if((gpsAltitude != NO_DATA) && (gpsAltitude != COLLECTING_DATA)) {
            altitude += gpsAltitude;
            devicesNum++;
        }
        if((networkAltitude != NO_DATA) && (networkAltitude != COLLECTING_DATA)) {
            altitude += networkAltitude;
            devicesNum++;
        }
        if((sensorAltitude != NO_DATA) && (sensorAltitude != COLLECTING_DATA))  {
            altitude += sensorAltitude;
            devicesNum++;
        }

        // Guards the division; with no usable source every altitude field, including the previous
        // average, stays as it was.
        if(devicesNum != 0) {
            altitude = altitude/(float)devicesNum;
            averageAltitude = altitude;

            // Lowest and highest only move while measuring. A value of NO_DATA means the first
            // average of the session seeds both.
            if(isMeasuring) {
                if(lowestAltitude == NO_DATA) lowestAltitude = averageAltitude;
                else if(averageAltitude < lowestAltitude) lowestAltitude = averageAltitude;

                if(highestAltitude == NO_DATA) highestAltitude = averageAltitude;
                else if(averageAltitude > highestAltitude) highestAltitude = averageAltitude;
            }

            // The clamp runs after the extremes are updated, so lowest can go below zero while the
            // stored average cannot. For example, a lone gps reading of -10 sets lowest to -10 and
            // averageAltitude to 0.
            if(averageAltitude < 0) averageAltitude = 0;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setGpsAltitude(float gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public float getGpsAltitude() {
        return this.gpsAltitude;
    }

    public void setNetworkAltitude(float networkAltitude) {
        this.networkAltitude = networkAltitude;
    }

    public float getNetworkAltitude() {
        return this.networkAltitude;
    }

    public void setSensorAltitude(float sensorAltitude) {
        this.sensorAltitude = sensorAltitude;
    }

    public float getSensorAltitude() {
        return this.sensorAltitude;
    }

    public void setAverageAltitude(float averageAltitude) {
        this.averageAltitude = averageAltitude;
    }

    public float getAverageAltitude() { return this.averageAltitude; }

    public void setLowestAltitude(float lowestAltitude) {
        this.lowestAltitude = lowestAltitude;
    }

    public float getLowestAltitude() { return this.lowestAltitude; }

    public void setHighestAltitude(float highestAltitude) {
        this.highestAltitude = highestAltitude;
    }

    public float getHighestAltitude() { return this.highestAltitude; }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getPressure() {
        return this.pressure;
    }

    public void setWeatherConditionsModel(WeatherConditionsModel weatherConditionsModel) {
        this.weatherConditionsModel = weatherConditionsModel;
    }

    public WeatherConditionsModel getWeatherConditionsModel() {
        return this.weatherConditionsModel;
    }

    public void setTime(long time) {
        this.time = time;
        Log.d("SkiTrackerService", "Data setTime: " + time);
    }

    public long getTime() {
        return this.time;
    }

    public void addSpeed(SpeedModel speedModel) {
        speedArray.add(speedModel);
    }

    /**
     * Returns the live list rather than a copy; entries added through addSpeed appear in it until
     * clear replaces it.
     */
    public ArrayList<SpeedModel> getSpeedArray() {
        return speedArray;
    }

    public void setMeasuring(boolean measuring) { this.isMeasuring = measuring;}

    public boolean isMeasuring() { return this.isMeasuring; }

    public void setPaused(boolean paused) { this.isPaused = paused; }

    public boolean isPaused() { return this.isPaused; }

    /**
     * True only while a session is running and is not paused.
     */
    public boolean isTrackingActivity() {
        return isMeasuring && !isPaused;
    }

    public void setStartMeasuringTime(long startMeasuringTime) {
        this.startMeasuringTime = startMeasuringTime;
    }

    public long getStartMeasuringTime() { return this.startMeasuringTime; }

    public void setStopMeasuringTime(long stopMeasuringTime) { this.stopMeasuringTime = stopMeasuringTime; }

    public long getStopMeasuringTime() {
        return stopMeasuringTime;
    }
}
