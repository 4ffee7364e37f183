/*
 * Holds one position report with horizontal dilution of precision, satellite count and altitude;
 * every value except fixTime is set only by the constructor and read through getters.
 */
package com.dranotia.exalocation.models;

/**
 * NMEA model, location information, number of satellites, accuracy and fix time. Contains getter and setter for fix time
 */

public class NmeaModel {

    private double latitude;
    private double longitude;
    private double hdop;
    private int numOfSatellites;
    private float altitude;
    /**
     * Not a constructor argument, so it stays 0 until setFixTime is called, and getFixTime returns
     * 0 before then.
     */
    private long fixTime;


    /**
     * Altitude is taken as float here, while the coordinates and hdop are double.
     */
    public NmeaModel(double latitude, double longitude, double hdop, int numOfSatellites, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hdop = hdop;
        this.numOfSatellites = numOfSatellites;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHdop() {
        return hdop;
    }

    public int getNumOfSatellites() {
        return numOfSatellites;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setFixTime(long fixTime) {
        this.fixTime = fixTime;
    }

    public long getFixTime() {
        return fixTime;
    }
}
