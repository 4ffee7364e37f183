package com.dranotia.exalocation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Coordinates, timestamp, altitude, speed, traveled distance, travel time and rest time model
 */

public class MapRouteModel implements Parcelable {

    private LatLng coordinates;
    private long timestamp;
    /**
     * Stored as float here, so a double altitude from other models loses precision when passed in.
     */
    private float altitude;
    private float averageSpeed;
    private float maxSpeed;
    private float distanceTraveled;
    private long timeTraveled;
    private long restTime;

    /**
     * @param coordinates      new location coordinate
     * @param timestamp        new location timestamp
     * @param altitude         new location altitude
     * @param averageSpeed     average speed
     * @param maxSpeed         max speed
     * @param distanceTraveled distance traveled
     * @param timeTraveled     time traveled
     * @param restTime         rest time
     */
    public MapRouteModel(LatLng coordinates, long timestamp, float altitude, float averageSpeed, float maxSpeed, float distanceTraveled, long timeTraveled, long restTime) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.distanceTraveled = distanceTraveled;
        this.timeTraveled = timeTraveled;
        this.restTime = restTime;
    }

    /**
     * Parcel constructor. On each variable is being invoked different method of Parcel
     *
     * @param in Parcel obj
     */
    private MapRouteModel(Parcel in) {
        // Java evaluates arguments left to right, so the first readDouble is latitude and the
        // second is longitude. This matches the write order in writeToParcel.
        coordinates = new LatLng(in.readDouble(), in.readDouble());
        // The order must match writeToParcel field for field: two doubles, a long, four floats,
        // then two longs.
        timestamp = in.readLong();
        altitude = in.readFloat();
        averageSpeed = in.readFloat();
        maxSpeed = in.readFloat();
        distanceTraveled = in.readFloat();
        timeTraveled = in.readLong();
        restTime = in.readLong();
    }

    /**
     * When creating the new object for parcel it needs to be initialized with this creator, createFromParcel method
     */
    public static final Creator<MapRouteModel> CREATOR = new Creator<MapRouteModel>() {
        @Override
        public MapRouteModel createFromParcel(Parcel in) {
            return new MapRouteModel(in);
        }

        @Override
        public MapRouteModel[] newArray(int size) {
            return new MapRouteModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Same method as constructor, except it is writing on parcel, basically flatten the object
     *
     * @param dest  Parcel obj
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // coordinates is dereferenced here, so an instance built with null coordinates throws
        // NullPointerException when parcelled.
        dest.writeDouble(coordinates.latitude);
        dest.writeDouble(coordinates.longitude);
        dest.writeLong(timestamp);
        dest.writeFloat(altitude);
        dest.writeFloat(averageSpeed);
        dest.writeFloat(maxSpeed);
        dest.writeFloat(distanceTraveled);
        dest.writeLong(timeTraveled);
        dest.writeLong(restTime);
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getDistanceTraveled() {
        return distanceTraveled;
    }

    public long getTimeTraveled() {
        return timeTraveled;
    }

    public long getRestTime() {
        return restTime;
    }
}
