/*
 * Accumulates downhill and uphill distance and time from a stream of elevation samples, tracks
 * rest time, and keeps two running average speeds. Each call to updateValue compares the sample's
 * altitude with the last one to choose a direction. It credits the sample's distance and time gap
 * to that direction and clamps the times against the total from setTotalTime. The listener
 * receives the totals after every sample and after each rest-time setter. A Ramer–Douglas–Peucker
 * routine for simplifying a list of points sits alongside the tracking code.
 */
package com.dranotia.skitracker.managers;

import com.dranotia.skitracker.interfaces.OnSkiDistanceAndTimeChangedListener;
import com.dranotia.skitracker.models.MapElevationChartModel;

import java.util.ArrayList;
import java.util.List;

public class SkiDistanceAndTimeManager {

    /**
     * NONE holds only until the second sample is processed; after that the state flips between
     * UPHILL and DOWNHILL and never returns to NONE.
     */
    private enum CurrentDirection {
        NONE, UPHILL, DOWNHILL
    }

    /**
     * The averages keep their previous value (0 at start) until enough has been recorded. The ski
     * average needs skiDistance of at least 600 and skiTime of at least 45000. The total average
     * needs combined distance of at least 600 and combined time of at least 60000.
     */
    private final int AVG_SPEED_MIN_DISTANCE = 600;
    private final int AVG_SPEED_MIN_TIME = 45000;
    private final int AVG_SPEED_TOTAL_MIN_TIME = 60000;

    /**
     * A sample slower than this still adds its distance and its speed to the averaging lists, but
     * adds no moving time.
     */
    private final float MINIMUM_SPEED = 1.5f;

    /**
     * Used by ramerDouglasPeuckerFunction: a point at least this far from the chord forces a split
     * there.
     */
    private final int EPSILON = 40;

    private OnSkiDistanceAndTimeChangedListener onSkiDistanceAndTimeChangedListener;
    private List<Double> uphillsList;
    private List<Double> downhillsList;

    private List<double[]> valuesArray;

    /**
     * Per-sample speeds. avgSpeedArray holds downhill samples only, while totalAvgSpeedArray holds
     * every sample after the first; both grow for the life of the object.
     */
    private List<Float> avgSpeedArray;
    private List<Float> totalAvgSpeedArray;

    private long skiTime;
    private long ascentTime;
    private double skiDistance;
    private double ascentDistance;
    private long totalTime;
    private float averageSpeed;
    private float totalAverageSpeed;
    /**
     * The previous* fields describe the last processed sample and are the baseline for the next
     * sample's distance, time and altitude deltas.
     */
    private double previousDistance;
    private long previousTimestamp;
    private long restTime;
    private float previousAltitude;
    /**
     * Pending rest set through setSegmentRestTime; the setters add it to the rest they report, and
     * updateValue clears it.
     */
    private long segmentRestTime;

    private CurrentDirection segment;

    public SkiDistanceAndTimeManager(OnSkiDistanceAndTimeChangedListener onSkiDistanceAndTimeChangedListener) {
        this.onSkiDistanceAndTimeChangedListener = onSkiDistanceAndTimeChangedListener;
        uphillsList = new ArrayList<>();
        downhillsList = new ArrayList<>();
        valuesArray = new ArrayList<>();
        avgSpeedArray = new ArrayList<>();
        totalAvgSpeedArray = new ArrayList<>();
        skiTime = 0;
        ascentTime = 0;
        skiDistance = 0;
        ascentDistance = 0;
        totalTime = 0;
        averageSpeed = 0;
        previousDistance = 0;
        previousTimestamp = 0;
        // -99999 marks that no altitude has been recorded yet
        previousAltitude = -99999.0f;
        segment = CurrentDirection.NONE;
    }

    /**
     * The first call only records a baseline. Each later call assigns its distance delta to ski or
     * ascent distance, adds the time gap minus the model's segment rest time to the matching time
     * when speed is high enough, then updates averages and rest time and notifies the listener.
     */
    public void updateValue(MapElevationChartModel elevationChartModel) {

        float speed = 0f;

        // Speed is the distance delta divided by the timestamp delta in thousandths, times 3.6: 50
        // over a 10000 gap gives 5 per unit, then 18. Equal timestamps give an infinite or NaN
        // speed.
        if (previousAltitude != -99999.0f) {
            double distance = elevationChartModel.getDistanceTraveled() - previousDistance;
            float speedInMS = (float) (distance / ((elevationChartModel.getTimestamp() - previousTimestamp) / 1000.0));
            speed = speedInMS * 3.6f;
        }

        // On the first sample only the baseline is stored, so no distance or time is counted for
        // it.
        if (previousAltitude == -99999.0f) {
            previousAltitude = elevationChartModel.getAltitude();
            previousDistance = elevationChartModel.getDistanceTraveled();
            previousTimestamp = elevationChartModel.getTimestamp();
        } else {
            // A negative difference means downhill. Zero counts as uphill from NONE and from
            // DOWNHILL, but as downhill when already UPHILL, so a flat reading always flips an
            // existing direction.
            float slopeDifference = elevationChartModel.getAltitude() - previousAltitude;

            if(segment == CurrentDirection.NONE) {
                if (slopeDifference < 0) {
                    segment = CurrentDirection.DOWNHILL;

                    if(speed >= MINIMUM_SPEED) {
                        // The clamp holds ski + ascent + rest to totalTime. With totalTime 100000,
                        // ascent 30000, rest 10000, skiTime 55000 and a 10000 gap with no segment
                        // rest, the sum is 105000, so skiTime becomes 60000 instead of 65000.
                        if((skiTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                elevationChartModel.getSegmentRestTime() + (ascentTime) + (restTime)) > totalTime) {
                            skiTime = totalTime - ascentTime - restTime;
                        } else {
                            skiTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    avgSpeedArray.add(speed);
                    totalAvgSpeedArray.add(speed);
                    // This sample's distance is credited to downhill before the baseline moves
                    // forward.
                    skiDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                } else {
                    segment = CurrentDirection.UPHILL;
                    if(speed >= MINIMUM_SPEED) {
                        if((ascentTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                elevationChartModel.getSegmentRestTime() + (skiTime) + (restTime)) > totalTime) {
                            ascentTime = totalTime - skiTime - restTime;
                        } else {
                            ascentTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    totalAvgSpeedArray.add(speed);
                    ascentDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                }
            } else if(segment == CurrentDirection.DOWNHILL) {

                if(slopeDifference < 0) {
                    skiDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    if(speed >= MINIMUM_SPEED) {
                        if((skiTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                elevationChartModel.getSegmentRestTime() + (ascentTime)  + (restTime)) > totalTime) {
                            skiTime = totalTime - ascentTime - restTime;
                        } else {
                            skiTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    avgSpeedArray.add(speed);
                    totalAvgSpeedArray.add(speed);
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                } else {
                    // The sample that causes a switch is credited entirely to the new direction,
                    // both distance and time.
                    segment = CurrentDirection.UPHILL;
                    ascentDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    if(speed >= MINIMUM_SPEED) {
                        if((ascentTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                elevationChartModel.getSegmentRestTime() + (skiTime) + (restTime)) > totalTime) {
                            ascentTime = totalTime - skiTime - restTime;
                        } else {
                            ascentTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    totalAvgSpeedArray.add(speed);
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                }
            } else if(segment == CurrentDirection.UPHILL) {
                // Only a strictly positive difference keeps the climb going.
                if(slopeDifference > 0) {
                    ascentDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    if(speed >= MINIMUM_SPEED) {
                        if((ascentTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime() + (skiTime) + (restTime)) > totalTime) {
                            ascentTime = totalTime - skiTime - restTime;
                        } else {
                            ascentTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    totalAvgSpeedArray.add(speed);
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                } else {
                    segment = CurrentDirection.DOWNHILL;
                    skiDistance += elevationChartModel.getDistanceTraveled() - previousDistance;
                    if(speed >= MINIMUM_SPEED) {
                        if((skiTime + elevationChartModel.getTimestamp() - previousTimestamp -
                                elevationChartModel.getSegmentRestTime() + (ascentTime)  + (restTime)) > totalTime) {
                            skiTime = totalTime - ascentTime - restTime;
                        } else {
                            skiTime += elevationChartModel.getTimestamp() - previousTimestamp -
                                    elevationChartModel.getSegmentRestTime();
                        }
                    }
                    avgSpeedArray.add(speed);
                    totalAvgSpeedArray.add(speed);
                    previousDistance = elevationChartModel.getDistanceTraveled();
                    previousTimestamp = elevationChartModel.getTimestamp();
                }
            }
        }
        // This is the plain mean of the stored per-sample speeds, not distance divided by time, so
        // slow samples excluded from skiTime still pull it down.
        if(skiDistance >= AVG_SPEED_MIN_DISTANCE && skiTime >= AVG_SPEED_MIN_TIME) {
            float avSpeed = 0;
            for (float value : avgSpeedArray) {
                avSpeed += value;
            }

            averageSpeed = avSpeed / avgSpeedArray.size();
        }

        // The total average covers uphill and downhill samples alike, with the same
        // mean-of-samples rule.
        if((skiDistance + ascentDistance) >= AVG_SPEED_MIN_DISTANCE && (skiTime + ascentTime) >= AVG_SPEED_TOTAL_MIN_TIME) {
            float avSpeed = 0;
            for (float value : totalAvgSpeedArray) {
                avSpeed += value;
            }

            totalAverageSpeed = avSpeed / totalAvgSpeedArray.size();
        }

        // Clears the setter's pending rest. From here on the listener reports restTime alone until
        // setSegmentRestTime is called again.
        segmentRestTime = 0;

        // Rest normally grows by the model's segment rest. If restTime plus that amount would pass
        // totalTime, rest is set to whatever remains after ascent and ski time.
        if(restTime + elevationChartModel.getSegmentRestTime() > totalTime) {
            restTime = totalTime - ascentTime - skiTime;
        } else {
            restTime += elevationChartModel.getSegmentRestTime();
        }

        // The altitude baseline moves forward on every sample, whichever branch ran.
        previousAltitude = elevationChartModel.getAltitude();
        if(onSkiDistanceAndTimeChangedListener != null)
            onSkiDistanceAndTimeChangedListener.onSkiDistanceAndTimeChanged(skiDistance, ascentDistance, skiTime, ascentTime, restTime);
    }



    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getTotalAverageSpeed() {
        return totalAverageSpeed;
    }

    public double getSkiDistance() {
        return skiDistance;
    }

    public long getSkiTime() {
        return skiTime;
    }

    public double getAscentDistance() {
        return ascentDistance;
    }

    public long getAscentTime() {
        return ascentTime;
    }

    /**
     * A value above totalTime is replaced by the time left after ascent and ski. The listener is
     * told the new rest plus any pending segment rest.
     */
    public void setRestTime(long time) {
        if(time > totalTime) {
            restTime = totalTime - ascentTime - skiTime;
        } else {
            restTime = time;
        }

        if (onSkiDistanceAndTimeChangedListener != null) {
            onSkiDistanceAndTimeChangedListener.onSkiDistanceAndTimeChanged(skiDistance, ascentDistance, skiTime, ascentTime, restTime + segmentRestTime);
        }
    }

    public long getRestTime() {
        return restTime;
    }

    /**
     * Only stores the value and notifies the listener. It is folded into the reported rest without
     * touching restTime.
     */
    public void setSegmentRestTime (long time) {
        segmentRestTime = time;
        if (onSkiDistanceAndTimeChangedListener != null)
            onSkiDistanceAndTimeChangedListener.onSkiDistanceAndTimeChanged(skiDistance, ascentDistance, skiTime, ascentTime, restTime + segmentRestTime);
    }

    public long getSegmentRestTime() {
        return segmentRestTime;
    }

    /**
     * Recursively simplifies the points between firstPoint and lastPoint inclusive. The x
     * coordinate is the array index and the y coordinate is element 0 of each point. The result
     * has copies of the first three elements of each kept point, ordered, with both endpoints
     * always present. Every point needs at least three elements.
     */
    protected double[][] ramerDouglasPeuckerFunction(double[][] pointList, int firstPoint, int lastPoint)
    {
        double dmax = 0;
        int index = 0;

        // A, B and C define the chord from (firstPoint, y_first) to (lastPoint, y_last); C makes
        // the expression zero at firstPoint. Dividing by norm turns it into perpendicular
        // distance.
        double A = lastPoint - firstPoint;
        double B = pointList[lastPoint][0] - pointList[firstPoint][0];
        double C = -(firstPoint * B - pointList[firstPoint][0] * A);
        double norm = Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));

        for (int i = firstPoint + 1; i < lastPoint; i++) {
            double d = Math.abs(i * B - pointList[i][0] * A + C) / norm;
            if (d > dmax) {
                index = i;
                dmax = d;
            }
        }

        double[][] resultList;

        // When the farthest point is at least EPSILON away, it is kept and each side is simplified
        // separately; otherwise only the two endpoints survive.
        if (dmax >= EPSILON) {
            double[][] recResults1 = ramerDouglasPeuckerFunction(pointList, firstPoint, index);

            double[][] recResults2 = ramerDouglasPeuckerFunction(pointList, index, lastPoint);

            // The split point ends the first result and starts the second, so the last entry of
            // the first result is dropped to avoid keeping it twice.
            resultList = new double[recResults1.length - 1 + recResults2.length][];

            System.arraycopy(recResults1, 0, resultList, 0, recResults1.length - 1);
            System.arraycopy(recResults2, 0, resultList, recResults1.length - 1, recResults2.length);
        } else {
            resultList = new double[2][];

            resultList[0] = new double[]{pointList[firstPoint][0], pointList[firstPoint][1], pointList[firstPoint][2]};
            resultList[1] = new double[]{pointList[lastPoint][0], pointList[lastPoint][1], pointList[lastPoint][2]};
        }

        return resultList;
    }

    /**
     * The clamps in updateValue and setRestTime read whatever was last set here. While it is still
     * 0, any positive time increment triggers a clamp.
     */
    public void setTotalTime(long time) {
        totalTime = time;
    }

}
