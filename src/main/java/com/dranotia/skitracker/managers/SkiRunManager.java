/*
 * Counts runs and lifts from altitude readings, using a threshold to ignore small changes, and
 * keeps a running average slope angle in degrees.
 */
package com.dranotia.skitracker.managers;

import java.util.ArrayList;
import java.util.List;

public class SkiRunManager {

    private enum Segment {
        SEGMENT_NONE, SEGMENT_ASCENDING, SEGMENT_DESCENDING
    }

    private int runs;
    private int lifts;
    private int averageSlope;

    private Segment segment;
    private float altitude;

    /**
     * Hysteresis threshold: a direction change counts only after moving this far from the
     * reference altitude. It is public, so callers can change it between readings.
     */
    public float altLimit;

    private List<Double> slopesList;

    public SkiRunManager() {
        runs = 0;
        lifts = 0;
        averageSlope = 0;

        segment = Segment.SEGMENT_NONE;
        // -99999 marks that no altitude has been recorded yet
        altitude = -99999.0f;
        altLimit = 80f;

        slopesList = new ArrayList<>();
    }

    /**
     * The angle is atan(altitudeChange / distance) in degrees. Zero over zero gives NaN, which
     * returns the current average without storing anything; zero distance with a nonzero change
     * gives plus or minus 90. The average over all stored slopes is recomputed only on every tenth
     * one, so ten slopes summing to -123 give -12.
     */
    public int calculateNewSlope(double distance, double altitudeChange) {
        double slope = Math.toDegrees(Math.atan(altitudeChange / distance));
        if (Double.isNaN(slope)) {
            return averageSlope;
        }
        slopesList.add(slope);
        if(slopesList.size() % 10 == 0) {
            double totalSlopePerAverage = 0l;
            for(double slopeValue : slopesList) {
                totalSlopePerAverage += slopeValue;
            }
            averageSlope = (int) Math.round(totalSlopePerAverage / slopesList.size());
        }
        return averageSlope;
    }

    /**
     * The first reading sets the reference. In NONE the reference stays fixed until a reading
     * differs by altLimit or more. While descending the reference follows the lowest reading, so a
     * climb of 80 from a low of 1500 (reading 1580) counts a lift. While ascending it follows the
     * highest reading, and a drop of altLimit counts a run.
     */
    public void checkForLiftsAndRuns(double altitudeInput) {

        if (altitude == -99999.0f) {
            altitude = (float) altitudeInput;
        } else {
            float diff = (float) (altitudeInput - altitude);
            if (segment == Segment.SEGMENT_NONE) {
                if (diff <= -altLimit) {
                    segment = Segment.SEGMENT_DESCENDING;
                    runs++;
                } else if (diff >= altLimit) {
                    segment = Segment.SEGMENT_ASCENDING;
                    lifts++;
                }
            } else if (segment == Segment.SEGMENT_DESCENDING) {
                if (altitudeInput <= altitude) {
                    altitude = (float) altitudeInput;
                } else if (diff >= altLimit) {
                    segment = Segment.SEGMENT_ASCENDING;
                    lifts++;
                }
            } else if (segment == Segment.SEGMENT_ASCENDING) {
                if (altitudeInput >= altitude) {
                    altitude = (float) altitudeInput;
                } else if (diff <= -altLimit) {
                    segment = Segment.SEGMENT_DESCENDING;
                    runs++;
                }
            }
        }

    }

    public int getRuns() {
        return runs;
    }

    public int getLifts() {
        return lifts;
    }

    public int getAverageSlope() {
        return averageSlope;
    }
}
