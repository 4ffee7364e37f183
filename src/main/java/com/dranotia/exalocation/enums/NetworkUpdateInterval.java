package com.dranotia.exalocation.enums;

/**
 * The interval at which the location provided by Network (GSM, 3G, WiFi.) is refreshed.
 */
public enum NetworkUpdateInterval {
    /**
     * Sets the interval to minimum value.
     * @see android.location.LocationManager#requestLocationUpdates(String, long, float, LocationListener).
     */
    FASTEST(0),
    /**
     * Sets the interval to about 30 seconds.
     */
    FAST(30),
    /**
     * Sets the interval to about 60 seconds.
     */
    NORMAL(60),
    /**
     * Sets the interval to about 120 seconds.
     */
    SLOW(120),
    /**
     * Sets the interval to about 300 seconds. Should improve battery life.
     */
    BATTERY_SAVE(300);

    private int type;

    NetworkUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Interval in seconds, not milliseconds. BATTERY_SAVE returns 300, five minutes, which is
     * 300000 ms as a requestLocationUpdates minimum time.
     */
    public int getNumericType() {
        return this.type;
    }
}
