package com.dranotia.exalocation.enums;

/**
 * The interval at which the sensor events are refreshed.
 */
public enum SensorUpdateInterval {
    /**
     * Sets the interval to minimum value.
     */
    FASTEST(0),
    /**
     * Sets the interval value to 5.
     */
    FAST(5),
    /**
     * Sets the interval value to 30.
     */
    NORMAL(30),
    /**
     * Sets the interval value to 60.
     */
    SLOW(60),
    /**
     * Sets the interval value to 300. Should improve battery life.
     */
    BATTERY_SAVE(300);

    private int type;

    SensorUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Returns the raw value, 0 for FASTEST. The constant docs give no unit, so check the consumer
     * before converting it.
     */
    public int getNumericType() {
        return this.type;
    }
}
