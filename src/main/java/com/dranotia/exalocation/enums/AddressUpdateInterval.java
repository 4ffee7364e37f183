package com.dranotia.exalocation.enums;

/**
 * The interval at which the location address is refreshed.
 */
public enum AddressUpdateInterval {
    /**
     * The address will be refreshed every time the location is changed.
     */
    EVERY_LOCATION_CHANGE(0),
    /**
     * The address will be refreshed at least once per minute.
     */
    EVERY_MINUTE(60),
    /**
     * The address will be refreshed at least once per ten minutes.
     */
    EVERY_TEN_MINUTES(600),
    /**
     * The address will be refreshed at least once per hour. Should improve battery life.
     */
    BATTERY_SAVE(3600);

    private int type;

    AddressUpdateInterval(int interval) {
        this.type = interval;
    }

    /**
     * Interval in seconds: EVERY_MINUTE returns 60. A value of 0 means refresh on every location
     * change, not a zero-length period.
     */
    public int getNumericType() {
        return this.type;
    }
}
