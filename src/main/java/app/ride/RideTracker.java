/*
 * Times a ride with an optional countdown taken from preferences, adds up distance and speed
 * samples pushed in from outside, and reports each change to optional listeners. start() reads the
 * countdown setting. It then either runs a one-second countdown Timer that beeps and finally calls
 * startRide, or calls startRide at once. startRide resets the counters and starts a tick Timer
 * that adds 1000 ms per run. stopRide cancels that timer and appends a FastRide summary of elapsed
 * time, distance and top and average speed to samples. Each java.util.Timer runs its tasks on its
 * own background thread, so tick and countdown listener calls come from those threads.
 */
package app.ride;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import app.session.FastRide;
import listeners.CountdownListener;
import listeners.DialogListener;
import listeners.ElapsedListener;
import listeners.ExportListener;
import listeners.RideStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RideTracker {
    /** interval between ticks in ms */
    private final int tickIntervalMs = 1000;

    private Context context;
    private ElapsedListener timeListener;
    private DialogListener distanceListener;
    private ExportListener speedListener;
    private RideStateListener rideListener;
    private CountdownListener countdownListener;

    /**
     * -9999 means no countdown is active; it is set at construction, on cancel and after the
     * countdown ends.
     */
    private int countdownValue;            // remaining seconds

    private long elapsedMillis;                // elapsed ms so far
    private float totalDistance;            //total distance so far
    private boolean running;                // true between startRide() and stopRide()
    private boolean paused;
    private Timer tickTimer;              // fires every tickIntervalMs
    private Timer countdownTimer;         // fires every second during countdown
    /**
     * Raw list of Float km/h values. reset and startRide each replace it with a new list, and
     * computeSpeeds reads it.
     */
    private ArrayList speedSamples = new ArrayList<>();   //all samples recorded

    /**
     * One FastRide per stopped ride; reset does not clear it.
     */
    private List samples;
    private MediaPlayer tickSound;
    private MediaPlayer finishSound;

    public RideTracker(Context context,
                       ElapsedListener timeListener,
                       DialogListener distanceListener,
                       ExportListener speedListener,
                       RideStateListener rideListener,
                       CountdownListener countdownListener) {
        this.context          = context;
        this.timeListener     = timeListener;
        this.distanceListener = distanceListener;
        this.speedListener    = speedListener;
        this.rideListener     = rideListener;
        this.countdownListener = countdownListener;
        this.samples            = new ArrayList<>();
        this.countdownValue = -9999;
    }


    /**
     * Checks the countdown preference and either starts the countdown
     * or goes straight to startRide().
     */
    public void start() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // The countdown is on by default, and its default length is 10 seconds.
        boolean useCountdown = prefs.getBoolean("fast_ride_countdown", true);

        if (useCountdown) {
            countdownValue = prefs.getInt("fast_ride_countdown_value", 10);
            startCountdown();
        } else {
            startRide();
        }
    }

    /** Cancels countdown if running */
    public void cancelCountdown() {
        // Acts only while a countdown timer exists, so a call with no countdown running does not
        // notify the listener.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownValue = -9999;
            if (countdownListener != null) {
                countdownListener.onCountdownCancelled();
            }
        }
    }

    public void stopRide(long endTs) {
        // Returns at once when no ride is running, so a second stop records no extra sample.
        if (!running) return;
        running = false;

        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        // Recorded after the timer is cancelled, so elapsedMillis no longer changes.
        recordSample(endTs);
        if (rideListener != null) {
            rideListener.onRideStopped();
        }
    }

    public void addDistance(float meters) {
        totalDistance += meters;
        if (distanceListener != null) {
            distanceListener.onDistanceChanged(totalDistance);
        }
    }

    /**
     * Each sample triggers a full recompute over all samples before the listener is told.
     */
    public void addSpeedSample(float kmh) {
        speedSamples.add(kmh);
        notifySpeed();
    }

    /**
     * Clears the counters but leaves running state, timers and recorded samples untouched.
     */
    public void reset() {
        elapsedMillis = 0;
        totalDistance = 0;
        speedSamples = new ArrayList< >();
    }


    public int getCountdownValue() {
        return countdownValue;
    }

    public List getSamples() {
        return samples;
    }

    public float getDistance() {
        return totalDistance;
    }

    /** @return float[] { topSpeed, avgSpeed } for the most recent ride */
    public float[] getSpeeds() {
        // Returns null instead of passing on any exception from computeSpeeds.
        try{
            return computeSpeeds();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public boolean isRunning() { return running; }
    public boolean isPaused()  { return paused;  }
    public void    setPaused(boolean p) { paused = p; }


    /**
     * Reports the starting value at once, then decrements every 1000 ms. Starting at 10: the first
     * scheduled run gives 9, beeps sound at 5 through 1, and 0 plays the finish sound. The next
     * run, at -1, cancels the timer, starts the ride on the timer thread and reports -9999.
     */
    private void startCountdown() {
        if (countdownListener != null) {
            countdownListener.onCountdownTick(countdownValue);
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownValue--;

                if (countdownValue > 0) {
                    // beeps at 5,4,3,2,1 and also at 10
                    if (countdownValue <= 5 || countdownValue == 10) {
                        playBeep(false);
                    }
                } else if (countdownValue == 0) {
                    playBeep(true);
                } else {
                    try {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // countdown finished — now start the ride
                        startRide();

                        countdownValue = -9999;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(countdownListener != null) {
                    countdownListener.onCountdownTick(countdownValue);
                }
            }
        }, 1000, 1000);
    }
    /**
     * Resets elapsed time, distance and speeds, then ticks every 1000 ms after a first 1000 ms
     * delay.
     */
    private void startRide() {

        running        = true;
        elapsedMillis  = 0;
        totalDistance  = 0;
        speedSamples   = new ArrayList< >();

        tickTimer = new Timer();
        tickTimer.schedule(new TickTask(), tickIntervalMs, tickIntervalMs);

        if (rideListener != null)
            rideListener.onRideStarted();
    }
    /**
     * Top speed uses every sample. The average skips samples under 2 km/h when avg_without_rest is
     * on. For samples 0, 10 and 20 with that setting on, max is 20 and the average is (10+20)/2 =
     * 15. If every sample is skipped, 0/0 gives NaN and the average becomes 0.
     */
    private float[] computeSpeeds() {
        if (speedSamples == null)
            return new float[]{0, 0};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean discardSlow =  prefs.getBoolean("avg_without_rest", false);
        float max = 0;
        double sum = 0.0;
        int count = 0;
        for (float speed : (ArrayList< Float >) speedSamples) {
            if (speed > max) max = speed;
            if (speed < 2 && discardSlow)
                continue;
            sum += (double) speed;
            count++;
        }
        double avg = sum / (double) count;
        float f = (float) avg;
        if (Float.isNaN(f)) {
            avg = 0.0;
        }
        return new float[]{max, (float) avg};
    }

    private void notifySpeed() {
        float[] speeds = computeSpeeds();
        if (speedListener != null) {
            speedListener.onSpeedsChanged(speeds[0], speeds[1]);
        }

    }
    private void tick() {
        // Counts ticks instead of reading a clock, so elapsed time grows by exactly 1000 ms per
        // timer run.
        elapsedMillis += tickIntervalMs;
        if (timeListener != null)
            timeListener.onElapsedTime(elapsedMillis);
    }
    /**
     * Stops and releases the previous player of the same kind before creating a new one, so at
     * most one of each is held; errors are only logged.
     */
    private void playBeep(boolean isLastTick) {
        try {
            if (isLastTick) {
                if (finishSound != null) {
                    finishSound.stop();
                    finishSound.release();
                }
                finishSound = MediaPlayer.create(context, R.raw.start);
                finishSound.start();
            } else {
                if (tickSound != null) {
                    tickSound.stop();
                    tickSound.release();
                }
                tickSound = MediaPlayer.create(context, R.raw.count);
                tickSound.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void recordSample(long endTs) {
            // The index equals the number of earlier samples, so the first stopped ride gets 0.
            int index = samples.size();
            float[] speeds = computeSpeeds();
            FastRide sample = new FastRide(endTs, index, elapsedMillis,totalDistance, speeds[0], speeds[1] );

            samples.add(sample);

    }
    private class TickTask extends TimerTask {
        @Override
        public void run() {
            tick();
        }
    }
}
