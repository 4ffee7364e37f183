/*
 * Smooths raw speed samples by averaging them in fixed pairs, keeps the resulting list, and tracks
 * the highest and mean smoothed speeds. Each addSpeed call fills a two-slot buffer; when it is
 * full, the pair is averaged into one entry, the maximum and mean are recomputed over the whole
 * list, and then the listener is told the current, maximum and average values. The listener fires
 * on every sample, even when no new entry was added.
 */
package com.dranotia.exalocation.managers;

import com.dranotia.exalocation.models.SpeedModel;

import java.util.ArrayList;
import java.util.List;

public class SpeedManager {

    /**
     * Smoothed entries, one per completed pair; the list only grows.
     */
    private List<SpeedModel> speedArray;
    /**
     * Pending raw samples; maxSpeedArrayCounter is the next slot to fill and wraps to 0 once both
     * slots are filled.
     */
    private SpeedModel[] maxSpeedTempArray;
    private int maxSpeedArrayCounter;
    private final int MAX_SPEED_ARRAY_SIZE = 2;

    /**
     * Starts as a zero model that is not part of speedArray, and stays so until some entry has a
     * positive speed.
     */
    private SpeedModel maxSpeed;
    private float averageSpeed;
    private SpeedManagerNotifyListener speedManagerNotifyListener;

    public SpeedManager(SpeedManagerNotifyListener speedManagerNotifyListener) {
        initArrays();
        this.speedManagerNotifyListener = speedManagerNotifyListener;
    }

    private void initArrays() {
        speedArray = new ArrayList<>();
        maxSpeedTempArray = new SpeedModel[MAX_SPEED_ARRAY_SIZE];
        maxSpeedArrayCounter = 0;
        maxSpeed = getEmptySpeedModel();
        averageSpeed = 0;
    }

    public void addSpeed(SpeedModel speedModel) {

        // Samples must be non-null, since each is dereferenced when its pair is averaged.
        maxSpeedTempArray[maxSpeedArrayCounter] = speedModel;
        maxSpeedArrayCounter++;

        if (maxSpeedArrayCounter >= maxSpeedTempArray.length) {

            maxSpeedArrayCounter = 0;
            float maxSpeedTemp = 0;
            long timeTemp = 0;

            // Example: speeds 4 and 6 at times 1000 and 2001 give speed 5 and time 1500, since the
            // time sum is cut by long division.
            for (SpeedModel sm : maxSpeedTempArray) {

                maxSpeedTemp += sm.getSpeed();
                timeTemp += sm.getSpeedTime();
            }

            maxSpeedTemp /= maxSpeedTempArray.length;
            timeTemp /= maxSpeedTempArray.length;

            speedArray.add(new SpeedModel(maxSpeedTemp, timeTemp));

            calculateMaxAndAverageSpeed();
        }

        // Arguments go current, maximum, average; after the first sample of a pair they repeat the
        // values sent after the previous pair.
        speedManagerNotifyListener.onSpeedManagerSpeedChanged(getCurrentSpeed(), getMaxSpeed(), getAverageSpeed());
    }

    public SpeedModel getCurrentSpeed() {
        // Latest smoothed entry, or a new zero model before the first pair completes.
        return speedArray.size() > 0 ? speedArray.get(speedArray.size() - 1) : getEmptySpeedModel();
    }

    public SpeedModel getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * Runs only after an append, so the list is never empty and the division never sees zero. Only
     * a strictly greater speed replaces the running maximum, so ties keep the earlier entry; the
     * mean is taken over pair averages in double and then narrowed to float.
     */
    private void calculateMaxAndAverageSpeed() {

        SpeedModel maxSpeedTemp = getEmptySpeedModel();
        double avgSpeedTemp = 0;

        for (SpeedModel speedModel : speedArray) {
            avgSpeedTemp += speedModel.getSpeed();

            if (speedModel.getSpeed() > maxSpeedTemp.getSpeed()) {
                maxSpeedTemp = speedModel;
            }
        }

        avgSpeedTemp /= speedArray.size();

        this.maxSpeed = maxSpeedTemp;
        this.averageSpeed = (float) avgSpeedTemp;
    }

    private SpeedModel getEmptySpeedModel() {
        return new SpeedModel(0f, 0);
    }

    public interface SpeedManagerNotifyListener {
        void onSpeedManagerSpeedChanged(SpeedModel from, SpeedModel to, float averageSpeed);
    }
}
