package app.ride;

import android.content.Context;

import app.session.TrackPoint;

/**
 * Splits a session's distance and time into downhill (skiing), uphill (lift) and pause, point by point
 * (the successor of managers/SkiDistanceAndTimeManager). A gap of 15 s or more between points, the wait
 * for the first fix and the time standing still count as pause.
 */
public class ElevationTracker {

    private static final long REST_GAP = 15 * 1000L;

    private enum Direction {
        DOWNHILL, UPHILL
    }

    private final Context context;

    private TrackPoint previous;
    private Direction direction = Direction.DOWNHILL;

    private double downhillDistance;
    private double uphillDistance;
    private long downhillTime;
    private long uphillTime;
    private long restTime;
    private long idleTime;
    private long currentIdle;
    private long waitTime;
    private long totalDuration;

    public ElevationTracker(Context context) {
        this.context = context;
    }

    public void addSample(TrackPoint point) {
        if (previous != null) {
            double distance = Math.max(0, point.getDistance() - previous.getDistance());
            long time = Math.max(0, point.getTime() - previous.getTime());
            // time standing still was already counted as pause
            time = Math.max(0, time - currentIdle);
            idleTime += currentIdle;
            currentIdle = 0;

            float diff = point.getAltitude() - previous.getAltitude();
            if (diff > 0) {
                direction = Direction.UPHILL;
            } else if (diff < 0) {
                direction = Direction.DOWNHILL;
            }
            if (direction == Direction.UPHILL) {
                uphillDistance += distance;
            } else {
                downhillDistance += distance;
            }
            if (time >= REST_GAP) {
                restTime += time;
            } else if (direction == Direction.UPHILL) {
                uphillTime += time;
            } else {
                downhillTime += time;
            }
        }
        previous = point;
    }

    /** The time standing still since the last recorded point. */
    public void updateIdle(long idle) {
        currentIdle = idle;
    }

    public void setTotalDuration(long duration) {
        totalDuration = duration;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public long getPauseTime() {
        long pause = waitTime + restTime + idleTime + currentIdle;
        if (totalDuration > 0 && pause > totalDuration) {
            return totalDuration;
        }
        return pause;
    }

    public double getDownhillDistance() {
        return downhillDistance;
    }

    public double getUphillDistance() {
        return uphillDistance;
    }

    public long getDownhillTime() {
        return downhillTime;
    }

    public long getUphillTime() {
        return uphillTime;
    }

    public double getTotalDistance() {
        return downhillDistance + uphillDistance;
    }
}
