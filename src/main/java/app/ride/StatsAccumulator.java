package app.ride;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs, lifts, verticals and slope of a session from its altitudes: a run or a lift is counted when the
 * altitude moves by more than altLimit away from the last turning point (like managers/SkiRunManager).
 */
public class StatsAccumulator {

    public enum SegmentType {
        SEGMENT_NONE, SEGMENT_ASCENDING, SEGMENT_DESCENDING
    }

    // -99999 marks that no altitude has been recorded yet
    private static final float NO_ALTITUDE = -99999.0f;

    public float altLimit = 80f;

    private SegmentType segment = SegmentType.SEGMENT_NONE;
    private float turnAltitude = NO_ALTITUDE;
    private int numOfRuns;
    private int numOfLifts;
    private float verticalUphill;
    private float verticalDownhill;
    private float lastDistance;
    private int slope;
    private final List<Double> slopes = new ArrayList<>();

    /** Adds the slope of one segment of the track, averaged every 10 segments. */
    public void addSegment(float distance, float altitude) {
        if (distance <= 0) {
            return;
        }
        slopes.add(Math.toDegrees(Math.atan(altitude / distance)));
        if (slopes.size() % 10 == 0) {
            double total = 0;
            for (double value : slopes) {
                total += value;
            }
            slope = (int) Math.round(total / slopes.size());
        }
    }

    /** Follows the altitude upwards: extends a lift, or starts one once it is altLimit above the last low. */
    public void trackAltitudeHigh(double altitude) {
        float alt = (float) altitude;
        if (turnAltitude == NO_ALTITUDE) {
            turnAltitude = alt;
            return;
        }
        if (segment == SegmentType.SEGMENT_ASCENDING) {
            if (alt > turnAltitude) {
                verticalUphill += alt - turnAltitude;
                turnAltitude = alt;
            }
        } else if (alt - turnAltitude >= altLimit) {
            segment = SegmentType.SEGMENT_ASCENDING;
            numOfLifts++;
            verticalUphill += alt - turnAltitude;
            turnAltitude = alt;
        }
    }

    /** Follows the altitude downwards: extends a run, or starts one once it is altLimit below the last high. */
    public void trackAltitudeLow(double altitude) {
        float alt = (float) altitude;
        if (turnAltitude == NO_ALTITUDE) {
            turnAltitude = alt;
            return;
        }
        if (segment == SegmentType.SEGMENT_DESCENDING) {
            if (alt < turnAltitude) {
                verticalDownhill += turnAltitude - alt;
                turnAltitude = alt;
            }
        } else if (turnAltitude - alt >= altLimit) {
            segment = SegmentType.SEGMENT_DESCENDING;
            numOfRuns++;
            verticalDownhill += turnAltitude - alt;
            turnAltitude = alt;
        }
    }

    /** Forgets the last turning point, e.g. when the altitude source changes. */
    public void resetSegment() {
        turnAltitude = NO_ALTITUDE;
    }

    public void setLastDistance(float distance) {
        lastDistance = distance;
    }

    public SegmentType getSegmentType() {
        return segment;
    }

    public boolean isRunning() {
        return segment == SegmentType.SEGMENT_DESCENDING;
    }

    public int getNumOfRuns() {
        return numOfRuns;
    }

    public int getNumOfLifts() {
        return numOfLifts;
    }

    public int getSlope() {
        return slope;
    }

    public float getVerticalUphill() {
        return verticalUphill;
    }

    public float getVerticalDownhill() {
        return verticalDownhill;
    }

    public float getVerticalTotal() {
        return verticalUphill + verticalDownhill;
    }
}
