package com.dranotia.exalocation.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Map route database model. Constructor for new position, constructor for position with database id and getters. Parcelable
 */

public class MapRouteDbModel implements Parcelable {

    private long id;
    private String sessionId;
    private double latitude;
    private double longitude;
    private long timestamp;
    private double altitude;
    private float averageSpeed;
    private float maxSpeed;
    private long maxSpeedTime;


    /**
     * Constructor for new position. No database id or session id is assigned here.
     *
     * @param latitude     new position latitude
     * @param longitude    new position longitude
     * @param timestamp    location time
     * @param altitude     location altitude
     * @param averageSpeed average speed
     * @param maxSpeed     max speed
     * @param maxSpeedTime max speed time
     */
    public MapRouteDbModel(double latitude, double longitude, long timestamp, double altitude, float averageSpeed, float maxSpeed, long maxSpeedTime) {
        // id and sessionId keep their defaults (0 and null) until sessionId is set through
        // setSessionId.
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
    }

    /**
     * Constructor for position with database id and session id
     *
     * @param id           database id
     * @param sessionId    database session id
     * @param latitude     latitude
     * @param longitude    longitude
     * @param timestamp    location time
     * @param altitude     location altitude
     * @param maxSpeed     max speed
     * @param maxSpeedTime max speed time
     */
    public MapRouteDbModel(long id, String sessionId, double latitude, double longitude, long timestamp, double altitude, float maxSpeed, long maxSpeedTime) {
        // This constructor never sets averageSpeed, so it stays 0.
        this.id = id;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;

    }

    /**
     * Leaves id at 0, sessionId null, and all speed fields 0.
     */
    public MapRouteDbModel(double latitude, double longitude, long timestamp, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
    }

    /**
     * Parcel constructor. On each variable is being invoked different method of Parcel
     *
     * @param in Parcel obj
     */
    private MapRouteDbModel(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel. Any change there needs the
        // same change here, or later fields are read from the wrong bytes.
        sessionId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
        altitude = in.readDouble();
        averageSpeed = in.readFloat();
        maxSpeed = in.readFloat();
        maxSpeedTime = in.readLong();
    }

    /**
     * When creating the new object for parcel it needs to be initialized with this creator, createFromParcel method
     */
    public static final Creator<MapRouteDbModel> CREATOR = new Creator<MapRouteDbModel>() {
        @Override
        public MapRouteDbModel createFromParcel(Parcel in) {
            return new MapRouteDbModel(in);
        }

        @Override
        public MapRouteDbModel[] newArray(int size) {
            return new MapRouteDbModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Same method as constructor, except it is writing on parcel. Basically flatten the object.
     *
     * @param dest  Parcel obj
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is not written, so a copy rebuilt through CREATOR always has id 0. sessionId may be
        // null, because Parcel.writeString accepts null and readString gives it back.
        dest.writeString(sessionId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timestamp);
        dest.writeDouble(altitude);
        dest.writeFloat(averageSpeed);
        dest.writeFloat(maxSpeed);
        dest.writeLong(maxSpeedTime);
    }

    public long getId() {
        return id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public double getAltitude() {
        return altitude;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public long getMaxSpeedTime() {
        return maxSpeedTime;
    }

}
