/*
 * Runs a timed fast ride. An optional countdown plays sounds and then starts a one-second ride
 * timer that counts elapsed time, while callers add distance and speed samples. Stopping the ride
 * stores a summary model in an in-memory list. startFastRide reads preferences to choose between a
 * countdown and a direct start; the countdown timer later calls start, and stopFastRide cancels
 * the ride timer and saves the ride. Both timers are java.util.Timer instances, so their ticks,
 * and the listener calls made from them, run on background threads.
 */
package com.dranotia.skitracker.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.interfaces.OnFastRideCountdownChangedListener;
import com.dranotia.skitracker.interfaces.OnFastRideDistanceChangedListener;
import com.dranotia.skitracker.interfaces.OnFastRideSpeedChangedListener;
import com.dranotia.skitracker.interfaces.OnFastRideStateChangedListener;
import com.dranotia.skitracker.interfaces.OnFastRideTimeChangedListener;
import com.dranotia.skitracker.models.FastRideDbModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FastRideManager {

    private Context context;
    private OnFastRideTimeChangedListener onFastRideTimeChangedListener;
    private OnFastRideDistanceChangedListener onFastRideDistanceChangedListener;
    private OnFastRideSpeedChangedListener onFastRideSpeedChangedListener;
    private OnFastRideStateChangedListener onFastRideStateChangedListener;
    private OnFastRideCountdownChangedListener onFastRideCountdownChangedListener;
    private Timer fastRideTimer;
    private Timer fastRideCountdownTimer;
    /**
     * Elapsed ride time in milliseconds, raised by 1000 on each ride-timer tick.
     */
    private long time;
    private float distance;
    /**
     * Stays null until clearData or start runs; getMaxAndAvgSpeed reports zeros while it is null.
     */
    private ArrayList<Float> speedArray;
    /**
     * Holds one model per finished ride, so its size is the index given to the next saved ride.
     */
    private List<FastRideDbModel> fastRideDbModels;
    private boolean fastRideWaitingForGps;
    private boolean fastRideStarted;
    private MediaPlayer mediaPlayerCountdown;
    private MediaPlayer mediaPlayerCountdownEnd;
    /**
     * Used by both timers as the first delay and as the period, so each tick comes one second
     * after the one before.
     */
    private final int SECOND = 1000;
    /**
     * -9999 marks that no countdown is running; it is set at construction, on cancel and after the
     * countdown starts the ride.
     */
    private int countdownTime;

    public FastRideManager(Context context, OnFastRideTimeChangedListener onFastRideTimeChangedListener,
                           OnFastRideDistanceChangedListener onFastRideDistanceChangedListener,
                           OnFastRideSpeedChangedListener onFastRideSpeedChangedListener,
                           OnFastRideStateChangedListener onFastRideStateChangedListener,
                           OnFastRideCountdownChangedListener onFastRideCountdownChangedListener) {
        this.context = context;
        this.onFastRideTimeChangedListener = onFastRideTimeChangedListener;
        this.onFastRideDistanceChangedListener = onFastRideDistanceChangedListener;
        this.onFastRideSpeedChangedListener = onFastRideSpeedChangedListener;
        this.onFastRideStateChangedListener = onFastRideStateChangedListener;
        this.onFastRideCountdownChangedListener = onFastRideCountdownChangedListener;
        this.fastRideDbModels = new ArrayList<>();
        this.countdownTime = -9999;
    }

    /**
     * Clear manager data
     */
    public void clearData() {
        this.time = 0;
        this.distance = 0;
        this.speedArray = new ArrayList<>();
    }

    public void setFastRideWaitingForGps(boolean fastRideWaitingForGps) {
        this.fastRideWaitingForGps = fastRideWaitingForGps;
    }

    public boolean isFastRideWaitingForGps() {
        return fastRideWaitingForGps;
    }

    /**
     * Stops a running ride under session id 0. It then cancels the countdown without the cancel
     * callback that stopCountdown sends.
     */
    public void stopServices() {
        if (fastRideStarted) {
            stopFastRide(0);
        }
        if (fastRideCountdownTimer != null) {
            fastRideCountdownTimer.cancel();
            fastRideCountdownTimer = null;
        }
    }

    public void startFastRide() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The countdown is on by default and lasts 10 seconds unless the preference says
        // otherwise.
        boolean countdown = sharedPref.getBoolean("fast_ride_countdown", true);

        if (countdown) {
            countdownTime = sharedPref.getInt("fast_ride_countdown_value", 10);
            countdown();
        } else {
            start();
        }
    }

    public void stopCountdown() {
        if (fastRideCountdownTimer != null) {
            fastRideCountdownTimer.cancel();
            fastRideCountdownTimer = null;
            countdownTime = -9999;
            if (onFastRideCountdownChangedListener != null) {
                onFastRideCountdownChangedListener.onFastRideCountdownCanceled();
            }
        }
    }

    /**
     * Reports the starting value at once, then lowers it by one each second. With 10: ticks 9 to 6
     * are silent, ticks 5 to 1 play the count sound and tick 0 plays the start sound. The next
     * tick reaches -1, ends the timer and starts the ride, so the ride begins one second after the
     * start sound.
     */
    private void countdown() {
        if (onFastRideCountdownChangedListener != null) {
            onFastRideCountdownChangedListener.onFastRideCountdownChanged(countdownTime);
        }

        fastRideCountdownTimer = new Timer();
        fastRideCountdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownTime = countdownTime - 1;
                if (countdownTime > 0) {
                    // The value 10 is only reached after a decrement when the configured countdown
                    // is above 10.
                    if (countdownTime <= 5 || countdownTime == 10) {
                        playCountdownSound(false);
                    }
                } else if (countdownTime == 0) {
                    playCountdownSound(true);
                } else {
                    try {
                        // Cancelling from inside its own task is allowed; the current run still
                        // finishes and reports below.
                        fastRideCountdownTimer.cancel();
                        fastRideCountdownTimer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        start();
                        // Reset after start so that the final report is -9999, not -1; if start
                        // throws, -1 is reported instead.
                        countdownTime = -9999;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (onFastRideCountdownChangedListener != null) {
                    onFastRideCountdownChangedListener.onFastRideCountdownChanged(countdownTime);
                }
            }
        }, SECOND, SECOND);
    }

    /**
     * Each call releases the earlier player of the same kind before it creates a new one. This
     * keeps at most one count player and one end player. Failures are only logged.
     */
    private void playCountdownSound(boolean end) {
        try {
            if (end) {
                if (mediaPlayerCountdownEnd != null) {
                    mediaPlayerCountdownEnd.stop();
                    mediaPlayerCountdownEnd.release();
                }
                mediaPlayerCountdownEnd = MediaPlayer.create(context, R.raw.start);
                mediaPlayerCountdownEnd.start();
            } else {
                if (mediaPlayerCountdown != null) {
                    mediaPlayerCountdown.stop();
                    mediaPlayerCountdown.release();
                }
                mediaPlayerCountdown = MediaPlayer.create(context, R.raw.count);
                mediaPlayerCountdown.start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the counters before the timer begins, so the first time change is reported one second
     * later with 1000.
     */
    private void start() {
        fastRideStarted = true;
        time = 0;
        distance = 0;
        speedArray = new ArrayList<>();
        fastRideTimer = new Timer();
        fastRideTimer.schedule(new FastRideTimerTask(), SECOND, SECOND);
        if (onFastRideStateChangedListener != null) {
            onFastRideStateChangedListener.onFastRideStarted();
        }
    }

    public void stopFastRide(long sessionId) {
        // The guard makes repeat calls do nothing, so each ride is saved only once.
        if (fastRideStarted) {
            fastRideStarted = false;
            if (fastRideTimer != null) {
                fastRideTimer.cancel();
                fastRideTimer = null;
            }
            // The ride is saved before onFastRideFinished, so the listener already finds the new
            // model in getFastRideDbModels.
            saveFastRide(sessionId);
            if (onFastRideStateChangedListener != null) {
                onFastRideStateChangedListener.onFastRideFinished();
            }
        }
    }

    public boolean isFastRideStarted() {
        return fastRideStarted;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    /**
     * Adds every value passed to the total and reports the new total, whether or not a ride is
     * running.
     */
    public void addDistance(float value) {
        distance += value;
        if (onFastRideDistanceChangedListener != null) {
            onFastRideDistanceChangedListener.onFastRideDistanceChanged(distance);
        }
    }

    public void addSpeed(float value) {
        // Each sample is kept, and max and average are worked out again over the whole list.
        speedArray.add(value);
        calculateSpeed();
    }

    public long getFastRideTime() {
        return time;
    }

    public float getFastRideDistance() {
        return distance;
    }

    /**
     * Turns any failure into a logged null result instead of an exception.
     */
    public float[] getFastRideMaxAndAvgSpeed() {
        try {
            return getMaxAndAvgSpeed();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<FastRideDbModel> getFastRideDbModels() {
        return fastRideDbModels;
    }

    private void saveFastRide(long sessionId) {
        int count = fastRideDbModels.size();
        float[] maxAvgSpeed = getMaxAndAvgSpeed();

        // Stores session id, index, time in ms, distance, max speed and average speed, in that
        // order.
        FastRideDbModel model = new FastRideDbModel(sessionId, count,
                time, distance, maxAvgSpeed[0], maxAvgSpeed[1]);
        fastRideDbModels.add(model);
    }

    private void calculateSpeed() {
        float[] maxAvgSpeed = getMaxAndAvgSpeed();

        if (onFastRideSpeedChangedListener != null) {
            onFastRideSpeedChangedListener.onFastRideSpeedChanged(maxAvgSpeed[0], maxAvgSpeed[1]);
        }
    }

    private float[] getMaxAndAvgSpeed() {
        float[] maxAvgSpeed;

        if (speedArray == null) {
            maxAvgSpeed = new float[]{0, 0};
        } else {
            float max = 0;
            double avg = 0;
            int counter = 0;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is read on every call, so a change applies to the next speed sample.
            boolean avgWithoutRest = sharedPref.getBoolean("avg_without_rest", false);

            for (Float f : speedArray) {
                if (f > max) max = f;
                // Speeds below 2 count as rest and are left out of the average when requested
                if (!(f < 2 && avgWithoutRest)) {
                    avg += f;
                    counter++;
                }
            }
            // When no speed counts (an empty list, or all samples below 2 with rest left out),
            // this is 0/0 and gives NaN, which is turned into 0 below.
            avg /= counter;

            if (Float.isNaN((float) avg)) {
                avg = 0;
            }
            maxAvgSpeed = new float[]{
                    max,
                    (float) avg
            };

        }
        return maxAvgSpeed;
    }

    private void incrementFastRideTime() {
        time = time + 1000;
        if (onFastRideTimeChangedListener != null) {
            onFastRideTimeChangedListener.onFastRideTimeChanged(time);
        }
    }

    /**
     * Runs on the ride timer's thread, so time listeners are called off the caller's thread.
     */
    private class FastRideTimerTask extends TimerTask {
        @Override
        public void run() {
            incrementFastRideTime();
        }
    }
}
