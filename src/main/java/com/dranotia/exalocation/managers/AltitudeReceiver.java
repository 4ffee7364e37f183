/*
 * Abstract altitude sink that keeps the AltitudeTracker it was built with and receives each
 * AltitudeReading through onAltitudeUpdate.
 */
package com.dranotia.exalocation.managers;

import sensors.AltitudeTracker;
import measurement.AltitudeReading;

public abstract class AltitudeReceiver {

    private AltitudeTracker source;

    public AltitudeReceiver(AltitudeTracker source) {
        this.source = source;
    }

    public abstract void onAltitudeUpdate(AltitudeReading model);
}
