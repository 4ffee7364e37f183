package com.dranotia.exalocation.enums;

/**
 * The interval at which the Nmea sentences are refreshed.
 */
public enum NmeaUpdateInterval {
    /**
     * Sets the interval to minimum value.
     * @see android.location.GpsStatus.NmeaListener
     */
    FASTEST(0),
    /**
     * Sets the interval to about 2 seconds.
     * @see android.location.GpsStatus.NmeaListener
     */
    FAST(2),
    /**
     * Sets the interval to about 4 seconds.
     * @see android.location.GpsStatus.NmeaListener
     */
    NORMAL(4),
    /**
     * Sets the interval to about 10 seconds.
     * @see android.location.GpsStatus.NmeaListener
     */
    SLOW(10),
    /**
     * Sets the interval to about 20 seconds. Should improve battery life.
     * @see android.location.GpsStatus.NmeaListener
     */
    BATTERY_SAVE(20);

    private int type;

    NmeaUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Interval in seconds: NORMAL returns 4. GpsStatus.NmeaListener takes no interval of its own,
     * so this value only matters where a caller applies it. FASTEST is 0.
     */
    public int getNumericType() {
        return this.type;
    }
}
