package com.dranotia.exalocation.managers;

import android.os.Handler;
import android.os.Looper;

import gps.SpeedSample;

/**
 * Passes GPS speed samples on to its listener, each with the one before it.
 * Asks for a restart of the GPS when samples stop arriving for longer than {@link #STALL_MS}.
 */
public class SpeedSource {

    private static final long STALL_MS = 60_000;

    private final SpeedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stalled;
    private SpeedSample previous;

    public SpeedSource(SpeedListener listener) {
        this.listener = listener;
        this.stalled = listener::onRestartRequested;
    }

    public void push(SpeedSample sample) {
        SpeedSample last = previous;
        previous = sample;
        handler.removeCallbacks(stalled);
        handler.postDelayed(stalled, STALL_MS);
        listener.onSpeedUpdate(last, sample, sample.getSpeed());
    }

    /** Stops waiting for the next sample: the GPS was stopped. */
    public void stop() {
        handler.removeCallbacks(stalled);
    }

    public interface SpeedListener {
        void onSpeedUpdate(SpeedSample previous, SpeedSample current, float speedInMps);

        void onRestartRequested();
    }
}
