package app.session;

import app.geo.GeoPoint;

/** A point of a session's elevation/speed profile: altitude, distance so far, speed, place and time. */
public class TrackPoint {
    private final float altitude;
    private final float distance;
    private final float speed;
    private final GeoPoint location;
    private final long time;
    private final long segmentDuration;
    private final long duration;

    public TrackPoint(float altitude, float distance, float speed, GeoPoint location, long time,
                      long segmentDuration, long duration) {
        this.altitude = altitude;
        this.distance = distance;
        this.speed = speed;
        this.location = location;
        this.time = time;
        this.segmentDuration = segmentDuration;
        this.duration = duration;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public long getTime() {
        return time;
    }

    public long getSegmentDuration() {
        return segmentDuration;
    }

    public long getDuration() {
        return duration;
    }
}
