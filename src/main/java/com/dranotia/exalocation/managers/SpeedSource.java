package com.dranotia.exalocation.managers;

import gps.SpeedSample;

/**
 * Passes GPS speed samples on to its listener, each with the one before it.
 * Asks for a restart of the GPS when samples stop arriving for longer than {@link #STALL_MS}.
 */
public class SpeedSource {

    private static final long STALL_MS = 60_000;

    private final SpeedListener listener;
    private SpeedSample previous;

    public SpeedSource(SpeedListener listener) {
        this.listener = listener;
    }

    public void push(SpeedSample sample) {
        SpeedSample last = previous;
        previous = sample;
        if (last != null && sample.getTime() - last.getTime() > STALL_MS) {
            listener.onRestartRequested();
        }
        listener.onSpeedUpdate(last, sample, sample.getSpeed());
    }

    public interface SpeedListener {
        void onSpeedUpdate(SpeedSample previous, SpeedSample current, float speedInMps);

        void onRestartRequested();
    }
}
