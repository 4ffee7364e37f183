package com.dranotia.exalocation.enums;

/**
 * The interval at which the altitude provided by GPS is refreshed.
 */
public enum GpsAltitudeUpdateInterval {
    /**
     * Sets the interval to FASTEST value. Similar to {@link com.dranotia.exalocation.enums.GpsUpdateInterval#FASTEST}.
     */
    FASTEST(0),
    /**
     * Sets the interval to about 5 seconds.
     */
    FAST(5),
    /**
     * Sets the interval to about 10 seconds.
     */
    NORMAL(10),
    /**
     * Sets the interval to about 30 seconds.
     */
    SLOW(30),
    /**
     * Sets the interval to about 60 seconds. Should improve battery life.
     */
    BATTERY_SAVE(60);

    private int type;

    GpsAltitudeUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Interval in seconds: NORMAL returns 10. FASTEST returns 0, the same minimum as
     * GpsUpdateInterval.FASTEST.
     */
    public int getNumericType() {
        return this.type;
    }
}
