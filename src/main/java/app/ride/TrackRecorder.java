package app.ride;

import android.location.Location;

import app.geo.GeoPoint;
import app.session.RoutePoint;
import app.session.TimedSample;
import app.session.TrackPoint;
import gps.GpsFix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the fixes of a session: filters them (a fix closer than the point filter to the last point means
 * standing still; with the fix filter on, or when replaying stored points (paused), a jump faster than
 * maxJumpSpeed is a bad fix and dropped) and
 * stores each accepted one as a route point and a track point with the distance so far.
 */
public class TrackRecorder {

    // a fix implying more than 250 km/h from the last point is a bad fix
    private static final float maxJumpSpeed = 250 / 3.6f;

    private final LinkedList<TrackPoint> rawPoints = new LinkedList<>();
    private final List<RoutePoint> points = Collections.synchronizedList(new ArrayList<RoutePoint>());
    private final List<List<RoutePoint>> segments = new ArrayList<>();
    private final List<TimedSample> speedSamples = Collections.synchronizedList(new ArrayList<TimedSample>());

    private long sessionId;
    private boolean filterEnabled;
    private boolean paused;
    private boolean newSegment = true;
    private GpsFix lastFix;
    private long lastFixTime;
    private long firstFixTime;
    private long pauseDuration;
    private long idleTime;
    private int removedPointCount;
    private float distance;
    private float segmentMaxSpeed;
    private long segmentMaxSpeedTime;
    private double segmentSpeedSum;
    private int segmentSpeedCount;

    /**
     * Adds a fix taken at time with the given altitude; returns whether it became a point of the track.
     */
    public boolean addFix(GpsFix fix, long time, double altitude, float accuracy, int filter) {
        if (fix == null) {
            return false;
        }
        float meters = 0;
        if (lastFix != null) {
            float[] result = new float[1];
            Location.distanceBetween(lastFix.getLatitude(), lastFix.getLongitude(),
                    fix.getLatitude(), fix.getLongitude(), result);
            meters = result[0];
            long seconds = (time - lastFixTime) / 1000L;
            if ((filterEnabled || paused) && meters / Math.max(1, seconds) > maxJumpSpeed) {
                removedPointCount++;
                return false;
            }
            if (meters < filter) {
                idleTime = time - lastFixTime;
                return false;
            }
        } else {
            firstFixTime = time;
        }
        if (altitude <= -9999 || altitude == 0) {
            altitude = fix.getAltitude();
        }
        distance += meters;
        float speed = segmentSpeedCount > 0 ? (float) (segmentSpeedSum / segmentSpeedCount) : 0;
        long segmentDuration = lastFix == null ? 0 : time - lastFixTime;
        rawPoints.add(new TrackPoint((float) altitude, distance, speed,
                new GeoPoint(fix.getLatitude(), fix.getLongitude()), time, segmentDuration,
                time - firstFixTime - pauseDuration));
        RoutePoint point = new RoutePoint(sessionId, fix.getLatitude(), fix.getLongitude(), time, altitude,
                speed, segmentMaxSpeed, segmentMaxSpeedTime, 0);
        points.add(point);
        if (newSegment || segments.isEmpty()) {
            segments.add(new ArrayList<RoutePoint>());
            newSegment = false;
        }
        segments.get(segments.size() - 1).add(point);

        segmentMaxSpeed = 0;
        segmentMaxSpeedTime = 0;
        segmentSpeedSum = 0;
        segmentSpeedCount = 0;
        lastFix = fix;
        lastFixTime = time;
        return true;
    }

    /** A speed sample in km/h, taken into the next point's average and top speed. */
    public void addSpeedSample(TimedSample sample) {
        speedSamples.add(sample);
        segmentSpeedSum += sample.getSpeed();
        segmentSpeedCount++;
        if (sample.getSpeed() > segmentMaxSpeed) {
            segmentMaxSpeed = sample.getSpeed();
            segmentMaxSpeedTime = sample.getTime();
        }
    }

    /** A pause of the recording: the next point starts a new segment. */
    public void addPauseDuration(long duration) {
        pauseDuration += duration;
        newSegment = true;
    }

    /** True when replaying stored points: the fixes carry their own time. */
    public boolean useFixTime() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void clear() {
        rawPoints.clear();
        points.clear();
        segments.clear();
        speedSamples.clear();
        lastFix = null;
        lastFixTime = 0;
        distance = 0;
        idleTime = 0;
        pauseDuration = 0;
        removedPointCount = 0;
        newSegment = true;
    }

    public LinkedList<TrackPoint> getRawPoints() {
        return rawPoints;
    }

    public List<RoutePoint> getPoints() {
        return points;
    }

    public List<List<RoutePoint>> getSegments() {
        return segments;
    }

    public List<TimedSample> getSpeedSamples() {
        return speedSamples;
    }

    public long getLastFixTime() {
        return lastFixTime;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public int getRemovedPointCount() {
        return removedPointCount;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }
}
