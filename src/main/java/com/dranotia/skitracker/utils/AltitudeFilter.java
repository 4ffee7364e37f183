package com.dranotia.skitracker.utils;

import com.dranotia.exalocation.managers.AltitudeReceiver;

import measurement.AltitudeReading;
import sensors.AltitudeTracker;

/**
 * Combines the altitude sources that are switched on (network elevation, GPS, barometer) into the
 * reading's average altitude, and reports the average and, while recording, each new lowest and highest
 * altitude to the tracker, which keeps them.
 */
public class AltitudeFilter extends AltitudeReceiver {

    private final AltitudeTracker tracker;
    private boolean networkEnabled = true;
    private boolean gpsEnabled = true;
    private boolean barometerEnabled = true;

    public AltitudeFilter(AltitudeTracker tracker) {
        super(tracker);
        this.tracker = tracker;
    }

    public void configure(boolean networkEnabled, boolean gpsEnabled, boolean barometerEnabled) {
        this.networkEnabled = networkEnabled;
        this.gpsEnabled = gpsEnabled;
        this.barometerEnabled = barometerEnabled;
    }

    /** Recomputes the average altitude of the reading from the sources switched on now. */
    public void apply(AltitudeReading model) {
        onAltitudeUpdate(model);
    }

    /** Clears what a session gathered in the reading: lowest, highest and average altitude, times, weather. */
    public void reset(AltitudeReading model) {
        model.setLowAltitude(-9999);
        model.setHighAltitude(-9999);
        model.setAverageAltitude(-9999);
        model.setElapsedTime(0);
        model.setStartTime(0);
        model.setEndTime(0);
        model.setWeather(null);
    }

    @Override
    public void onAltitudeUpdate(AltitudeReading model) {
        if (model == null) {
            return;
        }
        float sum = 0;
        int count = 0;
        if (barometerEnabled && model.getBarometerAltitude() > -9999) {
            sum += model.getBarometerAltitude();
            count++;
        }
        if (networkEnabled && model.getNetworkAltitude() > -9999) {
            sum += model.getNetworkAltitude();
            count++;
        }
        if (gpsEnabled && model.getGpsAltitude() > -9999) {
            sum += model.getGpsAltitude();
            count++;
        }
        if (count == 0) {
            return;
        }
        float average = sum / count;
        model.setAverageAltitude(average);
        if (model.isRecording()) {
            if (model.getLowAltitude() <= -9999 || average < model.getLowAltitude()) {
                tracker.onLowestAltitudeChanged(average);
            }
            if (model.getHighAltitude() <= -9999 || average > model.getHighAltitude()) {
                tracker.onHighestAltitudeChanged(average);
            }
        }
        if (tracker != null) {
            tracker.onAverageAltitudeChanged(average);
        }
    }
}
