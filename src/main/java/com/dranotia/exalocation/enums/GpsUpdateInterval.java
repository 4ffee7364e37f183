package com.dranotia.exalocation.enums;

/**
 * The interval at which the location provided by GPS is refreshed.
 */
public enum GpsUpdateInterval {
    /**
     * Sets the interval to minimum value.
     * @see android.location.LocationManager#requestLocationUpdates(String, long, float, LocationListener).
     */
    FASTEST(0),
    /**
     * Sets the interval to about 2 seconds.
     */
    FAST(2),
    /**
     * Sets the interval to about 5 seconds.
     */
    NORMAL(5),
    /**
     * Sets the interval to about 10 seconds.
     */
    SLOW(10),
    /**
     * Sets the interval to about 20 seconds. Should improve battery life.
     */
    BATTERY_SAVE(20);

    private int type;

    GpsUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Interval in seconds, not the milliseconds that requestLocationUpdates takes. SLOW returns
     * 10, which is 10000 ms there. FASTEST is 0.
     */
    public int getNumericType() {
        return this.type;
    }
}
