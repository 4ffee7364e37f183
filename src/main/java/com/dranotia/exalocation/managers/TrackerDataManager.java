/*
 * Builds per-activity statistics in a single shared instance: every speed sample is kept to
 * compute maximum and mean speed, and cumulative distance, time and altitude readings are turned
 * into overall pace, calories burned and total climb. addDistanceAndTime works on the change since
 * its previous call, so it stores the last distance, time and altitude after each reading; an
 * altitude of 0 doubles as no reading yet. Calories follow the activity type, and nothing is added
 * while the type is null. clearData resets the totals between activities but keeps the previous
 * distance and time.
 */
package com.dranotia.exalocation.managers;

import android.util.Log;

import com.dranotia.exalocation.models.SpeedModel;

import java.util.ArrayList;
import java.util.List;

public class TrackerDataManager {

    /**
     * Every sample since the last clearData; addSpeed rescans all of them on each call.
     */
    private List<SpeedModel> speedModelList;

    private SpeedModel maxSpeed;
    private SpeedModel currentSpeed;
    private float averageSpeed;
    private float totalElevationGain;
    /**
     * Zero means no earlier reading, so a true altitude of exactly 0 is also treated as missing.
     */
    private float previousAltitude = 0;
    private long paceInMillis;
    private float caloriesBurned;
    private ActivityType activityType;
    private float userMassInKg;
    /**
     * Last cumulative distance and time passed to addDistanceAndTime; clearData does not reset
     * them.
     */
    private float previousDistance;
    private long previousTime;
    private float previousTestAltitude;
    private float previousTestDistance;
    private long previousTestTime;
    private final float KM_H_TO_M_MIN = 16.666666f;


    /**
     * Selects the calorie formula: HIKING and RUNNING share one, CYCLING has its own.
     */
    public enum ActivityType {
        HIKING, RUNNING, CYCLING
    }

    private static TrackerDataManager trackerDataManager;

    private TrackerDataManager(float userMassInKg) {
        speedModelList = new ArrayList<>();
        try {
            this.userMassInKg = userMassInKg;
        } catch (Exception exc) {
            exc.printStackTrace();
            this.userMassInKg = 70;
        }
    }

    /**
     * The mass argument only matters on the first call; later calls return the existing object
     * unchanged, so setUserMassInKg is the way to change it.
     */
    public static TrackerDataManager getInstance(float userMassInKg) {
        if (trackerDataManager == null) {
            trackerDataManager = new TrackerDataManager(userMassInKg);
        }
        return trackerDataManager;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setUserMassInKg(float userMassInKg) {
        this.userMassInKg = userMassInKg;
    }

    /**
     * Activity type, user mass and the previous distance and time survive, so a new activity's
     * first interval is measured from the last reading of the old one.
     */
    public void clearData() {
        maxSpeed = null;
        currentSpeed = null;
        averageSpeed = 0;
        paceInMillis = 0;
        caloriesBurned = 0;
        totalElevationGain = 0;
        previousAltitude = 0;
        speedModelList.clear();
    }

    /**
     * Recomputes both statistics from the whole list on every call. maxSpeed persists between
     * calls, so the first element seeds it only while it is null and afterwards only a strictly
     * faster sample replaces it; the mean is a plain average over all samples.
     */
    public void addSpeed(SpeedModel speedModel) {
        Log.d("AltimeterV5", "Adding speed, previous size: " + speedModelList.size());
        speedModelList.add(speedModel);
        currentSpeed = speedModel;

        double avgSpeed = 0;

        for (SpeedModel sm : speedModelList) {
            avgSpeed += sm.getSpeed();

            if (maxSpeed != null) { //if already max speed exists

                if (sm.getSpeed() > maxSpeed.getSpeed()) { //check if the new one is bigger, replace it if it is
                    maxSpeed = sm;
                }
            } else { //if max speed does not yet exist
                maxSpeed = sm;
            }
        }

        averageSpeed = (float) (avgSpeed / speedModelList.size());
    }

    public void addDistanceAndTime(float distanceTraveledInMeters, long timeInMillis, float altitude) {

        // Speed over the interval in metres per minute: going from 200 m at 0 ms to 300 m at 60000
        // ms gives 100 m over one minute, so 100. If the time has not advanced, the division
        // yields infinity or NaN and the elapsed time is zero, so the calorie step gets NaN and
        // discards it.
        float metersPerMinute = ((distanceTraveledInMeters - previousDistance) / (((timeInMillis - previousTime) / 1000f) / 60f));

        // Calories read previousAltitude before it is overwritten below, which is why the previous
        // values are stored last.
        calculateCaloriesBurned(
                metersPerMinute,
                timeInMillis - previousTime,
                altitude
        );

        // Pace comes from the running totals, not from this interval.
        calculatePace(distanceTraveledInMeters, timeInMillis);

        // Only climbs count, and a zero previous altitude skips the reading: 100 then 103 adds 3,
        // and 103 then 101 adds nothing.
        if (previousAltitude != 0f && altitude - previousAltitude > 0f) {
            totalElevationGain += altitude - previousAltitude;
        }

        previousTime = timeInMillis;
        previousDistance = distanceTraveledInMeters;
        previousAltitude = altitude;

        Log.d("ExaLocation", "Previous time: " + previousTime + ", previous distance: " + previousDistance + ", previous altitude: " + previousAltitude);
    }

    /**
     * Overall time per kilometre in milliseconds. Example: 600500 ms becomes 10 minutes, and over
     * 2000 m that is 5 minutes per km, giving 300000. With zero distance the float result is
     * infinite and casts to Long.MAX_VALUE; with zero time as well it is NaN and casts to 0.
     */
    private void calculatePace(float distanceTraveledInMeters, long timeInMillis) {
        // whole seconds are taken before converting to minutes
        this.paceInMillis = (long) ((( (timeInMillis / 1000 / 60f) / (distanceTraveledInMeters / 1000f) ) * 60) * 1000);
        Log.d("ExaLocation", "Calculate pace: " + paceInMillis);
    }

    /**
     * Adds to caloriesBurned for one interval; timeInMillis here is the elapsed time of that
     * interval, not a timestamp.
     */
    private void calculateCaloriesBurned(float metersMin, long timeInMillis, float altitude) {

        Log.d("ExaLocation", "Calories to add, meters min: " + metersMin + ", time: " + timeInMillis + ", altitude: " + altitude);

        if (activityType == ActivityType.HIKING || activityType == ActivityType.RUNNING) {

            //formula VO2 (ml/kg/min) = (0.2 x s) + 3.5
            //where S = speed in metres per minute

            float vo2 = (0.200f * metersMin) + 3.5f;

            //then we convert the VO2 to kcal with the formula
            // kcal/kg/min = step 1 x 4.86 / 1000

            //kcal per min
            float kcalMin = (4.86f * userMassInKg * vo2 / 1000f);
            //kcal for the elapsed time
            float caloriesToAdd = kcalMin * ((timeInMillis / 1000f) / 60f);

            // Each interval may add between 0 and 200; NaN, negative or larger results add nothing
            // rather than being clipped. Example: 100 m/min and 70 kg give VO2 23.5 and about 7.99
            // kcal for one minute.
            if (Float.isNaN(caloriesToAdd) || caloriesToAdd < 0 || caloriesToAdd > 200) {
                caloriesToAdd = 0;
            }

            caloriesBurned += caloriesToAdd;

            Log.d("ExaLocation", "Calories to add: " + caloriesToAdd + ", total: " + caloriesBurned);
        } else if (activityType == ActivityType.CYCLING) {

            float grade = 0;

            // Grade is rise over the interval's distance: 2 m up across 100 m gives 0.02. It stays
            // 0 without an earlier altitude or when the distance is not positive.
            if (previousAltitude != 0) {
                float distance = metersMin * ((timeInMillis / 1000f) / 60f);
                grade = distance > 0 ? (altitude - previousAltitude) / distance : 0;
            }

            //speed converted from meters per minute, weight of rider plus bike converted from kg to pounds
            double v = metersMin * 0.03728227153424;
            // Example on flat ground: 400 m/min and 70 kg give v about 14.91 and w about 176.4,
            // which comes to roughly 4.98 kcal per minute.
            double w = (userMassInKg + 10) * 2.20462262;

            //kcal per min
            float kcalMin = (float) (((0.0053 + grade) * w * v + 0.0083 * Math.pow(v, 3)) * 7.2 / 60);

            float caloriesToAdd = kcalMin * ((timeInMillis / 1000f) / 60f);

            // Same 0 to 200 limit per interval as the walking and running formula.
            if (Float.isNaN(caloriesToAdd) || caloriesToAdd < 0 || caloriesToAdd > 200) {
                caloriesToAdd = 0;
            }

            caloriesBurned += caloriesToAdd;

            Log.d("ExaLocation", "222Calories to add: " + caloriesToAdd + ", total: " + caloriesBurned);
        }
    }


    public SpeedModel getMaxSpeed() {
        return maxSpeed;
    }

    public void setCurrentSpeed(SpeedModel currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public SpeedModel getCurrentSpeed() {
        return currentSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getTotalElevationGain() {
        return totalElevationGain;
    }

    public long getPaceInMillis() {
        return paceInMillis;
    }

    public float getCaloriesBurned() {
        return caloriesBurned;
    }

    /**
     * Multiplies by 3.6, so 10 gives 36.
     */
    private float msToKmH(float ms) {
        return ms * 3.6f;
    }
}
